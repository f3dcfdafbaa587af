/*
 * Drives both row swiping and pull-to-refresh from one onTouchEvent state machine. A down resets
 * the mode, or, if a menu is open, closes it and swallows the gesture. The first move past the
 * touch slop picks swipe or pull by its direction, later moves slide the row or grow the header,
 * and the up either snaps the row open or shut or starts or drops a refresh. setAdapter wraps the
 * caller's adapter so each row becomes a SwipeMenuLayout holding the content and a freshly created
 * menu. mOpenRow is the one open row, cleared on close, on menu click and on recycling.
 */
package com.rennovia.smallrichman.view.pulltorefreshswipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.rennovia.smallrichman.view.pulltorefreshswipemenulistview.pulltorefresh.interfaces.IXListViewListener;
import com.rennovia.smallrichman.view.pulltorefreshswipemenulistview.swipemenu.bean.SwipeMenu;
import com.rennovia.smallrichman.view.pulltorefreshswipemenulistview.swipemenu.bean.SwipeMenuItem;
import com.rennovia.smallrichman.view.pulltorefreshswipemenulistview.swipemenu.interfaces.OnMenuItemClickListener;
import com.rennovia.smallrichman.view.pulltorefreshswipemenulistview.swipemenu.interfaces.OnSwipeListener;
import com.rennovia.smallrichman.view.pulltorefreshswipemenulistview.swipemenu.interfaces.SwipeMenuCreator;

/**
 * ListView whose rows slide left to uncover a menu from the SwipeMenuCreator, with a refresh
 * header: pulling down at the top past the header height and letting go calls onRefresh until
 * stopRefresh. The header is list position 0, so item click positions count it; menu positions
 * do not.
 */
public class PullToRefreshSwipeMenuListView extends ListView {
    /**
     * Touch modes held in mTouchMode; MODE_NONE lasts until a move passes the slop, and the chosen
     * mode then stays until the gesture ends.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_SWIPE = 1;
    private static final int MODE_PULL = 2;
    /**
     * The gesture only closed an open menu; the rest of it is ignored.
     */
    private static final int MODE_SKIP = 3;

    /**
     * When true, rows do not slide open.
     */
    public boolean noScroll;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;
    /**
     * Gets onRefresh when a released pull reached mRefreshHeight; may be null.
     */
    private IXListViewListener mListener;
    private boolean mPullRefreshEnable = true;
    /**
     * While true, no new pull starts and the header stays at mRefreshHeight showing the refreshing
     * label; only stopRefresh clears it.
     */
    private boolean mRefreshing;

    private LinearLayout mHeaderView;
    /**
     * Inside the header; its height is the pulled distance (a list row of height 0 would wrap
     * its content instead).
     */
    private LinearLayout mHeaderContent;
    private TextView mHeaderText;
    /**
     * 60dp in px: the pulled header height a release must reach to refresh, and the height held
     * while refreshing.
     */
    private int mRefreshHeight;
    private int mTouchSlop;

