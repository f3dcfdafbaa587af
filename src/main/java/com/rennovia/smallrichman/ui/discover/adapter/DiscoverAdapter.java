/*
 * Binds each Integer item of the grid to the ImageView with id discover_grid_item_image, using the
 * item value directly as a drawable resource id.
 */
package com.rennovia.smallrichman.ui.discover.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.adapter.ViewHolder;
import com.rennovia.smallrichman.base.adapter.abslistview.CommonAdapter;

public class DiscoverAdapter extends CommonAdapter<Integer>{

    public DiscoverAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, Integer integer, int position) {
        ImageView imageView = holder.getView(R.id.discover_grid_item_image);
        imageView.setImageResource(integer);
    }
}
