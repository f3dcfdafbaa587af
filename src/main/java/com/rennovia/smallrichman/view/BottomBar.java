/*
 * A horizontal bar of three equal-width text buttons built in code, each showing its highlight
 * through the view's selected state. A tap and a direct call to one of the select methods take the
 * same path. The chosen button becomes the only selected one, then the matching listener callback
 * runs. Selecting the button that is already selected still calls the listener again.
 */
package com.rennovia.smallrichman.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennovia.smallrichman.R;

/**
 * The map's bottom bar with three layer buttons: gas stations, parking and violation hot spots.
 * The selected button is highlighted; a tap or a select call reports the choice to the listener.
 */
public class BottomBar extends LinearLayout {

    public interface BottomSelectListener {
        void onSelectGasStation();

        void onSelectCarStall();

        void onSelectHeightPoint();
    }

    private TextView mGasStation;
    private TextView mCarStall;
    private TextView mHeightPoint;
    private BottomSelectListener mListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mGasStation = addItem("加油站");
        mCarStall = addItem("停车场");
        mHeightPoint = addItem("违章高发地");
        mGasStation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGasStation();
            }
        });
        mCarStall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCarStall();
            }
        });
        mHeightPoint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectHeightPoint();
            }
        });
    }

    private TextView addItem(String text) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Text colour and background come from resources that can react to the selected state set
        // in select.
        item.setTextColor(getResources().getColorStateList(R.color.bottom_bar_item_text));
        item.setBackgroundResource(R.drawable.bottom_bar_item_bg);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
        // Width 0 with weight 1 splits the bar's width evenly among the three buttons; 48 dp is
        // the fixed height.
        addView(item, new LayoutParams(0, height, 1));
        return item;
    }

    public void setBottomSelectListener(BottomSelectListener listener) {
        mListener = listener;
    }

    /**
     * Sets each button's selected flag, so exactly one button is highlighted after any select
     * call.
     */
    private void select(TextView item) {
        mGasStation.setSelected(item == mGasStation);
        mCarStall.setSelected(item == mCarStall);
        mHeightPoint.setSelected(item == mHeightPoint);
    }

    public void selectGasStation() {
        select(mGasStation);
        // Without a listener, only the highlight changes, so a select call made before
        // setBottomSelectListener reports nothing.
        if (mListener != null) {
            mListener.onSelectGasStation();
        }
    }

    public void selectCarStall() {
        select(mCarStall);
        if (mListener != null) {
            mListener.onSelectCarStall();
        }
    }

    public void selectHeightPoint() {
        select(mHeightPoint);
        if (mListener != null) {
            mListener.onSelectHeightPoint();
        }
    }
}
