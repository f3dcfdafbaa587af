/*
 * Settings screen with the app version, an update check, feedback, about, dialing the hotline, and
 * a switch that turns push messages on or off. A tap on the version row sends a GET with the
 * installed version code and reads the JSON reply into UpdateInfo. The reply's updateType then
 * shows a toast, posts CODE_UPDATE_DIALOG to mHandler so it shows the upgrade dialog, or starts
 * the download at once. The chosen update info is kept in dataBean, which showUpdateDialog and
 * downloadApk read, so they depend on a successful check having run first. The push switch state
 * is stored under the "IsPush" preference, and the JPush service is resumed or stopped to match
 * it.
 */
package com.rennovia.smallrichman.ui.mine.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.activity.BaseActivity;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.ui.mine.mode.UpdateInfo;
import com.rennovia.smallrichman.utils.AppUtils;
import com.rennovia.smallrichman.utils.BaseTopInit;
import com.rennovia.smallrichman.utils.DownLoadApk;
import com.rennovia.smallrichman.utils.JumpUtils;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.ToastUtils;
import com.rennovia.smallrichman.view.CustomDialog;
import com.rennovia.smallrichman.view.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 更多
 */
@ContentView(R.layout.activity_more)
public class MoreActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Message codes posted to mHandler; handleMessage turns each handled code into the update
     * dialog or a toast.
     */
    protected static final int CODE_UPDATE_DIALOG = 0;
    protected static final int CODE_ENTER_HOME = 1;
    protected static final int CODE_URL_ERROR = 2;
    protected static final int CODE_NET_ERROR = 3;
    protected static final int CODE_JSON_ERROR = 4;
    @ViewInject(R.id.tv_more_version)
    private TextView tv_version;
    @ViewInject(R.id.ll_more_version)
    private LinearLayout llVersion;
    @ViewInject(R.id.ll_more_suggest)
    private LinearLayout llSuggest;
    @ViewInject(R.id.ll_more_aboutus)
    private LinearLayout llAbout;
    @ViewInject(R.id.ll_more_contact)
    private LinearLayout llContact;
    @ViewInject(R.id.swich)
    private SwitchButton swt;
    /**
     * Update info from the latest successful check whose data was not null; showUpdateDialog and
     * downloadApk both read its fields.
     */
    private UpdateInfo.DataBean dataBean;

    @Override
    public void initView() {
        // Every row and the switch report to this activity, and onClick tells the rows apart by
        // view id.
        llContact.setOnClickListener(this);
        llAbout.setOnClickListener(this);
        llSuggest.setOnClickListener(this);
        llVersion.setOnClickListener(this);
        swt.setOnCheckedChangeListener(this);
    }

    @Override
    public void initData() {
        BaseTopInit.initTop(MoreActivity.this, true, "更多");

        String versionName = AppUtils.getVersionName(this);
        // The version name is shown with a "V" prefix, so "1.2.0" displays as "V1.2.0".
        tv_version.setText("V" + versionName);

        //设置开关按钮状态
        InitIsPush();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //检查版本
            case R.id.ll_more_version:
                // With no network the user only gets a toast and no request is sent.
                if (AppUtils.isNetAvailable(this)) {
                    checkVersion();
                } else {
                    ToastUtils.showToastCenter(MoreActivity.this, "网络不给力,请稍后再试");
                }
                break;
            //意见反馈
            case R.id.ll_more_suggest:
                // An access token stored in preferences counts as logged in; the default "" or any
                // empty token sends the user to login instead of feedback.
                if (!TextUtils.isEmpty((String) SPUtils.get(MoreActivity.this, CodeMap.accessToken, ""))) {
                    JumpUtils.jumpActivity(MoreActivity.this, SuggestActivity.class, false);
                } else {
                    JumpUtils.jumpActivity(MoreActivity.this, LoginActivity.class, false);
                }
                break;
            //关于我们
            case R.id.ll_more_aboutus:
                JumpUtils.jumpActivity(MoreActivity.this, AboutUsActivity.class, false);
                break;
            //联系我们
            case R.id.ll_more_contact:
                getPhoneActivity();
                break;
            default:
                break;
        }

    }

    //检查版本的
    private void checkVersion() {
        RequestParams requestParams = new RequestParams(CZApi.VERSION_URL);
        // Both values go in as strings: the installed version code and the current time in
        // milliseconds.
        requestParams.addBodyParameter("versionCode", "" + AppUtils.getVersionCode(MoreActivity.this));
        requestParams.addBodyParameter("versionTime", "" + System.currentTimeMillis());
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(result + "版本更新请求");
                Message msg = Message.obtain();
                Gson gson = new Gson();
                UpdateInfo updateInfo = gson.fromJson(result, UpdateInfo.class);

                // Only retCode 1 is acted on; any other code leaves the screen unchanged with no
                // message.
                if (updateInfo.retCode == 1) {
                    //有新版本时保存新版本信息，按更新类型处理
                    UpdateInfo.DataBean data = updateInfo.data;
                    if (data == null) {
                        ToastUtils.showToastCenter(MoreActivity.this, "已经是最新版本");
                    } else {
                        // Stored before the type check, so the dialog or the download started
                        // below reads this same object.
                        dataBean = data;
                        LogUtils.e(dataBean.downloadUrl);
                        // updateType "1" means already current, "2" asks the user through a
                        // dialog, and "3" downloads without asking; any other value does nothing.
                        if ("1".equals(dataBean.updateType)) {
                            ToastUtils.showToastCenter(MoreActivity.this, "已经是最新版本");
                        } else if ("2".equals(dataBean.updateType)) {
                            msg.what = CODE_UPDATE_DIALOG;
                            // The dialog is shown through mHandler, so it is built in
                            // handleMessage and not inside the HTTP callback.
                            mHandler.sendMessage(msg);
                        } else if ("3".equals(dataBean.updateType)) {
                            //直接下载
                            downloadApk();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any request failure becomes a "network error" toast through the handler.
                mHandler.sendEmptyMessage(CODE_NET_ERROR);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    //按消息码处理
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created while the activity is constructed, so with the no-argument
            // constructor it uses that thread's Looper and handleMessage runs there.
            switch (msg.what) {
                case CODE_UPDATE_DIALOG:
                    showUpdateDialog();
                    break;
                case CODE_NET_ERROR:
                    ToastUtils.showToastCenter(MoreActivity.this, "网络错误");
                    break;
                case CODE_JSON_ERROR:
                    ToastUtils.showToastCenter(MoreActivity.this, "json解析错误");
                    break;
                case CODE_URL_ERROR:
                    ToastUtils.showToastCenter(MoreActivity.this, "url格式有误");
                    break;
                default:
                    break;
            }
        }
    };

    //显示dialog
    protected void showUpdateDialog() {
        // The message text is the update's introduction; "立即更新" starts the download and "以后再说"
        // only closes the dialog.
        CustomDialog.Builder builder = new CustomDialog.Builder(MoreActivity.this);
        builder.setTitle("升级提示");
        builder.setMessage(dataBean.introduction);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadApk();
            }
        });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        CustomDialog customDialog = builder.create();
        customDialog.show();
    }

    //下载安装包
    protected void downloadApk() {
        // The file name is fixed and placed at the external storage root, e.g.
        // "/storage/emulated/0/xcz.apk".
        String sdcardpath = Environment.getExternalStorageDirectory() + "/xcz.apk";
        DownLoadApk.DownLoad(dataBean.downloadUrl, sdcardpath, MoreActivity.this);
    }

    /**
     * Sets the switch from the stored choice, with true when nothing is stored yet, and brings
     * JPush in line with it when the screen opens.
     */
    private void InitIsPush() {
        // 开关状态
        boolean isPush = (Boolean) SPUtils.get(MoreActivity.this, "IsPush", true);
        swt.setChecked(isPush);
        if (isPush) {
            JPushInterface.resumePush(getApplicationContext());
        } else {
            JPushInterface.stopPush(getApplicationContext());
        }
    }

    //拨号
    private void getPhoneActivity() {
        // ACTION_DIAL with a tel: URI opens the dialer with the hotline filled in; the user still
        // has to place the call.
        Uri uri = Uri.parse("tel:" + getResources().getString(R.string.hotline));
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking under "page11"; onResume starts it and onPause ends it, so the two
        // calls stay paired.
        MobclickAgent.onPageStart("page11");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("page11");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The choice is saved first and then applied to JPush; InitIsPush reads the saved value
        // the next time the screen opens.
        if (isChecked) {
            SPUtils.put(MoreActivity.this, "IsPush", true);
            JPushInterface.resumePush(getApplicationContext());
        } else {
            SPUtils.put(MoreActivity.this, "IsPush", false);
            JPushInterface.stopPush(getApplicationContext());
        }
    }
}
