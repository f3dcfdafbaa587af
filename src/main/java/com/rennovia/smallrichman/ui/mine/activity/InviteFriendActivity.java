/*
 * Shows an invite link and shares it. The text view starts with the default URL, and the config
 * reply may replace both the shown text and shareUrl, so a share tapped before the reply arrives
 * uses the default. The request's Cancelable is cancelled in onDestroy.
 */
package com.rennovia.smallrichman.ui.mine.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.ui.carInsurance.mode.ConfigBean;
import com.rennovia.smallrichman.ui.mine.mode.Defaultcontent;
import com.rennovia.smallrichman.utils.AppConfigManager;
import com.rennovia.smallrichman.utils.BaseTopInit;
import com.umeng.socialize.ShareAction;

import org.xutils.common.Callback;

/**
 * 邀请好友：显示配置里的下载链接 appShareUrl（没有时用 Defaultcontent.url），并通过友盟分享发出去
 */
public class InviteFriendActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvinviteurl;
    private Button btinviteshare;
    private String shareUrl = Defaultcontent.url;
    private Callback.Cancelable mCancelable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        BaseTopInit.initTop(this, true, "邀请好友");
        tvinviteurl = (TextView) findViewById(R.id.tv_invite_url);
        btinviteshare = (Button) findViewById(R.id.bt_invite_share);
        btinviteshare.setOnClickListener(this);
        tvinviteurl.setText(shareUrl);
        mCancelable = AppConfigManager.getInstance().getConfigMessage(this, new AppConfigManager.AppConfigListener() {
            @Override
            public void onResult(ConfigBean.DataBean data) {
                // Only a non-empty appShareUrl replaces the default; an empty one keeps
                // Defaultcontent.url both on screen and in shares.
                if (!TextUtils.isEmpty(data.appShareUrl)) {
                    shareUrl = data.appShareUrl;
                    tvinviteurl.setText(shareUrl);
                }
            }

            // On failure the default URL stays in place, and nothing is shown to the user.
            @Override
            public void onError() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_invite_share:
                // Title and text are fixed defaults; only the target URL follows the config.
                new ShareAction(this).withTitle(Defaultcontent.title).withText(Defaultcontent.text)
                        .withTargetUrl(shareUrl).open();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCancelable != null) {
            mCancelable.cancel();
        }
    }
}
