/*
 * Subclasses supply the item count, holder creation and binding. instantiateItem takes a queued
 * holder or creates one, binds it to the position and adds its view. destroyItem removes the view
 * and queues the holder. The holder itself serves as the page key, which isViewFromObject matches
 * against its itemView.
 */
package com.seltevo.motortpms.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.Queue;

/**
 * PagerAdapter that works with view holders: pages taken down by destroyItem are kept and bound
 * again for the next page instead of being inflated anew.
 */
public abstract class RecyclerPagerAdapter<VH extends RecyclerPagerAdapter.ViewHolder> extends PagerAdapter {
    /**
     * Holders whose pages were removed, waiting to be bound again.
     */
    private final Queue<VH> mRecycled = new LinkedList<>();

    public abstract int getItemCount();

    public abstract void onBindViewHolder(VH holder, int position);

    public abstract VH onCreateViewHolder(ViewGroup container, int viewType);

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        VH holder = mRecycled.poll();
        if (holder == null) {
            // The view type is always 0, so every page must use a layout that one holder type can
            // show.
            holder = onCreateViewHolder(container, 0);
        }
        onBindViewHolder(holder, position);
        container.addView(holder.itemView);
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void destroyItem(ViewGroup container, int position, Object object) {
        VH holder = (VH) object;
        container.removeView(holder.itemView);
        // The next instantiateItem takes this holder and binds it to its own position.
        mRecycled.offer(holder);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((ViewHolder) object).itemView == view;
    }

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
