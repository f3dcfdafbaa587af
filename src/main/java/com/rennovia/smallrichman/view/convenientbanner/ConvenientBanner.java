/*
 * Shows a list as swipeable ViewPager pages with a row of dots laid over their bottom centre.
 * setPages copies the list and installs a fresh adapter, which asks the holder creator for a new
 * Holder per page, builds its view and fills it with the item at that position. The dots are
 * rebuilt whenever setPages or setPageIndicator runs and are recoloured on every page change.
 * startTurning posts a self-repeating task on the main thread's handler that advances one page per
 * interval until stopTurning removes it.
 */
package com.rennovia.smallrichman.view.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennovia.smallrichman.view.convenientbanner.holder.CBViewHolderCreator;
import com.rennovia.smallrichman.view.convenientbanner.holder.Holder;
import com.rennovia.smallrichman.view.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Image banner: pages from a list, a row of indicator dots and turning to the next page (after
 * the last comes the first) at a fixed interval while turning is on.
 */
public class ConvenientBanner<T> extends FrameLayout {
    private ViewPager mViewPager;
    private LinearLayout mIndicator;
    /**
     * Starts empty, so calling setPageIndicator before setPages adds no dots; setPages later
     * builds them for the real count.
     */
    private List<T> mDatas = new ArrayList<T>();
    private CBViewHolderCreator<? extends Holder<T>> mHolderCreator;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Kept after setPageIndicator so a later setPages can rebuild the dots for the new list; null
     * means no dots are drawn.
     */
    private int[] mIndicatorIds;
    private long mTurningTime;
    /**
     * Bound to the main looper, so the turning task runs on the UI thread, where the pager may be
     * changed.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable mTurnTask = new Runnable() {
        @Override
        public void run() {
            if (mDatas.size() > 1) {
                // Wraps to the first page after the last: with 3 items and page 2 showing, (2 + 1)
                // % 3 gives 0.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mDatas.size());
            }
            // Reposts itself even with one item or none, so the cycle keeps ticking until
            // stopTurning.
            mHandler.postDelayed(this, mTurningTime);
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Lifts the dots 8dp above the bottom edge; dp truncates, so 8dp at density 1.5 gives
        // 12px.
        lp.bottomMargin = dp(8);
        addView(mIndicator, lp);
        // Every page change, whether by swipe or by the turning task, recolours the dots.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public ConvenientBanner<T> setPages(CBViewHolderCreator<? extends Holder<T>> holderCreator, List<T> datas) {
        mHolderCreator = holderCreator;
        mDatas = new ArrayList<T>(datas);
        // A new adapter on each call makes the pager drop pages built from the old list.
        mViewPager.setAdapter(new BannerAdapter());
        if (mIndicatorIds != null) {
            setPageIndicator(mIndicatorIds);
        }
        return this;
    }

    /**
     * ids: the dot image of an unselected page, then of the selected one.
     */
    public ConvenientBanner<T> setPageIndicator(int[] ids) {
        mIndicatorIds = ids;
        mIndicator.removeAllViews();
        // One dot per item of the current list; their images are set by updateIndicator, not here.
        for (int i = 0; i < mDatas.size(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            mIndicator.addView(dot, lp);
        }
        updateIndicator();
        return this;
    }

    private void updateIndicator() {
        if (mIndicatorIds == null) {
            return;
        }
        // ids[1] marks the current page and ids[0] every other one, so the array needs at least
        // two entries.
        int current = mViewPager.getCurrentItem();
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            ((ImageView) mIndicator.getChildAt(i)).setImageResource(
                    i == current ? mIndicatorIds[1] : mIndicatorIds[0]);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void startTurning(long turningTime) {
        // Removing any pending run first keeps a single turning cycle alive when this is called
        // twice; the first turn comes one full interval after the call.
        stopTurning();
        mTurningTime = turningTime;
        mHandler.postDelayed(mTurnTask, turningTime);
    }

    public void stopTurning() {
        mHandler.removeCallbacks(mTurnTask);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A new holder per page, with createView called before updateUI, because a holder may
            // keep the view it built for updateUI to fill.
            Holder<T> holder = mHolderCreator.createHolder();
            View view = holder.createView(getContext());
            holder.updateUI(getContext(), position, mDatas.get(position));
            // position is captured here, so the callback gets the index in the list given to
            // setPages.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(position);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the page view itself as its key, which is why
            // isViewFromObject compares by identity and this cast holds.
            container.removeView((View) object);
        }
    }
}
