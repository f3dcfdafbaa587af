package com.rennovia.smallrichman.ui.mine.activity;

/**
 * 关于我们：即平台简介页面
 */
public class AboutUsActivity extends PlatformIntrodActivity {
}
