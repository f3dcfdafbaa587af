/*
 * A ViewPager that pages through a list of image URLs on a 3-second timer, showing each page's
 * title in a given TextView and highlighting the matching dot view. Callers set the image, title
 * and dot lists, then call startRoll, which installs the adapter on first use and schedules
 * RunnableTask. The task picks the next page and sends a message, whose handler shows that page
 * and calls startRoll again, so the loop keeps itself going. Touching a page pauses the loop until
 * the finger lifts, and detaching from the window removes all pending work.
 */
package com.rennovia.smallrichman.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennovia.smallrichman.R;

import java.util.List;

import org.xutils.x;

/**
 * 自动轮播的广告条。
 * <p>
 * 滑动冲突: 横向滑动广告条时,通过
 * getParent().requestDisallowInterceptTouchEvent(true);
 * 告诉父类不要去拦截事件
 */


public class RollViewPager extends ViewPager {

    public static final String tag = "RollViewPager";
    /**
     * These lists are set by the setters below and read without null checks. All three must be set
     * before startRoll and before any page change.
     */
    private List<View> mDotList;
    private List<String> mImgList;
    private List<String> mTitleList;
    private TextView tv_des;
    private MyPagerAdapter mPagerAdapter;

    public RollViewPager(Context context) {
        super(context);

        setOnPageChangeListener(new OnPageChangeListener() {


            @Override
            public void onPageSelected(int position) {
                // Titles are indexed by page, so the title list must be at least as long as the
                // image list.
                tv_des.setText(mTitleList.get(position));

                //高亮当前页对应的小圆点
                for (int i = 0; i < mDotList.size(); i++) {

                    // Only the dot at position gets the focus background; every other dot is
                    // reset.
                    if(position==i){

                        //选中
                        mDotList.get(position).setBackgroundResource(R.drawable.dot_focus);
                    }else{


                        //非选中

                        mDotList.get(i).setBackgroundResource(R.drawable.dot_normal);

                    }

                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }
    /**
     * Recorded on ACTION_DOWN; ACTION_MOVE measures the drag from here.
     */
    private int downX;
    private int downY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //记录起点
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:

                //来到新的坐标
                int moveX = (int) ev.getX();
                int moveY = (int) ev.getY();
                //获取 二者之间的偏移量
                if (Math.abs(moveX-downX) > Math.abs(moveY-downY)) {//左右
                    int dis = moveX-downX;
                    if(dis>0 &&getCurrentItem()==0){
                        //向右滑动,已是第一页
                        // 让父类拦截
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }else if(dis>0 &&getCurrentItem() !=0){
                        // 不让父类拦截
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }else if(dis<0 &&getCurrentItem() == getAdapter().getCount()-1){
                        // 向左滑动,已是最后一页
                        // 让父类拦截
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }else if(dis<0 &&getCurrentItem() != getAdapter().getCount()-1){
                        // 不让父类拦截
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else {//上下
                    // Mostly vertical drags are always left for the parent to intercept.
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;

        }
        // The event still reaches the pager; the requests above only decide whether the parent may
        // intercept later events.
        return super.dispatchTouchEvent(ev);
    }

    //轮播消息处理
    private Handler mHandler = new Handler() {

        // Shows the page RunnableTask chose, then startRoll schedules the next task 3000 ms later.
        public void handleMessage(android.os.Message msg) {

            //设置ViewPager的当前条目:
            setCurrentItem(curretPosition);
            //让消息得到循环
            startRoll();
        }

        ;
    };

    @Override
    protected void onDetachedFromWindow() {
        //删除消息
        mHandler.removeCallbacksAndMessages(null);
        // A null token matches everything, so this removes both the posted RunnableTask and any
        // queued message. The loop then stops touching the pager once it has left the window.
        super.onDetachedFromWindow();
    }

    //定义当前轮播到的位置
    private int curretPosition = 0;
    private RunnableTask mRunnableTask = new RunnableTask();

    /**
     * 任务,往前滚动
     */
    class RunnableTask implements Runnable {
        @Override
        public void run() {
            // The page after the one shown, which a swipe may have changed. Wraps around. With 3
            // images the sequence is 0, 1, 2, 0. An empty list divides by zero.
            curretPosition = (getCurrentItem() + 1) % (mImgList.size());
            mHandler.sendEmptyMessage(0);

        }
    }


    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImgList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh page view is inflated for each call, and xUtils loads the image for the URL
            // into it.
            View view = View.inflate(getContext(), R.layout.viewpager_item, null);

            ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
            x.image().bind(iv_image, mImgList.get(position));
            container.addView(view);


            // A touch on a page pauses the rotation on DOWN by removing all pending work, and
            // restarts it on UP or CANCEL.
            view.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
							mHandler.removeCallbacksAndMessages(null);
                            break;
                        case MotionEvent.ACTION_CANCEL://取消事件
                            Log.i(tag, "MotionEvent.ACTION_CANCEL................");
                            startRoll();
                            break;
                        case MotionEvent.ACTION_UP:
                            startRoll();
                            break;
                    }
                    // Returning true keeps the following events for this listener, so UP reaches
                    // startRoll.
                    return true;
                }
            });
            // The view itself is the key object, which matches the identity check in
            // isViewFromObject and the cast in destroyItem.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }


    public void setImageList(List<String> imgList) {
        mImgList = imgList;
    }

    public void setTitleList(List<String> titleList, TextView tv_des) {
        // Ignored if either argument is null. Otherwise the first title is shown at once, because
        // onPageSelected only fires on a change; the list must not be empty.
        if (titleList != null && tv_des != null) {
            mTitleList = titleList;
            this.tv_des = tv_des;
            this.tv_des.setText(mTitleList.get(0));
        }
    }

    public void setDotList(List<View> dotList) {
        mDotList = dotList;
    }

    /**
     * The first call sets the adapter and later calls only refresh it. Each call posts
     * RunnableTask to run after 3000 ms.
     */
    public void startRoll() {
        if (mPagerAdapter == null) {
            mPagerAdapter = new MyPagerAdapter();
            this.setAdapter(mPagerAdapter);
        } else {
            mPagerAdapter.notifyDataSetChanged();
        }
        mHandler.postDelayed(mRunnableTask, 3000);
    }
}
/*
   手指轻触屏幕->ACTION_DOWN
   
   手指滑屏幕->ACTION_MOVE
   
   手指离开屏幕->ACTION_UP
   
   系统意外取消->ACTION_CANCEL

   事件分发:把单个事件 派发到最终的执行控件
*/
