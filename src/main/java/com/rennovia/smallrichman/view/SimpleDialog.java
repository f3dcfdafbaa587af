/*
 * A title-less dialog fragment that back presses and outside touches cannot close. It shows a
 * message with two buttons: the left one dismisses the dialog, and the right one does nothing
 * until the caller gives it a listener through getRightBtn.
 */
package com.rennovia.smallrichman.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.rennovia.smallrichman.R;

public class SimpleDialog extends DialogFragment {

    TextView mTextView;
    Button mLeftButton;
    Button mRightBtn;
    View mView;

    /**
     * Read once in initView, so setMessage must be called before the view is created; later calls
     * don't change the text on screen.
     */
    String message = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window background is made transparent so that only the inflated layout draws.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        mView = inflater.inflate(R.layout.dialog_simple, container);
        initView(mView);
        return mView;
    }

    private void initView(View view) {
        mTextView = (TextView) view.findViewById(R.id.dialog_simple_id);
        mRightBtn = (Button) view.findViewById(R.id.dialog_simple_right_btn);

        mLeftButton = (Button) view.findViewById(R.id.dialog_simple_left_btn);
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mTextView.setText(message);

    }


    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Null until onCreateView has run, so fetch it only after the dialog's view exists.
     */
    public Button getRightBtn() {
        return mRightBtn;
    }

    public Button getLeftButton() {
        return mLeftButton;
    }
}
