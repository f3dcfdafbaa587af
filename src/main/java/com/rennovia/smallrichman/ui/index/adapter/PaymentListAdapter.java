/*
 * Binds each repayment entry to a list row. The type code picks the loan icon, and the plate line
 * is shown only for type "1" (car loans). The product name and amount fill the remaining text
 * views.
 */
package com.rennovia.smallrichman.ui.index.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.adapter.ViewHolder;
import com.rennovia.smallrichman.base.adapter.abslistview.CommonAdapter;
import com.rennovia.smallrichman.ui.index.mode.FastPayBean;

/*
* 一键还贷中的Adapter，用于显示正在还贷的列表
*
* */
public class PaymentListAdapter extends CommonAdapter<FastPayBean.DataBean> {
    private int bankCardAuthStatus = 10;
    private int creditCardAuthStatus = 10;

    private int PAY_PLAN_REQUEST = 8;

    public PaymentListAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, FastPayBean.DataBean bean, int position) {
        // Switching on a String throws NullPointerException when getType() is null. Types outside
        // "1" to "6" leave the icon as it was. A recycled row's plate line is hidden and cleared first.
        holder.getView(R.id.payment_info).setVisibility(View.GONE);
        switch (bean.getType()) {
            case "1"://车贷
                // Only type "1" re-shows the plate line; every other type keeps it hidden from the
                // step above.
                holder.getView(R.id.payment_info).setVisibility(View.VISIBLE);
                holder.setImageResource(R.id.payment_icon, R.mipmap.payment_car);
                break;
            case "2"://房贷
                holder.setImageResource(R.id.payment_icon, R.mipmap.payment_house);
                break;
            case "3":
                holder.setImageResource(R.id.payment_icon, R.mipmap.payment_p);
                break;
            case "4":
                holder.setImageResource(R.id.payment_icon, R.mipmap.payment_many);
                break;
            case "5":
                holder.setImageResource(R.id.payment_icon, R.mipmap.payment_carfor);
                break;
            case "6":
                holder.setImageResource(R.id.payment_icon, R.mipmap.payment_carj);
                break;
            default:
                break;
        }
        // The text is set even when the line is hidden, and cleared when there is no plate, so a
        // recycled row never shows the previous entry's plate number.
        if (!TextUtils.isEmpty(bean.getPlateNo())) {
            holder.setText(R.id.payment_info, bean.getPlateNo());
        } else {
            holder.setText(R.id.payment_info, "");
        }
        holder.setText(R.id.payment_name, bean.getProductName());
        // Appending "" turns the amount into a String before it is passed to setText.
        holder.setText(R.id.payment_monney, bean.getAmount() + "");

    }


}
