/*
 * Binds each CommercialDetail.DataBean to a two-column row through CommonAdapter, which supplies
 * the ViewHolder and calls convert once per position; convert puts the entry's name on the left
 * and its premium on the right.
 */
package com.rennovia.smallrichman.ui.mine.adapter;

import android.content.Context;
import android.widget.TextView;

import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.adapter.ViewHolder;
import com.rennovia.smallrichman.base.adapter.abslistview.CommonAdapter;
import com.rennovia.smallrichman.ui.mine.mode.CommercialDetail;
import com.rennovia.smallrichman.utils.NumberUtils;

public class CommercialAdapter extends CommonAdapter<CommercialDetail.DataBean> {

    public CommercialAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, CommercialDetail.DataBean dataBean, int position) {
        TextView key = (TextView) holder.getView(R.id.item_commmerial_key);
        TextView value = (TextView) holder.getView(R.id.item_commmerial_value);
        key.setText(dataBean.name);
        // The unit 元 is appended after NumberUtils.moneyGeshi has formatted the premium.
        value.setText(NumberUtils.moneyGeshi(dataBean.premium)+"元");

    }
}