    private int mTouchMode = MODE_NONE;
    private float mDownX;
    private float mDownY;
    /**
     * Row under the last down, or null when the down hit the header, empty space or a view that is
     * not a swipe row.
     */
    private SwipeMenuLayout mTouchRow;
    /**
     * The single row left open after a swipe; the next down closes it.
     */
    private SwipeMenuLayout mOpenRow;

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movements of up to this many px leave the gesture undecided.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshHeight = dp2px(60);
        mHeaderView = new LinearLayout(context);
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHeaderText = new TextView(context);
        mHeaderText.setTextColor(0xFF666666);
        mHeaderContent.addView(mHeaderText);
        // The content starts at height 0, so the header takes no space until a pull.
        mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // false makes the header row unselectable, so it is not clickable as an item.
        addHeaderView(mHeaderView, null, false);
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    /**
     * Ends a refresh and hides the header.
     */
    public void stopRefresh() {
        // Cleared before the height change so that setHeaderHeight picks the non-refreshing label.
        mRefreshing = false;
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
        // Negative heights clamp to 0, because moving back up past the start of a pull gives a
        // negative dy.
        lp.height = Math.max(0, height);
        mHeaderContent.setLayoutParams(lp);
        if (mRefreshing) {
            mHeaderText.setText("正在刷新...");
        } else {
            // With mRefreshHeight at 120px, a height of 120 or more shows the release prompt and
            // anything less shows the pull prompt.
            mHeaderText.setText(height >= mRefreshHeight ? "松开刷新" : "下拉刷新");
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every adapter is wrapped, so the rows the list gets are SwipeMenuLayouts; null is passed
        // on unwrapped.
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // After a down that closed a menu, every event up to the next down is swallowed without
        // reaching the list.
        if (mTouchMode == MODE_SKIP && ev.getAction() != MotionEvent.ACTION_DOWN) {
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchMode = MODE_NONE;
                mDownX = ev.getX();
                mDownY = ev.getY();
                // pointToPosition gives -1 off any row, and getChildAt returns null for the
                // resulting out-of-range index, leaving mTouchRow null.
                int position = pointToPosition((int) mDownX, (int) mDownY);
                View child = getChildAt(position - getFirstVisiblePosition());
                mTouchRow = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
                if (mOpenRow != null) {
                    // A touch anywhere but on the open menu closes it and does nothing else.
                    mOpenRow.setOffset(0);
                    mOpenRow = null;
                    mTouchRow = null;
                    mTouchMode = MODE_SKIP;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // The mode is decided once per gesture, on the first move that passes the slop.
                if (mTouchMode == MODE_NONE) {
                    // A swipe needs mostly horizontal motion on a swipe row with a non-empty menu;
                    // rows whose creator added no items have width 0 and never swipe.
                    if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
                            && mTouchRow != null && !noScroll && mTouchRow.getMenuWidth() > 0) {
                        mTouchMode = MODE_SWIPE;
                        // The list receives a cancel, so the press does not turn into a click or a
                        // scroll.
                        cancelSuper(ev);
                        if (mOnSwipeListener != null) {
                            mOnSwipeListener.onSwipeStart(mTouchRow.position);
                        }
                    } else if (dy > mTouchSlop && dy > Math.abs(dx) && mPullRefreshEnable && !mRefreshing
                            && getFirstVisiblePosition() == 0) {
                        // A pull needs mostly downward motion while the top row is visible,
                        // pulling is enabled and no refresh is running.
                        mTouchMode = MODE_PULL;
                        cancelSuper(ev);
                    }
                }
                if (mTouchMode == MODE_SWIPE) {
                    // A leftward drag gives a negative dx, so -dx is the positive offset;
                    // setOffset clamps it to 0..menu width, so dragging right does nothing.
                    mTouchRow.setOffset((int) -dx);
                    return true;
                } else if (mTouchMode == MODE_PULL) {
                    // Half the finger distance: a 240px drag makes a 120px header.
                    setHeaderHeight((int) (dy / 2));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchMode == MODE_SWIPE) {
                    mTouchMode = MODE_NONE;
                    // Snaps to the nearer end: with a 300px menu, a release at 160 opens it fully
                    // and a release at 150 or less closes it.
                    if (mTouchRow.getOffset() > mTouchRow.getMenuWidth() / 2) {
                        mTouchRow.setOffset(mTouchRow.getMenuWidth());
                        mOpenRow = mTouchRow;
                    } else {
                        mTouchRow.setOffset(0);
                    }
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeEnd(mTouchRow.position);
                    }
                    return true;
                } else if (mTouchMode == MODE_PULL) {
                    mTouchMode = MODE_NONE;
                    // Reads back the clamped height set by the last move, so a pull that ended
                    // above its start does not refresh.
                    if (mHeaderContent.getLayoutParams().height >= mRefreshHeight) {
                        mRefreshing = true;
                        // Holds the header at exactly mRefreshHeight during the refresh, however
                        // far it was pulled.
                        setHeaderHeight(mRefreshHeight);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                break;
        }
        // Undecided gestures, and downs with no open row, go to the list's own handling so that
        // taps and scrolls still work.
        return super.onTouchEvent(ev);
    }

    /**
     * Ends the list's own handling of this gesture (press, click, scroll).
     */
    private void cancelSuper(MotionEvent ev) {
        // A copy leaves ev untouched for the caller; the copy is recycled once the list has seen
        // it.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    /**
     * Wraps each row of the caller's adapter in a SwipeMenuLayout with a fresh menu.
     */
    private class SwipeMenuAdapter implements WrapperListAdapter {
        private ListAdapter mAdapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows from this adapter are SwipeMenuLayouts, so a recycled convertView is one of
            // them or null.
            SwipeMenuLayout layout = (SwipeMenuLayout) convertView;
            // The caller's adapter recycles the inner content, not the wrapper.
            View content = mAdapter.getView(position, layout == null ? null : layout.content, parent);
            // A new wrapper is made when there is nothing to recycle or when the caller returned a
            // different view than the one held.
            if (layout == null || layout.content != content) {
                layout = new SwipeMenuLayout(getContext(), content, createMenu());
            } else {
                // A reused row shows another item, so it starts closed.
                layout.setOffset(0);
            }
            // The open row may have just been recycled for another item, so it is no longer the
            // open one.
            if (layout == mOpenRow) {
                mOpenRow = null;
            }
            // This is the caller's adapter position, without the header, and it is what the swipe
            // and menu callbacks report.
            layout.position = position;
            return layout;
        }

        private SwipeMenu createMenu() {
            // A fresh menu per wrapper; with no creator it stays empty and the row cannot swipe.
            SwipeMenu menu = new SwipeMenu(getContext());
            if (mMenuCreator != null) {
                mMenuCreator.create(menu);
            }
            return menu;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }

    /**
     * A row: the caller's content view with the menu buttons to its right; the offset slides
     * both left by up to the menu's width.
     */
    private class SwipeMenuLayout extends ViewGroup {
        View content;
        int position;
        private LinearLayout mMenuView;
        private int mMenuWidth;
        private int mOffset;

        SwipeMenuLayout(Context context, View content, final SwipeMenu menu) {
            super(context);
            this.content = content;
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            int index = 0;
            // Buttons are laid left to right in the menu's item order, and mMenuWidth sums their
            // px widths.
            for (SwipeMenuItem item : menu.getMenuItems()) {
                TextView button = new TextView(context);
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                button.setTextColor(item.getTitleColor());
                button.setBackgroundDrawable(item.getBackground());
                final int itemIndex = index++;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap closes the row before reporting it.
                        setOffset(0);
                        if (mOpenRow == SwipeMenuLayout.this) {
                            mOpenRow = null;
                        }
                        if (mOnMenuItemClickListener != null) {
                            // index is the item's place in the menu; position is read at click
                            // time, so after recycling it is the row's current item.
                            mOnMenuItemClickListener.onMenuItemClick(position, menu, itemIndex);
                        }
                    }
                });
                mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
                mMenuWidth += item.getWidth();
            }
            // content is child 0 and the menu is child 1; layoutChildren places both.
            addView(content);
            addView(mMenuView);
            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        int getMenuWidth() {
            return mMenuWidth;
        }

        int getOffset() {
            return mOffset;
        }

        void setOffset(int offset) {
            // Clamped to 0..mMenuWidth, then applied at once by moving the children without a new
            // measure.
            mOffset = Math.max(0, Math.min(offset, mMenuWidth));
            layoutChildren();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            // A content view without layout params is measured at its natural height.
            int childHeightSpec = lp == null
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : getChildMeasureSpec(heightMeasureSpec, 0, lp.height);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
            int height = content.getMeasuredHeight();
            // The menu gets its summed width and the content's height, so the buttons fill the row
            // from top to bottom.
            mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            layoutChildren();
        }

        private void layoutChildren() {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // Both children shift left by mOffset: at 0 the menu sits just past the right edge; at
            // a 300px offset it covers the last 300px and the content starts at -300.
            content.layout(-mOffset, 0, width - mOffset, height);
            mMenuView.layout(width - mOffset, 0, width - mOffset + mMenuWidth, height);
            invalidate();
        }
    }
}
