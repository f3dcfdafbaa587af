/*
 * Draws a repayment schedule as a vertical timeline, using a plain BaseAdapter over a list passed
 * in at construction. getView inflates pay_plan_item only when no recycled row is given. It then
 * fills in the amount, due date and period number from each PayPlanBean.DataBean and chooses
 * visibility and styling from the row's position and its status code. Because rows are recycled,
 * every visibility and colour choice is set in both branches, so nothing carries over from an
 * earlier row.
 */
package com.rennovia.smallrichman.ui.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.ui.mine.mode.PayPlanBean;
import com.rennovia.smallrichman.utils.DateUtils;
import com.rennovia.smallrichman.utils.NumberUtils;
import com.rennovia.smallrichman.utils.ToastUtils;

import java.util.List;

public class PayPlanAdapter extends BaseAdapter {

    /**
     * The list is held by reference, and getCount reports a null list as zero rows.
     */
    List<PayPlanBean.DataBean> data;
    private Context context;

    public PayPlanAdapter(List<PayPlanBean.DataBean> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; getView reads rows from data directly by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pay_plan_item, parent, false);
        }
        TextView tvjine = (TextView) convertView.findViewById(R.id.tv_payplan_jine);
        TextView tvdate = (TextView) convertView.findViewById(R.id.tv_payplan_date);
        TextView tvstatus = (TextView) convertView.findViewById(R.id.tv_payplan_status);
        ImageView ivwaring = (ImageView) convertView.findViewById(R.id.iv_payplan_warning);
        TextView tvperiod = (TextView) convertView.findViewById(R.id.tv_payplan_period);
        ImageView ivperiod = (ImageView) convertView.findViewById(R.id.iv_payplan_period);
        View vtop = convertView.findViewById(R.id.v_pay_plan_top);
        ImageView ivline = (ImageView) convertView.findViewById(R.id.iv_payplan_image);
        PayPlanBean.DataBean dataBean = data.get(position);
        double repaymentAmount = dataBean.getRepaymentAmount();
        String amout = NumberUtils.numGeshi(repaymentAmount);
        long repaymentTime = dataBean.getRepaymentTime();
        int period = dataBean.getPeriod();
        // The epoch value is turned into a String first because DateUtils.dateFormat2 is called
        // with a String.
        String date = DateUtils.dateFormat2(repaymentTime + "");
        String statusText = dataBean.getStatusText();
        int status = dataBean.getStatus();
        tvjine.setText(amout);
        tvdate.setText(date);
        tvperiod.setText(period + "");
        // Only the first row shows the top spacer view. The last row hides its connector line with
        // INVISIBLE, which keeps the line's space in the layout; with 3 rows, position 2 has no
        // line.
        if (position == 0) {
            vtop.setVisibility(View.VISIBLE);
        } else {
            vtop.setVisibility(View.GONE);
        }
        if (position == data.size() - 1) {
            ivline.setVisibility(View.INVISIBLE);
        } else {
            ivline.setVisibility(View.VISIBLE);
        }
        // Status 2 shows a warning icon whose click pops a centred toast saying the data may lag
        // and that the bank's record is final.
        if (status == 2){
            ivwaring.setVisibility(View.VISIBLE);
            ivwaring.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showToastCenter(context, "因数据同步可能存在一些时间差，最终数据以银行信息为准。");
                }
            });
        }else{
            ivwaring.setVisibility(View.INVISIBLE);
        }
        // Only status 6 gets white period text on the chosen-dot image; every other status uses
        // pay_text_color on the unchecked image.
        if (status != 6) {
            tvperiod.setTextColor(context.getResources().getColor(R.color.pay_text_color));
            ivperiod.setBackgroundResource(R.mipmap.pay_plan_uncheck);
        } else {
            tvperiod.setTextColor(context.getResources().getColor(R.color.white));
            ivperiod.setBackgroundResource(R.mipmap.pay_plan_poit_chose);
        }
        tvstatus.setText(statusText);
        return convertView;
    }
}
