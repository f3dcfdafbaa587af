/*
 * Shows the signed-in user's messages from a local database cache and keeps that cache in step
 * with the server. initData shows the cached rows for the stored uid and asks the server for
 * messages, sending the first cached row's messageId, or an empty id on first load.
 * Pull-to-refresh repeats the request and saves only rows not already cached. Deleting a swiped
 * row, clearing all and marking a row read on tap each call the server first, and they change the
 * database and the list only when retCode is 1. messageBeans, the adapter's source, is reassigned
 * from the database after each load, and an adapter observer enables the clear button only while
 * it has rows.
 */
package com.rennovia.smallrichman.ui.index.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rennovia.smallrichman.MainActivity;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.db.Message;
import com.rennovia.smallrichman.db.MessageDao;
import com.rennovia.smallrichman.http.HttpUtils;
import com.rennovia.smallrichman.http.MyCallBack;
import com.rennovia.smallrichman.ui.index.mode.MessageBean;
import com.rennovia.smallrichman.utils.BaseTopInit;
import com.rennovia.smallrichman.utils.DateUtils;
import com.rennovia.smallrichman.utils.JumpUtils;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.ToastUtils;
import com.rennovia.smallrichman.view.pulltorefreshswipemenulistview.PullToRefreshSwipeMenuListView;
import com.rennovia.smallrichman.view.pulltorefreshswipemenulistview.pulltorefresh.interfaces.IXListViewListener;
import com.rennovia.smallrichman.view.pulltorefreshswipemenulistview.swipemenu.bean.SwipeMenu;
import com.rennovia.smallrichman.view.pulltorefreshswipemenulistview.swipemenu.bean.SwipeMenuItem;
import com.rennovia.smallrichman.view.pulltorefreshswipemenulistview.swipemenu.interfaces.OnMenuItemClickListener;
import com.rennovia.smallrichman.view.pulltorefreshswipemenulistview.swipemenu.interfaces.OnSwipeListener;
import com.rennovia.smallrichman.view.pulltorefreshswipemenulistview.swipemenu.interfaces.SwipeMenuCreator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息
 */
public class MsgActivity extends AppCompatActivity implements View.OnClickListener, IXListViewListener {


