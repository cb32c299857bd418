/*
 * A dialog that takes one of three forms: a bare blocking box, a message with one button, or a
 * message with two buttons. Each form removes the title, clears the window background, loads its
 * layout, fills in the texts and shows the dialog. Button taps do not dismiss it; they pass the
 * dialog to the caller's callback. Any exception during setup is written to the application log
 * and leaves the dialog unshown. A window accepts feature requests only before content is set, so
 * a second show call on the same instance throws in requestWindowFeature and is only logged.
 */
package com.fenrinor.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenrinor.R;
import com.fenrinor.callback.ButtonListener;
import com.fenrinor.callback.DialogCallback;

public class CustomDialog extends Dialog {

    private Context context;
    private GCS10ApplicationGlobal app;

    public CustomDialog(Context context){
        super(context);
        this.context = context;
        // The application must be a GCS10ApplicationGlobal; it is kept for logging setup failures.
        app = (GCS10ApplicationGlobal)context.getApplicationContext();
    }

    public void showBlockingDialog() {
        try {
            // Must come before setContentView, because a window rejects feature requests once
            // content exists.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.ui_alert_dialog);
            setCanceledOnTouchOutside(true);
            // This comes after setCanceledOnTouchOutside(true), which also turns cancelable on, so
            // the final state is non-cancelable.
            setCancelable(false);
            show();
        } catch (Exception e) {
            app.writeLog("GCS10CustomDialog: displayUiBlockingDialog: Unknown "
                    + "exception in displaying ui blocking dialog with: "
                    + e.toString(), true);
        }
    }

    public void showSingleButtonDialog(String desc, String okButtonText, final
                                       DialogCallback okButtonClickCallback) {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.single_button_dialog);
            setCancelable(false);

            // These ids are looked up in the layout just set; a missing id gives null, which
            // throws on setText and is logged by the catch.
            TextView descriptiontext = (TextView)findViewById(R.id.dailog_msg);
            descriptiontext.setText(desc);

            TextView okButton = (TextView)findViewById(R.id.txt_ok);
            okButton.setText(okButtonText);

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing the dialog lets the callback dismiss it or keep it open.
                    okButtonClickCallback.onResult(CustomDialog.this);
                }
            });

            show();
        }
        catch (Exception e) {
            app.writeLog("GCS10CustomDialog: displaySingleButtonDailog: Unknown "
                    + "exception in displaying single button dialog with: "
                    + e.toString(), true);
        }
    }

    public void showTwoButtonsDialog(String desc, String positiveButtonText, String negativeButtonText,
                                                                    final ButtonListener listener) {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.two_buttons_dialog);
            setCancelable(false);

            // Both button layouts use the same message and OK ids; only this one adds txt_cancel.
            TextView descriptiontext = (TextView)findViewById(R.id.dailog_msg);
            descriptiontext.setText(desc);

            TextView okButton = (TextView)findViewById(R.id.txt_ok);
            okButton.setText(positiveButtonText);

            TextView cancelButton = (TextView)findViewById(R.id.txt_cancel);
            cancelButton.setText(negativeButtonText);

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPositiveClick(CustomDialog.this);
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The negative button also leaves dismissal to the listener.
                    listener.onNegativeClick(CustomDialog.this);
                }
            });

            show();
        }
        catch (Exception e) {
            app.writeLog("GCS10CustomDialog: displayTwoButtonsDialog: Unknown "
                    + "exception in displaying two buttons dialog with: "
                    + e.toString(), true);
        }
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Only forwards to Dialog; it adds no behaviour of its own.
        super.setOnDismissListener(listener);
    }
}
