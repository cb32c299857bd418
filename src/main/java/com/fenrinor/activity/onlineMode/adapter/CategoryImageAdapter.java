/*
 * Shows one category's image URLs as cards inside a row's horizontal list. Each bind loads its URL
 * with Glide, replays a scale-in animation on the card and sets a tap handler that passes the URL
 * to the application's downloadGifAndShare. onViewRecycled stops any running animation so that a
 * reused card starts clean. A tap elsewhere on the card shows the title's current text in a toast.
 * The constructor is package-private, so instances come from code in this package, such as
 * CategoryAdapter.
 */
package com.fenrinor.activity.onlineMode.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenrinor.R;
import com.fenrinor.common.GCS10ApplicationGlobal;
import com.fenrinor.common.LogLevels;

import java.util.ArrayList;

public class CategoryImageAdapter extends RecyclerView.Adapter{
    @Override
    public int getItemCount() {
        // A null list shows as zero cards.
        return imageUrls != null ? imageUrls.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindImage((CategoryImageAdapter.ImageHolder)viewHolder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Routes to clearItemAnimation, which also runs the base recycling logic.
        clearItemAnimation((ImageHolder)holder);
    }

    class ImageHolder extends RecyclerView.ViewHolder{

        private TextView title;
        private ImageView image;

        private ImageHolder(View itemView){
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tvTitle);
            image = (ImageView)itemView.findViewById(R.id.itemImage);
            // This is set once per holder, and the title is read at click time, so the toast shows
            // whatever text the view holds at that moment.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(v.getContext(), title.getText(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private ArrayList<String> imageUrls;
    private Activity activity;
    private GCS10ApplicationGlobal application;

    CategoryImageAdapter(Activity activity, ArrayList<String> imageUrls){
        this.imageUrls =  imageUrls;
        this.activity = activity;
        application = (GCS10ApplicationGlobal) activity.getApplicationContext();
    }

    private void playScaleAnimation(View view) {
        // Scales from 0 to full size on both axes around the view's centre, over 1000 ms.
        ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        view.startAnimation(animation);
    }

    public void clearItemAnimation(ImageHolder holder) {
        // Calls the base class directly because the onViewRecycled override forwards here.
        super.onViewRecycled(holder);
        holder.itemView.clearAnimation();
    }

    public void bindImage(ImageHolder holder, int i) {
        try {
            final String imageUrl = imageUrls.get(i);

            // Glide first shows a half-resolution thumbnail, cross-fades to the full image and
            // caches the original downloaded data on disk.
            Glide.with(activity).load(imageUrl)
                    .thumbnail(0.5f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.image);

            // Runs on every bind, so a card scrolled back into view grows in again.
            playScaleAnimation(holder.itemView);

            // Replaced on every bind, so the captured URL always belongs to the card's current
            // position.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        application.downloadGifAndShare(imageUrl, activity);
                    }
                    catch (Exception ex){
                        // Here the enclosing method is onClick and the logged object is the
                        // listener; true lets the error screen open when a network is available.
                        application.logError(
                                this, new Object() {
                                }.getClass().getEnclosingMethod().getName(),
                                true, ex.toString(),
                                LogLevels.LogLevel.ERROR_LOG);
                    }
                }
            });
        }
        catch (Exception ex){
            // Logged under "bindImage" without opening the error screen.
            application.logError(this, new Object(){}.
                            getClass().getEnclosingMethod().getName()
                    ,false, ex.toString(), LogLevels.LogLevel.ERROR_LOG);
        }
    }

    public ImageHolder createImageHolder(ViewGroup parent, int viewType) {
        // A null parent drops any layout parameters set on the root of list_single_card.
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_single_card, null);
        return new ImageHolder(mView);
    }

}
