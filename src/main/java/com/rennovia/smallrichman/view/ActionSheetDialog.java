/*
 * Builds a full-width dialog anchored at the bottom of the screen from a layout, then appends
 * tappable rows to its item container one at a time. Calls must go in order. builder() comes
 * first, because it creates the dialog and finds the container that setCancelable, addSheetItem
 * and show use. Items come next, then show. Each row remembers its own index, and the cancel row
 * only closes the sheet.
 */
package com.rennovia.smallrichman.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennovia.smallrichman.R;

/**
 * A choice sheet at the bottom of the screen: one row per item and a cancel row. Tapping an item
 * calls its listener with the item's index (from 0) and closes the sheet.
 */
public class ActionSheetDialog {

    public enum SheetItemColor {
        Blue("#037BFF");

        /**
         * Kept as a colour string and parsed by Color.parseColor when each row is made.
         */
        private String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private Context context;
    private Dialog dialog;
    private LinearLayout itemLayout;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        View view = View.inflate(context, R.layout.action_sheet_dialog, null);
        itemLayout = (LinearLayout) view.findViewById(R.id.action_sheet_items);
        view.findViewById(R.id.action_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // The transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // The index is the child count before this row is added, so rows get 0, 1, 2 in the order
        // they are added.
        final int which = itemLayout.getChildCount();
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        item.setTextColor(Color.parseColor(color.color));
        item.setGravity(Gravity.CENTER);
        item.setBackgroundColor(Color.WHITE);
        // 48 dp converted to pixels; at a density of 3.0 that is 144 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                context.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        // Every row after the first gets a 1-pixel gap above it, which separates the rows.
        lp.topMargin = which == 0 ? 0 : 1;
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(which);
                }
                // The sheet closes after the listener runs, whether or not a listener was given.
                dialog.dismiss();
            }
        });
        itemLayout.addView(item, lp);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
