/*
 * Lists image URLs as one card per item. Each card loads its image with Glide, grows in with a
 * scale animation on every bind and shares the image through the application's downloadGifAndShare
 * when tapped. onViewRecycled stops the card's animation before the holder is reused. getItemCount
 * calls size() directly, so the URL list must not be null.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenrinor.R;
import com.fenrinor.common.GCS10ApplicationGlobal;
import com.fenrinor.common.LogLevels;

import java.util.ArrayList;

public class SingleImageAdapter extends RecyclerView.Adapter{

    private Activity activity;
    private GCS10ApplicationGlobal application;
    private ArrayList<String> imageUrls;

    public SingleImageAdapter(Activity activity, ArrayList<String> imageUrls){
        this.activity = activity;
        this.imageUrls = imageUrls;
        application = (GCS10ApplicationGlobal)this.activity.getApplicationContext();
    }

    class SingleImageHolder extends RecyclerView.ViewHolder{

        private ImageView imageView;

        private SingleImageHolder(View itemView){
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.ivSingleImage);
        }
    }

    private void playScaleAnimation(View view) {
        // Grows from zero to full size on both axes, around the view's centre.
        ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One second, matching the cards in CategoryImageAdapter.
        animation.setDuration(1000);
        view.startAnimation(animation);
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createImageHolder(viewGroup,i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createImageHolder is the only source of holders here.
        bindImage((SingleImageHolder)viewHolder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        clearItemAnimation((SingleImageHolder) holder);
    }

    public void clearItemAnimation(SingleImageHolder holder) {
        // Calls the base class directly because the onViewRecycled override forwards here.
        super.onViewRecycled(holder);
        holder.itemView.clearAnimation();
    }

    public void bindImage(SingleImageHolder holder, int i) {
        try {
            final String imageUrl = imageUrls.get(i);
            // Loads the same element that was stored in imageUrl just above.
            Glide.with(activity).load(imageUrls.get(i))
                    .thumbnail(0.5f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.imageView);

            // Replays on each bind, including when a card scrolls back into view.
            playScaleAnimation(holder.itemView);

            // Replaced on every bind, so the captured URL matches the card's current position.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        application.downloadGifAndShare(imageUrl, activity);
                    }
                    catch (Exception ex){
                        // The logged method name is onClick and the logged object is the listener.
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
            // Unlike the two other adapters' bind failures, this passes true, so a failed bind can
            // open the error screen when a network is available.
            application.logError(this, new Object(){}.
                            getClass().getEnclosingMethod().getName()
                    ,true, ex.toString(), LogLevels.LogLevel.ERROR_LOG);
        }
    }

    public SingleImageHolder createImageHolder(ViewGroup viewGroup, int viewType) {
        // Passing the parent with attach set to false lets the item take layout parameters suited
        // to the RecyclerView, which attaches the view itself.
        View mView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.singal_image_adapter_view, viewGroup, false);
        return new SingleImageHolder(mView);
    }
}
