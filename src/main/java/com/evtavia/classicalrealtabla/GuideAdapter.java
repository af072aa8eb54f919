/*
 * Feeds guide pages to a RecyclerView, each page a triple of resource ids bound into guide_page.
 * Subclasses use the protected empty constructor and addPage to build pages from their own item
 * type, so page order is item order.
 */
package com.evtavia.classicalrealtabla;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** The guide's pages: each shows its item's image, title and description. */
public class GuideAdapter extends RecyclerView.Adapter<GuideAdapter.PageHolder> {
    /** Per page: image, title and description resources. */
    private final List<int[]> pages = new ArrayList<>();

    /**
     * Leaves the page list empty for a subclass constructor to fill through addPage.
     */
    protected GuideAdapter() {
    }

    public GuideAdapter(List<Guide_Activity.GuideItem> items) {
        for (Guide_Activity.GuideItem item : items) {
            addPage(item.getImageRes(), item.getTitleRes(), item.getDescriptionRes());
        }
    }

    /**
     * The order in the array is fixed as image, title, description, because onBindViewHolder reads
     * it by index.
     */
    protected void addPage(int imageRes, int titleRes, int descriptionRes) {
        pages.add(new int[]{imageRes, titleRes, descriptionRes});
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView description;

        PageHolder(View view) {
            super(view);
            image = view.findViewById(R.id.guide_image);
            title = view.findViewById(R.id.guide_title);
            description = view.findViewById(R.id.guide_description);
        }
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.guide_page, parent, false));
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        int[] page = pages.get(position);
        holder.image.setImageResource(page[0]);
        // setText with an int loads that string resource, so these must be string ids, not numbers
        // meant to be shown.
        holder.title.setText(page[1]);
        holder.description.setText(page[2]);
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }
}
