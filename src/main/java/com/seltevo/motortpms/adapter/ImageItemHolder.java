/*
 * Holder whose root view is itself the image; the inflated layout's root must be an ImageView.
 */
package com.seltevo.motortpms.adapter;

import android.view.View;
import android.widget.ImageView;

class ImageItemHolder extends RecyclerPagerAdapter.ViewHolder {
    ImageView image;

    public ImageItemHolder(View itemView) {
        super(itemView);
        image = (ImageView) itemView;
    }
}
