/*
 * Stacks two full-size single-line TextViews and swaps their roles on each switch. The hidden view
 * gets the next line, both views slide up by their own height, and the references are exchanged.
 * While scrolling is on, a main-thread Handler reposts the switch task every INTERVAL, and
 * stopScroll removes it. Data changes only set the current view's text and keep the index in
 * range, so they take effect without restarting the timer.
 */
package com.rennovia.smallrichman.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One-line text ticker: shows its lines one at a time, the next one scrolling up into place every
 * few seconds while scrolling is on. Lines may hold simple HTML such as font colours.
 */
public class SwitchViewGroup extends FrameLayout {
    /**
     * Delay between switches, in milliseconds; each slide takes ANIM_DURATION of it.
     */
    private static final long INTERVAL = 3000;
    private static final long ANIM_DURATION = 500;

    private List<String> mData = new ArrayList<String>();
    private TextView mCurrentView;
    private TextView mNextView;
    private int mIndex;
    private boolean mScrolling;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable mSwitchTask = new Runnable() {
        @Override
        public void run() {
            // With one line or none there is nothing to switch, but the task still reposts, so
            // lines added later start moving.
            if (mData.size() > 1) {
                // Wraps around: with three lines, index 2 becomes (2 + 1) % 3 = 0.
                mIndex = (mIndex + 1) % mData.size();
                mNextView.setText(fromHtml(mData.get(mIndex)));
                // Fractions are of each view's own height. The current line leaves from 0 to -1,
                // up and out, while the next line enters from 1 to 0.
                mCurrentView.startAnimation(translate(0, -1));
                mNextView.startAnimation(translate(1, 0));
                mNextView.setVisibility(VISIBLE);
                mCurrentView.setVisibility(INVISIBLE);
                // After the swap, mCurrentView again names the visible line, which showCurrent and
                // the next run rely on.
                TextView temp = mCurrentView;
                mCurrentView = mNextView;
                mNextView = temp;
            }
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    public SwitchViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCurrentView = createLine();
        mNextView = createLine();
        mNextView.setVisibility(INVISIBLE);
    }

    private TextView createLine() {
        TextView tv = new TextView(getContext());
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tv.setTextColor(0xFF333333);
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return tv;
    }

    private Animation translate(float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIM_DURATION);
        return animation;
    }

    @SuppressWarnings("deprecation")
    private CharSequence fromHtml(String line) {
        // A null line shows as empty text.
        return line == null ? "" : Html.fromHtml(line);
    }

    /**
     * Appends the lines.
     */
    public void addData(List<String> data) {
        if (data != null) {
            mData.addAll(data);
        }
        showCurrent();
    }

    /**
     * Appends one line.
     */
    public void addData(String line) {
        mData.add(line);
        showCurrent();
    }

    /**
     * Replaces all lines with data and starts again at the first.
     */
    public void resetData(List<String> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        mIndex = 0;
        showCurrent();
    }

    private void showCurrent() {
        // Keeps the index inside the list; an empty list resets it to 0 and shows empty text.
        if (mIndex >= mData.size()) {
            mIndex = 0;
        }
        mCurrentView.setText(mData.isEmpty() ? "" : fromHtml(mData.get(mIndex)));
    }

    /**
     * Starts switching lines; calling it again while running changes nothing.
     */
    public void startScroll() {
        // The flag keeps a second call from posting the task twice, which would switch lines twice
        // per interval.
        if (!mScrolling) {
            mScrolling = true;
            mHandler.postDelayed(mSwitchTask, INTERVAL);
        }
    }

    public void stopScroll() {
        mScrolling = false;
        // Removing the pending task ends the loop, since each run only reschedules itself.
        mHandler.removeCallbacks(mSwitchTask);
    }
}
