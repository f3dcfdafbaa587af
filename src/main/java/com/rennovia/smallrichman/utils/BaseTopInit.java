/*
 * Static helpers that wire up a shared title bar in an activity's layout: they look up the bar's
 * views by id, set the title or right-button text, and make the left icon finish the activity.
 * Each helper needs the activity's content view to contain the ids it uses, because findViewById
 * returns null otherwise and the calls on the result would then fail.
 */
package com.rennovia.smallrichman.utils;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennovia.smallrichman.R;

public class  BaseTopInit {

    public static void initTop2(final Activity activity){
        Button btn_left = (Button) activity.findViewById(R.id.btn_home_left);
        Button bt_right = (Button) activity.findViewById(R.id.bt_home_right);
        TextView tv_top = (TextView) activity.findViewById(R.id.tv_home_top);
    }

    /**
     * A true flag hides the right view with INVISIBLE, which keeps its space so the title stays in
     * place; false leaves its visibility unchanged.
     */
    public static void initTop(Activity activity,boolean flag ,String title) {
        final Activity instant = activity;
       TextView tvtop = (TextView) activity.findViewById(R.id.tv_top);
       tvtop.setText(title);
        activity.findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instant.finish();
            }
        });
        if (flag) {
            activity.findViewById(R.id.tv_right).setVisibility(View.INVISIBLE);
        }

    }


    /**
     * Casts tv_right to Button, so that id must be a Button in the layout despite its prefix.
     */
    public static void initRight(Activity activity,String text){
        Button tv=  (Button) activity.findViewById(R.id.tv_right);
        tv.setText(text);
    }

    /**
     * Swaps the back icon for a close icon: iv_left is hidden with INVISIBLE, and iv_left_close is
     * shown and given the finish action.
     */
    public static void initLeft(Activity activity, boolean flag , String title){
        final Activity instant= activity;
        activity.findViewById(R.id.iv_left).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.iv_left_close).setVisibility(View.VISIBLE);
        TextView tvtop = (TextView) activity.findViewById(R.id.tv_top);
        tvtop.setText(title);
        activity.findViewById(R.id.iv_left_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instant.finish();
            }
        });
        if (flag) {
            activity.findViewById(R.id.tv_right).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Uses its own sales bar ids, and unlike the other helpers a false flag removes the right
     * button with GONE, while true shows it with the given text.
     */
    public static void initSalesBar(final Activity activity, boolean flag, String salestitle, String rightname){
        ImageView iv_left = (ImageView)activity.findViewById(R.id.iv_sales_left);
        TextView tv_top = (TextView) activity.findViewById(R.id.tv_sales_top);
        Button bt_right = (Button) activity.findViewById(R.id.bt_sales_right);

        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        tv_top.setText(salestitle);
        if(flag){
            bt_right.setVisibility(View.VISIBLE);
            bt_right.setText(rightname);
        }else {
            bt_right.setVisibility(View.GONE);
        }
    }

}
