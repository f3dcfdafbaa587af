/*
 * Binds loan product orders to list rows through CommonAdapter, one LoanProductOrderList.DataBean
 * per call to convert. Each row shows the product name, the amount in 元 with two decimals, the
 * number of periods with the 期 suffix and the status text.
 */
package com.rennovia.smallrichman.ui.mine.adapter;

import android.content.Context;
import android.widget.TextView;

import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.adapter.ViewHolder;
import com.rennovia.smallrichman.base.adapter.abslistview.CommonAdapter;
import com.rennovia.smallrichman.ui.mine.mode.LoanProductOrderList;

import java.text.DecimalFormat;

public class OrderLoanAdapter extends CommonAdapter<LoanProductOrderList.DataBean> {

    private DecimalFormat decimalFormat = new DecimalFormat(".00");

    public OrderLoanAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, LoanProductOrderList.DataBean dataBean, int position) {
        TextView mTextName = (TextView) holder.getView(R.id.tv_order_item_name1);
        TextView mTextmoney = (TextView) holder.getView(R.id.tv_order_item_money1);
        TextView mTextTIme = (TextView) holder.getView(R.id.tv_order_item_time1);
        TextView mTextView = (TextView) holder.getView(R.id.tv_order_item_status1);
        mTextName.setText(dataBean.productName);
        // A zero amount is written as "0元" directly, since the ".00" pattern would turn it into
        // ".00"; any other value, such as 20000, shows as "20000.00元".
        if(dataBean.amount==0){
            mTextmoney.setText("0元");
        }else {
            mTextmoney.setText(decimalFormat.format(dataBean.amount)+"元");
        }
        mTextTIme.setText(dataBean.period+"期");
        mTextView.setText(dataBean.statusText);

    }
}
