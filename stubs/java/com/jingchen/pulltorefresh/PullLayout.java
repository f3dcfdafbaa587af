// Part of the replacement of the jingchen pull-to-refresh library for this build: the mechanics shared by
// PullToRefreshLayout and CustomRefreshLayout. The layout holds one content view (from XML; a Pullable one
// if there is one) and adds its own head and foot indicators. Pulling the content down at its top past the
// head's height starts a refresh, pulling it up at its end (Pullable views only) starts a load; the state
// stays until refreshFinish/loadmoreFinish (0 = success, anything else = failure), which are harmless at
// any other time.
package com.jingchen.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

abstract class PullLayout extends FrameLayout {
    private static final int INIT = 0, REFRESHING = 1, LOADING = 2;
    private static final int NONE = 0, HEAD = 1, FOOT = 2;

    private final TextView head;
    private final TextView foot;
    private final int touchSlop;
    private int state = INIT;
    /** Which indicator still shows a finished result (it hides a moment later). */
    private int resultShown = NONE;
    private boolean pullDownEnable = true;
    private boolean pullUpEnable = true;
    private int dragging = NONE;
    private float downY;
    private int dragOffset;

    private final Runnable hideResult = new Runnable() {
        @Override
        public void run() {
            resultShown = NONE;
            update();
        }
    };

    PullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        head = indicator(context);
        foot = indicator(context);
        addView(head, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(foot, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        update();
    }

    private TextView indicator(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.GRAY);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int pad = Math.round(18 * getResources().getDisplayMetrics().density);
        view.setPadding(0, pad, 0, pad);
        return view;
    }

    abstract void callRefresh();

    abstract void callLoadMore();

    /** The content view: the first Pullable child, else the first child of the layout's own. */
    View content() {
        View first = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == head || child == foot) {
                continue;
            }
            if (child instanceof Pullable) {
                return child;
            }
            if (first == null) {
                first = child;
            }
        }
        return first;
    }

    private boolean canPullDown() {
        View content = content();
        if (content instanceof Pullable) {
            return ((Pullable) content).canPullDown();
        }
        return content == null || !content.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        View content = content();
        return content instanceof Pullable && ((Pullable) content).canPullUp();
    }

    public void setPullDownEnable(boolean enable) {
        pullDownEnable = enable;
    }

    public void setPullUpEnable(boolean enable) {
        pullUpEnable = enable;
    }

    public void refreshFinish(int result) {
        if (state == REFRESHING || resultShown == HEAD) {
            state = INIT;
            resultShown = HEAD;
            head.setText(result == 0 ? "刷新成功" : "刷新失败");
            removeCallbacks(hideResult);
            postDelayed(hideResult, 800);
            update();
        }
    }

    public void loadmoreFinish(int result) {
        if (state == LOADING || resultShown == FOOT) {
            state = INIT;
            resultShown = FOOT;
            foot.setText(result == 0 ? "加载成功" : "加载失败");
            removeCallbacks(hideResult);
            postDelayed(hideResult, 800);
            update();
        }
    }

    /** Shows the refreshing head and calls the listener's onRefresh. */
    void startRefresh() {
        removeCallbacks(hideResult);
        resultShown = NONE;
        dragging = NONE;
        state = REFRESHING;
        update();
        callRefresh();
    }

    private void startLoad() {
        removeCallbacks(hideResult);
        resultShown = NONE;
        state = LOADING;
        update();
        callLoadMore();
    }

    /** Texts and visibility of the indicators for the present state; lays the children out again. */
    private void update() {
        int threshold = threshold();
        if (dragging == HEAD) {
            head.setText(dragOffset >= threshold ? "释放立即刷新" : "下拉刷新");
        } else if (state == REFRESHING) {
            head.setText("正在刷新...");
        }
        if (dragging == FOOT) {
            foot.setText(-dragOffset >= threshold ? "释放立即加载" : "上拉加载更多");
        } else if (state == LOADING) {
            foot.setText("正在加载...");
        }
        int offset = offset();
        head.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        foot.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
        requestLayout();
    }

    private int threshold() {
        int h = head.getMeasuredHeight();
        return h > 0 ? h : Math.round(60 * getResources().getDisplayMetrics().density);
    }

    /** How far the content is moved: down while the head shows, up (negative) while the foot shows. */
    private int offset() {
        if (dragging != NONE) {
            return dragOffset;
        }
        if (state == REFRESHING || resultShown == HEAD) {
            return threshold();
        }
        if (state == LOADING || resultShown == FOOT) {
            return -threshold();
        }
        return 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int offset = offset();
        int width = right - left;
        int contentBottom = getPaddingTop() + offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == head || child == foot) {
                continue;
            }
            int t = getPaddingTop() + offset;
            child.layout(getPaddingLeft(), t, getPaddingLeft() + child.getMeasuredWidth(), t + child.getMeasuredHeight());
            contentBottom = Math.max(contentBottom, t + child.getMeasuredHeight());
        }
        head.layout(0, getPaddingTop() + offset - head.getMeasuredHeight(), width, getPaddingTop() + offset);
        foot.layout(0, contentBottom, width, contentBottom + foot.getMeasuredHeight());
    }

    /** Starts a drag when the move goes the allowed way by more than the touch slop. */
    private boolean startDrag(float y) {
        if (state != INIT || dragging != NONE) {
            return dragging != NONE;
        }
        float dy = y - downY;
        if (dy > touchSlop && pullDownEnable && canPullDown()) {
            dragging = HEAD;
        } else if (dy < -touchSlop && pullUpEnable && canPullUp()) {
            dragging = FOOT;
        } else {
            return false;
        }
        removeCallbacks(hideResult);
        resultShown = NONE;
        downY = y;
        dragOffset = 0;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = NONE;
                if (resultShown != NONE) {
                    removeCallbacks(hideResult);
                    hideResult.run();
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev.getY());
            default:
                return dragging != NONE;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev.getY())) {
                    // half the finger's way, as a resistance
                    int offset = Math.round((ev.getY() - downY) / 2);
                    dragOffset = dragging == HEAD ? Math.max(0, offset) : Math.min(0, offset);
                    update();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int pulled = dragging;
                boolean far = Math.abs(dragOffset) >= threshold() && ev.getActionMasked() == MotionEvent.ACTION_UP;
                dragging = NONE;
                dragOffset = 0;
                if (pulled == HEAD && far) {
                    startRefresh();
                } else if (pulled == FOOT && far) {
                    startLoad();
                } else {
                    update();
                }
                return true;
            default:
                return true;
        }
    }
}
