// Plain stand-in of the Umeng share SDK's ShareAction for this build (the SDK and its platforms can't be had):
// open() hands the title, text and link to the system share chooser in place of Umeng's share board.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

public class ShareAction {
    private final Activity activity;
    private String title, text, targetUrl;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        targetUrl = url;
        return this;
    }

    public void open() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + targetUrl);
        activity.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