    /**
     * Last list read from MessageDao for uid. refresh checks new server rows against it with
     * List.contains, so duplicate detection depends on Message.equals.
     */
    List<Message> mdataBaseMessageList;
    private PullToRefreshSwipeMenuListView listView;
    private TextView tvclear;
    /**
     * Rows the adapter draws; after every database read it is assigned the same list object as
     * mdataBaseMessageList.
     */
    private List<Message> messageBeans;
    private MyAdapter myAdapter;
    /**
     * Read from SPUtils in initData. Every MessageDao.getPersonData call filters by it, including
     * the one in onPause.
     */
    private String uid;
    /**
     * Created in initView on the UI thread; refresh uses it to end the pull-to-refresh animation
     * 1000 ms after a successful reload.
     */
    Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        BaseTopInit.initTop(this, true, "消息");
        // Starts empty rather than null so the adapter's checks and the observer's size() calls
        // have a list before any data arrives.
        messageBeans = new ArrayList<>();
        // Order matters: initView finds listView and the clear button that initSwipe uses, and
        // initData creates myAdapter, which initListener registers its observer on. Calling
        // initListener earlier would hit a null adapter.
        initView();
        initSwipe();
        initData();
        initListener();
    }

    private void initSwipe() {
        //创建监听者
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Each row's swipe menu gets a single red delete item, 90 dp wide, with white
                // size-18 text.
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                        0x25)));
                openItem.setWidth(dp2px(90));
                openItem.setTitle("删除");
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }
        };
        //设置监听者
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The menu position is used directly as an index into messageBeans, unlike the tap
                // handler below, which subtracts one.
                if (messageBeans != null && messageBeans.size() != 0) {
                    //当数据存在的时候才可以进行点击操作
                    Message message = messageBeans.get(position);//获得每个item的消息

                    // The one message is wrapped in a list because deletMessageItem sends a
                    // comma-joined id string for any number of messages.
                    List<Message> messages = new ArrayList<>();
                    messages.add(message);
                    switch (index) {
                        case 0:
                            LogUtils.e("点击0");
                            deletMessageItem(messages);
                            break;
                        case 1:
                            LogUtils.e("点击1");
                            deletMessageItem(messages);
                            break;
                    }
                }
            }
        });
        listView.setOnSwipeListener(new OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                //开始
            }

            @Override
            public void onSwipeEnd(int position) {
                //结束
            }
        });
        //设置点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tap positions run one above the messageBeans index here, so position 1 opens the
                // first message.
                if (messageBeans != null && messageBeans.size() != 0) {
                    //当数据存在的时候才可以进行点击操作
                    Message message = messageBeans.get(position - 1);//获得每个item的消息
                    // The read request runs in the background while the detail screen opens at
                    // once with the id under "msgId". The unread dot clears only when the server
                    // answers with retCode 1.
                    readMessageItem(message);
                    JumpUtils.jumpActivity(MsgActivity.this, MsgInfoActivity.class, "msgId", messageBeans.get(position - 1).messageId, false);
                }
            }
        });
    }

    private void initListener() {
        // The observer runs on every notifyDataSetChanged or notifyDataSetInvalidated. Each
        // reload, delete or read therefore keeps the clear button enabled only while messageBeans
        // has rows.
        myAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                LogUtils.e("数据更新  观察者");
                if (messageBeans.size() == 0) {
                    tvclear.setEnabled(false);
                } else {
                    tvclear.setOnClickListener(MsgActivity.this);
                    tvclear.setEnabled(true);
                }
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                if (messageBeans.size() == 0) {
                    tvclear.setEnabled(false);
                } else {
                    tvclear.setOnClickListener(MsgActivity.this);
                    tvclear.setEnabled(true);
                }
                LogUtils.e("界面重绘 观察者");
            }
        });
    }

    private void initData() {
        // uid defaults to an empty string when none is stored.
        uid = (String) SPUtils.get(MsgActivity.this, "uid", "");
        myAdapter = new MyAdapter();
        /**数据库操作**/
        mdataBaseMessageList = MessageDao.getPersonData(uid);
        //判断数据库是否为空
        if (mdataBaseMessageList == null || mdataBaseMessageList.size() == 0) {
            // With no cached rows the adapter stays detached until the callback in getMessageList
            // attaches it, and an empty messageId is sent.
            LogUtils.e("数据库存在或者为空");
            getMessageList("");//请求数据
        } else {
            LogUtils.e("数据库存在且不为空");
            LogUtils.e(mdataBaseMessageList.size() + "数据库记录条数");
            // With cached rows the adapter is attached now, and the first cached row's messageId
            // is sent so getMessageList takes its notify-only path.
            messageBeans = mdataBaseMessageList;
            listView.setAdapter(myAdapter);
            getMessageList(mdataBaseMessageList.get(0).messageId);//请求数据
        }
        /**数据库操作**/
    }


    //初始化控件
    private void initView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.listView);
        tvclear = (TextView) findViewById(R.id.tv_right);
        // tv_right is the top bar's right-hand text view, reused here as the clear button; it
        // starts disabled until the observer sees rows.
        tvclear.setVisibility(View.VISIBLE);

        mHandler = new Handler();

        if (tvclear != null) {
            tvclear.setEnabled(false);
        }
        if (tvclear != null) {
            tvclear.setText("清空");
            tvclear.setOnClickListener(this);
        }
        // This activity is the list's listener, so pulls reach onRefresh and onLoadMore.
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
    }

    //点击事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the clear button is routed here; it opens the confirm dialog.
            case R.id.tv_right:
                //初始化对话框
                clearDialog();
                break;
        }
    }

    /**
     * On confirm, every row in messageBeans is sent for deletion and "newmsg" is set to false at
     * once, without waiting for the delete reply. Cancel only dismisses the dialog.
     */
    protected void clearDialog() {
        //弹出dialog
        //初始化对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 设置对话框消息
        builder.setMessage("你确定要清空吗？");
        // 添加选择按钮并注册监听
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //清空消息
                deletMessageItem(messageBeans);
                //存储是否有新消息
                SPUtils.put(MsgActivity.this, "newmsg", false);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 隐藏对话框--取消
                dialog.dismiss();
            }
        });
        // 创建对话框
        AlertDialog dialog = builder.create();
        // 显示对话框
        dialog.show();
    }

    /**
     * Converts dp to pixels with the screen density and truncates the result; at density 2.0, 90
     * dp gives 180 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * 刷新操作
     */
    private void refresh() {
        // The stored token goes with every request here; an empty string is sent when none is
        // stored.
        String accessToken = (String) SPUtils.get(MsgActivity.this, CodeMap.accessToken, "");
        HashMap<String, String> params = new HashMap<>();
        params.put(CodeMap.accessToken, accessToken);//Token值存放

        // The first row's messageId is sent only when rows exist. With an empty list the parameter
        // is left out, whereas getMessageList sends it even when it is empty.
        if (messageBeans != null && messageBeans.size() != 0) {
            params.put("messageId", messageBeans.get(0).messageId);
        }

        HttpUtils.Get(CZApi.MSG_LIST, params, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtils.e("请求结果：" + result);
                Gson gson = new Gson();
                final MessageBean messageBean = gson.fromJson(result, MessageBean.class);
                if (messageBean.retCode == 1) {
                    final List<Message> dataList = messageBean.data;

                    // Each returned message is saved unless the last database read already
                    // contains it; when that read returned null, all of them are saved.
                    for (Message msg : dataList) {
                        if (mdataBaseMessageList != null) {
                            if (!mdataBaseMessageList.contains(msg)) {
                                //如果数据库的集合中不包含这条数据，就添加
                                MessageDao.savaData(msg);
                            }
                        } else {
                            //数据库为空，添加适配器出现
                            MessageDao.savaData(msg);
                        }

                    }
                    // The list is rebuilt from the database rather than merged, so its order and
                    // contents are whatever getPersonData returns for uid.
                    mdataBaseMessageList = MessageDao.getPersonData(uid);
                    messageBeans = mdataBaseMessageList;
                    LogUtils.e("刷新通知更新");
                    // Notifying also runs the observer, which re-enables the clear button once
                    // rows exist.
                    myAdapter.notifyDataSetChanged();
                    // On success the refresh indicator stays for one more second; on a non-1
                    // retCode it stops at once, after the toast.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.stopRefresh();
                        }
                    }, 1000);
                } else {
                    //提示返回的错误
                    ToastUtils.showToastCenter(MsgActivity.this, messageBean.retMsg);
                    listView.stopRefresh();
                }
            }
        });
    }

    /**
     * 加载操作(本方法不需要)
     */
    @Override
    public void onLoadMore() {
        loadMore();
    }

    private void loadMore() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back always lands on MainActivity: the default finish runs, then MainActivity is started
        // explicitly.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计（必须放在onResume()和onPause）
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.e("onPause");
        //存储是否有新消息
        List<Message> personData = MessageDao.getPersonData(uid);
        // The "newmsg" flag is recomputed from the database: true if any row has status 1, false
        // otherwise. The loop writes false for each leading read row and stops at the first unread
        // one, so statuses 2, 2, 1 write false, false, then true.
        if (personData != null && personData.size() > 0) {
            for (int i = 0; i < personData.size(); i++) {
                if (personData.get(i).status == 1) {
                    // 有新消息需要读的
                    SPUtils.put(MsgActivity.this, "newmsg", true);
                    break;
                } else {
                    SPUtils.put(MsgActivity.this, "newmsg", false);
                }
            }
        } else {
            //如果数据库为空
            SPUtils.put(MsgActivity.this, "newmsg", false);

        }

        //友盟统计（必须放在onResume()和onPause）
        MobclickAgent.onPause(this);
    }

    /**
     * 读取消息列表
     */
    public void getMessageList(final String messageId) {

        String accessToken = (String) SPUtils.get(MsgActivity.this, CodeMap.accessToken, "");
        HashMap<String, String> params = new HashMap<>();
        params.put(CodeMap.accessToken, accessToken);//Token值存放
        // messageId is sent even when empty, as on the first-load path.
        params.put("messageId", messageId);

        HttpUtils.Get(CZApi.MSG_LIST, params, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtils.e(result);
                Gson gson = new Gson();
                MessageBean messageBean = gson.fromJson(result, MessageBean.class);
                final List<Message> dataList = messageBean.data;
                // On retCode 1 every returned message is saved with no duplicate check. Any other
                // code shows retMsg, and the list shows what is stored.
                if (messageBean.retCode == 1) {
                    for (Message msg : dataList) {
                        MessageDao.savaData(msg);
                    }
                } else {
                    ToastUtils.showToastCenter(MsgActivity.this, messageBean.retMsg);
                }
                mdataBaseMessageList = MessageDao.getPersonData(uid);
                messageBeans = mdataBaseMessageList;

                // With a non-empty messageId the adapter is already attached, so notify it. The
                // first-load path never attached it, so attach it here and notify its observer.
                if (!TextUtils.isEmpty(messageId) && mdataBaseMessageList != null) {
                    //刷新数据
                    myAdapter.notifyDataSetChanged();
                } else {
                    //第一次读取添加适配器
                    listView.setAdapter(myAdapter);
                    myAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    //删除列表
    public void deletMessageItem(final List<Message> message) {
        String accessToken = (String) SPUtils.get(MsgActivity.this, CodeMap.accessToken, "");
        HashMap<String, String> params = new HashMap<>();
        params.put(CodeMap.accessToken, accessToken);//Token值存放
        //遍历id  uuid1,uuid2,uuid3,uuid
        String messageIds = "";
        // Ids are joined with commas and no trailing comma: ids a, b, c give "a,b,c", and an empty
        // list gives an empty string.
        for (int i = 0; i < message.size(); i++) {
            if (i == 0) {
                messageIds = message.get(i).messageId;
            } else {
                messageIds = messageIds + "," + message.get(i).messageId;
            }
        }
        LogUtils.e("消息id" + messageIds);
        params.put("messageId", messageIds);
        HttpUtils.Get(CZApi.MSG_DELETE, params, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int retCode = jsonObject.getInt("retCode");
                    // Only on retCode 1 are the rows removed from the database and from both
                    // lists. Any other code shows retMsg and leaves everything in place.
                    if (retCode == 1) {
                        LogUtils.e("删除");

                        //删除数据库和界面 更新
                        for (final Message msg : message) {
                            LogUtils.e("数据库删除");
                            MessageDao.deletDataItem(msg);
                        }

                        messageBeans.removeAll(message);
                        mdataBaseMessageList.removeAll(message);

                        // Tell local receivers of "android_msg_poit" whether an unread message remains.
                        boolean unread = false;
                        for (Message left : messageBeans) {
                            unread |= left.status == 1;
                        }
                        Intent intent = new Intent("android_msg_poit");
                        intent.putExtra("new_msg", unread ? "new_msg" : "no_new_msg");
                        LocalBroadcastManager.getInstance(MsgActivity.this).sendBroadcast(intent);
                        // The notify lets the observer disable the clear button when no rows
                        // remain, and it makes the adapter show its empty placeholder.
                        myAdapter.notifyDataSetChanged();

                    } else {
                        ToastUtils.showToastCenter(MsgActivity.this, jsonObject.getString("retMsg"));
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON or lacks retCode is logged and changes
                    // nothing.
                    e.printStackTrace();
                }
            }
        });
    }

    //更新条目已读状态
    public void readMessageItem(final Message message) {
        String accessToken = (String) SPUtils.get(MsgActivity.this, CodeMap.accessToken, "");
        HashMap<String, String> params = new HashMap<>();
        params.put(CodeMap.accessToken, accessToken);//Token值存放
        params.put("messageId", message.messageId);
        HttpUtils.Get(CZApi.MSG_READ, params, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int retCode = jsonObject.getInt("retCode");
                    if (retCode == 1) {
                        // The Message is the same object held in messageBeans, so setting status 2
                        // and notifying hides its unread dot without a reload. A non-1 retCode is
                        // ignored.
                        message.status = 2;
                        //数据库更新
                        MessageDao.update(message);
                        LogUtils.e("已读");
                        myAdapter.notifyDataSetChanged();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated message row.
     */
    static class ViewHolder {
        TextView tv_name;
        TextView tv_msg_time;
        ImageView iv_msg_point;
        RelativeLayout rl_msg_content;

        public ViewHolder(View convertView) {
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            tv_msg_time = (TextView) convertView.findViewById(R.id.tv_msg_time);
            iv_msg_point = (ImageView) convertView.findViewById(R.id.iv_msg_point);
            rl_msg_content = (RelativeLayout) convertView.findViewById(R.id.rl_msg_content);
        }

        /**
         * The holder lives in the view's tag: a recycled view returns its existing holder, and a
         * fresh view gets a new holder stored on it.
         */
        public static ViewHolder getHolder(View convertView) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            return holder;
        }
    }

    /**
     * Draws messageBeans with two row types: a placeholder when the list is null or empty, and
     * message rows otherwise.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null or empty list still reports one row so that the placeholder shows; two
            // messages report 2.
            if (messageBeans != null && messageBeans.size() != 0) {
                return messageBeans.size();
            } else {
                return 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Two types let the list keep placeholder views and message views apart when
            // recycling.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends only on whether rows exist, so every position gets the same type: 0
            // for the placeholder, 1 for messages.
            if (messageBeans != null && messageBeans.size() != 0) {
                return 1;

            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return messageBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            LayoutInflater from = LayoutInflater.from(MsgActivity.this);

            if (getItemViewType(position) == 0) {
                // The placeholder is inflated fresh on every call and ignores convertView, and it
                // sets the list's noScroll flag; message rows clear that flag.
                view = View.inflate(getApplicationContext(), R.layout.msg_empty_item, null);
                listView.noScroll = true;
            } else {
                listView.noScroll = false;
                // Message rows reuse convertView when one is given; otherwise a row is inflated
                // against parent without being attached.
                if (convertView == null) {
                    convertView = from.inflate(R.layout.msg_content, parent, false);
                }
                //getHolder
                final ViewHolder holder = ViewHolder.getHolder(convertView);
                //参数初始化
                String msg = messageBeans.get(position).title;
                String time = messageBeans.get(position).createTime;
                String timeStr = DateUtils.dateFormat3(time);
                int status = messageBeans.get(position).status;

                holder.tv_name.setText(msg);
                holder.tv_msg_time.setText(timeStr);

                // Status 1 shows the unread dot and status 2 hides it with INVISIBLE, which keeps
                // the row layout. Any other status leaves the dot as the recycled view last had
                // it.
                if (status == 1) {
                    //未读显示
                    holder.iv_msg_point.setVisibility(View.VISIBLE);
                } else if (status == 2) {
                    //已经读过
                    holder.iv_msg_point.setVisibility(View.INVISIBLE);
                }
                view = convertView;
            }
            return view;
        }
    }
}
