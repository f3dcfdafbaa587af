/*
 * Base screen for pages that load data. It inflates a shared frame with a top bar, a waiting
 * animation, an error panel with a retry button and a content area, then starts in the waiting
 * state. Subclasses supply the title, the content layout and the reload action, and call success()
 * or fail() when loading ends to choose which panel is visible.
 */
package com.rennovia.smallrichman.base.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennovia.smallrichman.R;

public abstract class WaitActivity extends AppCompatActivity {
    private LinearLayout waitLayout;
    private LinearLayout errorLayout;
    private FrameLayout contentLayout;

    private ImageView loadingimage;
    private Button loadErrorBtn;
    private TextView errorMessgae;
    protected View waitwaittopbar;

    private AnimationDrawable mAnimationDrawable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_base);
        // Both steps look up views in the frame just set, and they call the abstract setTitle and
        // setContentID during super.onCreate. Any subclass state those methods use must therefore
        // exist before super.onCreate returns.
        initBar();
        initView();
    }

    private void initBar() {
        waitwaittopbar = findViewById(R.id.wait_wait_top_bar);
        waitwaittopbar.findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) waitwaittopbar.findViewById(R.id.tv_top);
        title.setText(setTitle());
    }

    private void initView() {
        loadingimage = (ImageView) findViewById(R.id.loading_image);
        waitLayout = (LinearLayout) findViewById(R.id.wait_layout_wait);
        loadErrorBtn = (Button) findViewById(R.id.load_error_tv);
        errorLayout = (LinearLayout) findViewById(R.id.wait_layout_error);
        contentLayout = (FrameLayout) findViewById(R.id.wait_layout_content);
        errorMessgae = (TextView) findViewById(R.id.wait_base_error_message);
        // The cast expects the loading image to hold an animation drawable. The null checks below
        // cover an image with no drawable.
        mAnimationDrawable = (AnimationDrawable) loadingimage.getDrawable();

        loadErrorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reLoad();
            }
        });

        // With attachToRoot true the subclass layout is added into the content frame, so its views
        // can be found with findViewById afterwards.
        LayoutInflater.from(this).inflate(setContentID(), contentLayout, true);

        showWaitAnimation();
    }

    protected void showWaitAnimation() {
        waitLayout.setVisibility(View.VISIBLE);
        if (mAnimationDrawable != null) {
            mAnimationDrawable.start();
        }
    }

    protected void stopWaitAnimation() {
        waitLayout.setVisibility(View.GONE);
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
    }

    protected void success() {
        stopWaitAnimation();
        contentLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }


    /**
     * The message is set before the error panel is shown. reLoad does not switch panels here, so
     * the subclass decides what is visible during a retry.
     */
    protected void fail(String errorMessage) {
        errorMessgae.setText(errorMessage);
        errorLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        stopWaitAnimation();
    }

    /**
     * 设置标题
     *
     * @return 标题名字符串
     */
    protected abstract String setTitle();

    /**
     * 加载失败后点击重试按钮时重新加载
     */
    protected abstract void reLoad();

    /**
     * 设置内容的layout
     */
    protected abstract int setContentID();

}
