/*
 * Adapter whose items are drawable resource ids; convert sets each Integer directly as the image
 * of the row's image view through the CommonAdapter and ViewHolder base classes.
 */
package com.rennovia.smallrichman.ui.index.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.adapter.ViewHolder;
import com.rennovia.smallrichman.base.adapter.abslistview.CommonAdapter;

public class IndexAdapter extends CommonAdapter<Integer> {


    public IndexAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, Integer integer, int position) {
        ImageView image = holder.getView(R.id.discover_grid_item_image);
        image.setImageResource(integer);
    }
}
