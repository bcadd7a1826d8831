/*
 * Pages through a list of drawable resource IDs and shows each as one full image. Every page is
 * sized to the screen width minus a 60dp margin, with the height kept at a 644:984 width-to-height
 * ratio.
 */
package com.seltevo.motortpms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltevo.motortpms.R;
import com.seltevo.motortpms.utils.DisplayUtil;

import java.util.List;

public class HelpPagerAdapter extends RecyclerPagerAdapter<ImageItemHolder> {
    private Context mContext;
    private List<Integer> mViewPageData;

    public HelpPagerAdapter(Context context, List<Integer> data) {
        this.mContext = context;
        this.mViewPageData = data;
    }

    @Override
    public int getItemCount() {
        return mViewPageData.size();
    }

    @Override
    public void onBindViewHolder(ImageItemHolder holder, int position) {
        int width = (int) (DisplayUtil.getScreenWidth(mContext) - mContext.getResources()
                .getDimension(R.dimen.common_measure_60dp));
        // Multiplying before dividing avoids early truncation; for example, 900 px wide gives
        // 900*984/644 = 1375 px high after integer division.
        int height = width * 984 / 644;
        holder.image.getLayoutParams().width = width;
        holder.image.getLayoutParams().height = height;
        // Each list entry is a drawable resource ID, set directly on the image view.
        holder.image.setImageResource(mViewPageData.get(position));
    }

    @Override
    public ImageItemHolder onCreateViewHolder(ViewGroup container, int viewType) {
        View itemView = LayoutInflater.from(container.getContext()).inflate
                (R.layout.pager_item_common_center_inside_image, container, false);
        return new ImageItemHolder(itemView);
    }
}
