/*
 * Shows a full-screen splash with four animated GIFs, waits three seconds on a background thread,
 * then opens GCS10OnlineStickerCategoryActivity and finishes itself. Before the wait starts,
 * onCreate installs CrashHandler, starts the StartApp SDK, registers this activity in the
 * application's activity map and loads the images. The map entry added in onCreate is removed
 * again in onDestroy.
 */
package com.fenrinor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenrinor.R;
import com.fenrinor.activity.genericExceptions.CrashHandler;
import com.fenrinor.activity.onlineMode.GCS10OnlineStickerCategoryActivity;
import com.fenrinor.common.GCS10ApplicationGlobal;
import com.fenrinor.common.LogLevels.LogLevel;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

/**
 * The Splash screen activity
 */
public class GCS10SplashActivity extends Activity {
	/**
	 * Set by startSplashDelay to the thread that waits and then navigates.
	 */
	Thread splashThread;
	GCS10ApplicationGlobal appGlobal;

	/**
	 * Set delay for showing intro screen
	 * 
	 * @method startSplashDelay
	 */
	private void startSplashDelay() {
		try {

			splashThread = new Thread() {
				@Override
				public void run() {
					try {
						// Set Splash screen delay in Milliseconds
						Thread.sleep(3000);
					} catch (Exception e) {
						// Inside run, this is the Thread rather than the activity, and the
						// anonymous-class lookup yields the method name run.
						appGlobal.logError(this,
								new Object() {
								}.getClass()
										.getEnclosingMethod().getName(), false,
								e.toString(), LogLevel.ERROR_LOG);
					} finally {
						// The finally block opens the next screen whether the sleep completes or
						// is interrupted, and finish ends the splash so Back does not return to
						// it.
						Intent i = new Intent(GCS10SplashActivity.this,
								GCS10OnlineStickerCategoryActivity.class);
						startActivity(i);
						appGlobal.slideInRight(GCS10SplashActivity.this);
						finish();
					}
				}
			};
			splashThread.start();
		} catch (Exception e) {
			// The anonymous class's enclosing method supplies the logged name, here
			// startSplashDelay.
			appGlobal.logError(this, new Object() {
			}.getClass().getEnclosingMethod().getName(), false, e.toString(),
					LogLevel.ERROR_LOG);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object must be a GCS10ApplicationGlobal; this cast sits outside the try,
		// so any other type throws ClassCastException before the crash handler is installed.
		appGlobal = (GCS10ApplicationGlobal) getApplicationContext();
		try {
			// Installed first so an uncaught failure in any thread afterwards goes to
			// CrashHandler. CrashHandler keeps the handler that was the default before this call.
			// A failure in the setup below is logged and the splash still moves on.
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(
					GCS10SplashActivity.this));
			// Remove notification bar on intro screen
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			/***** Startapp config on app launch *****/
			StartAppSDK.init(this, getResources()
					.getString(R.string.startapp_app_id), true);
			StartAppAd.disableSplash();
			setContentView(R.layout.activity_splash);
			// Show gif images
			ImageView imageView1 = (ImageView) findViewById(R.id.ivImage1);
			ImageView imageView2 = (ImageView) findViewById(R.id.ivImage2);
			ImageView imageView3 = (ImageView) findViewById(R.id.ivImage3);
			ImageView imageView4 = (ImageView) findViewById(R.id.ivImage4);
			// The key must match the one removed in onDestroy, and GCS10ExceptionActivity iterates
			// this map to finish open screens.
			appGlobal.addActivityInStack("GCS10SplashActivity",
					GCS10SplashActivity.this);
			// Each GIF first shows a half-size thumbnail and has its source data cached on disk.
			Glide.with(GCS10SplashActivity.this)
					.load(R.drawable.gif1).thumbnail(.5f)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.into(imageView1);
			Glide.with(GCS10SplashActivity.this)
					.load(R.drawable.gif2).thumbnail(.5f)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.into(imageView2);
			Glide.with(GCS10SplashActivity.this)
					.load(R.drawable.gif3).thumbnail(.5f)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.into(imageView3);
			Glide.with(GCS10SplashActivity.this)
					.load(R.drawable.gif4).thumbnail(.5f)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.into(imageView4);

			appGlobal.logError(this, new Object() {
			}.getClass().getEnclosingMethod().getName(), false,
					"Application Launch", LogLevel.ERROR_LOG);

			startSplashDelay();

		} catch (Exception e) {
			appGlobal.logError(this, new Object() {
			}.getClass().getEnclosingMethod().getName(), false, e.toString(),
					LogLevel.ERROR_LOG);
			startSplashDelay();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the entry added in onCreate so the map holds no finished activity.
		appGlobal.activityStack.remove("GCS10SplashActivity");
	}

}
