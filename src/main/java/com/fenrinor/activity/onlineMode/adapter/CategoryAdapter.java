/*
 * Fills a vertical list with one row per image category. Each row shows the category name with its
 * image count, a horizontal list of that category's images and a button that opens a screen
 * holding all of them. onCreateViewHolder builds rows through createCategoryHolder, and
 * onBindViewHolder passes them to bindCategory, which attaches a fresh CategoryImageAdapter on
 * every bind. All rows share the activity and the application object taken from it, for
 * navigation, the slide transition and error logging.
 */
package com.fenrinor.activity.onlineMode.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenrinor.R;
import com.fenrinor.activity.onlineMode.GCS10SeeAllImageActivity;
import com.fenrinor.activity.onlineMode.model.ImageCategory;
import com.fenrinor.common.GCS10ApplicationGlobal;
import com.fenrinor.common.LogLevels;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter{

    @Override
    public int getItemCount() {
        // A null list shows as zero rows instead of throwing.
        return categories != null ? categories.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only returns holders built by
        // createCategoryHolder.
        bindCategory((CategoryAdapter.CategoryHolder)viewHolder, position);
    }

    class CategoryHolder extends RecyclerView.ViewHolder{

        private TextView title;
        private RecyclerView imageList;
        private Button moreButton;

        private CategoryHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.itemTitle);
            imageList =  (RecyclerView)itemView.findViewById(R.id.recycler_view_list);
            moreButton = (Button)itemView.findViewById(R.id.btnMore);
        }
    }

    private ArrayList<ImageCategory> categories;
    private Activity activity;
    private GCS10ApplicationGlobal application;

    public CategoryAdapter(Activity activity, ArrayList<ImageCategory> categories) {
        this.categories = categories;
        this.activity = activity;
        // The app's Application class must be GCS10ApplicationGlobal, or this cast throws
        // ClassCastException while the adapter is being built.
        application = (GCS10ApplicationGlobal)activity.getApplicationContext();
    }

    public void bindCategory(CategoryHolder holder, int i) {

        try {
            final String categoryName = categories.get(i).getName();
            final ArrayList<String> images = categories.get(i).getImages();
            // For a category named "Cats" with 12 images the title reads "Cats - 12". A null image
            // list throws here and is caught below, which leaves the row only partly bound.
            holder.title.setText( categoryName + " - " + images.size() );

            // A new inner adapter on each bind means a recycled row never keeps the images of the
            // category it showed before.
            CategoryImageAdapter itemImages = new CategoryImageAdapter(activity, images);
            holder.imageList.setHasFixedSize(true);
            holder.imageList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            holder.imageList.setAdapter(itemImages);
            holder.imageList.setNestedScrollingEnabled(false);

            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, GCS10SeeAllImageActivity.class);
                    intent.putExtra("ALL_IMAGE_ARRAY", images);
                    intent.putExtra("CATEGORY_NAME", categoryName);
                    activity.startActivity(intent);
                    // This follows startActivity because overridePendingTransition applies to the
                    // transition that was just started.
                    application.slideInRight(activity);
                }
            });
        }
        catch (Exception ex){
            // The anonymous Object's enclosing method gives "bindCategory" as the logged method
            // name; false keeps the error screen closed.
            application.logError(this, new Object(){}.
                            getClass().getEnclosingMethod().getName()
                    ,false, ex.toString(), LogLevels.LogLevel.ERROR_LOG);
        }
    }

    public CategoryHolder createCategoryHolder(ViewGroup parent, int viewType) {
        // With a null parent, layout parameters set on the root of list_item are not applied to
        // the row.
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, null);
        return new CategoryHolder(mView);
    }
}
