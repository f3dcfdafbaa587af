/*
 * Binds vehicle insurance order entries to list rows through CommonAdapter, which hands convert a
 * ViewHolder and one VehicleInsureOrderList.DataBean per position. Each row shows the plate
 * number, the insurance type text, the amount in 元, the creation time through DateUtils.dateFormat
 * and the status text, all read straight off the bean.
 */
package com.rennovia.smallrichman.ui.mine.adapter;

import android.content.Context;
import android.widget.TextView;

import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.adapter.ViewHolder;
import com.rennovia.smallrichman.base.adapter.abslistview.CommonAdapter;
import com.rennovia.smallrichman.ui.mine.mode.VehicleInsureOrderList;
import com.rennovia.smallrichman.utils.DateUtils;

import java.text.DecimalFormat;

public class OrderCarAdapter extends CommonAdapter<VehicleInsureOrderList.DataBean> {

    /**
     * Pattern ".00" prints exactly two decimals, so 1500 becomes "1500.00", but it requires no
     * integer digit.
     */
    private DecimalFormat decimalFormat = new DecimalFormat(".00");

    public OrderCarAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, VehicleInsureOrderList.DataBean dataBean, int position) {
        TextView mTextName = (TextView) holder.getView(R.id.item_order_car_number1);
        TextView mTextType = (TextView) holder.getView(R.id.item_order_car_type1);
        TextView mTextmoney = (TextView) holder.getView(R.id.item_order_car_money1);
        TextView mTextTIme = (TextView) holder.getView(R.id.item_order_car_time1);
        TextView mTextView = (TextView) holder.getView(R.id.item_order_car_status1);
        mTextName.setText(dataBean.plateNo);
        mTextType.setText(dataBean.insureTypeText);
        // Zero is written directly because the ".00" pattern, having no required integer digit,
        // would render it as ".00".
        if (dataBean.amount == 0) {
            mTextmoney.setText("0元");
        } else {
            mTextmoney.setText(decimalFormat.format(dataBean.amount) + "元");
        }
        mTextTIme.setText(DateUtils.dateFormat(dataBean.createTime));
        mTextView.setText(dataBean.statusText);

    }
}
