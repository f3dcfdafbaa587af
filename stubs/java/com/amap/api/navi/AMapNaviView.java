// Plain stand-in of AMap's AMapNaviView for this build (AMap draws through native libraries that can't run
// here): a plain view that shows the stand-in AMapNavi's route as text, with a "退出导航" that calls
// AMapNaviViewListener.onNaviCancel.
package com.amap.api.navi;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows no map or guidance, only AMapNavi's route summary as centred text and an exit strip at the
 * bottom that calls onNaviCancel; onCreate makes this view the one the AMapNavi singleton writes
 * to.
 */
public class AMapNaviView extends FrameLayout {
    private final TextView info;
    private AMapNaviViewListener listener;

    public AMapNaviView(Context context) {
        this(context, null);
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0x2B, 0x33, 0x40));
        info = new TextView(context);
        info.setTextColor(Color.WHITE);
        info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        info.setGravity(Gravity.CENTER);
        addView(info, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView exit = new TextView(context);
        exit.setText("退出导航");
        exit.setTextColor(Color.WHITE);
        exit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        exit.setGravity(Gravity.CENTER);
        exit.setBackgroundColor(Color.rgb(0xE5, 0x4B, 0x3C));
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        exit.setPadding(pad, pad, pad, pad);
        exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNaviCancel();
                }
            }
        });
        addView(exit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void onCreate(Bundle savedInstanceState) {
        AMapNavi.getInstance(getContext()).view = this;
        info.setText("正在规划路线…");
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        AMapNavi navi = AMapNavi.getInstance(getContext());
        if (navi.view == this) {
            navi.view = null;
        }
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        this.listener = listener;
    }

    void showText(String text) {
        info.setText(text);
    }
}
