/*
 * Binds payment history entries to list rows through CommonAdapter, one PaymentBean.DataBean per
 * convert call, showing the type text, a date, the status text and the amount formatted by
 * NumberUtils.moneyGeshi.
 */
package com.rennovia.smallrichman.ui.mine.adapter;

import android.content.Context;
import android.widget.TextView;

import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.adapter.ViewHolder;
import com.rennovia.smallrichman.base.adapter.abslistview.CommonAdapter;
import com.rennovia.smallrichman.ui.mine.mode.PaymentBean;
import com.rennovia.smallrichman.utils.DateUtils;
import com.rennovia.smallrichman.utils.NumberUtils;

public class PaymentHistoryAdapter extends CommonAdapter<PaymentBean.DataBean> {
    public PaymentHistoryAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }


    @Override
    public void convert(ViewHolder holder, PaymentBean.DataBean dataBean, int position) {
        TextView tv_name = (TextView) holder.getView(R.id.tv_payment_history_name);
        TextView tv_date = (TextView) holder.getView(R.id.tv_payment_history_date);
        TextView tv_money = (TextView) holder.getView(R.id.tv_payment_history_money);
        TextView tv_status = (TextView) holder.getView(R.id.tv_payment_history_status);
        // When the bean is null, none of the setters run, so a recycled row keeps the texts it
        // already had.
        if (dataBean != null) {

            // Entries with refundStatus 4 show their refund time; every other entry shows its
            // creation time.
            if (dataBean.refundStatus==4){
                tv_date.setText(DateUtils.dateFormat(dataBean.refundTime));
            }else {
                tv_date.setText(DateUtils.dateFormat(dataBean.createTime));
            }
            tv_name.setText(dataBean.typeText);
            tv_status.setText(dataBean.statusText);
            tv_money.setText(NumberUtils.moneyGeshi(dataBean.amount));

        }
    }
}
