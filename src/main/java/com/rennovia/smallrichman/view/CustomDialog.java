/*
 * Builds a prompt from a fixed layout. The Builder collects texts and listeners, and create makes
 * a fresh dialog on each call. It fills the title and message views, then wires or hides the two
 * buttons. A button shows only when its text was set, and tapping it calls its listener with this
 * dialog and the standard positive or negative constant. The buttons never dismiss the dialog
 * themselves.
 */
package com.rennovia.smallrichman.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.rennovia.smallrichman.R;

/**
 * Prompt dialog with an optional title, a message and up to two buttons, built by Builder. The
 * buttons only call their listener; the listener dismisses the dialog when it wants.
 */
public class CustomDialog extends Dialog {

    private CustomDialog(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            // The string is resolved from the context at once. A later call to either positive
            // setter replaces both the text and the listener.
            return setPositiveButton(context.getString(textId), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(textId), listener);
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            TextView tvTitle = (TextView) dialog.findViewById(R.id.custom_dialog_title);
            // The title view's visibility is changed only here, so an empty or null title leaves
            // it as the layout sets it.
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
            }
            ((TextView) dialog.findViewById(R.id.custom_dialog_message)).setText(message);
            bindButton(dialog, R.id.custom_dialog_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, R.id.custom_dialog_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void bindButton(final CustomDialog dialog, int id, String text, final DialogInterface.OnClickListener listener, final int which) {
            Button button = (Button) dialog.findViewById(id);
            // Null text hides the button entirely; an empty string still shows an empty button.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A button without a listener does nothing when tapped, and does not even
                    // close the dialog.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
