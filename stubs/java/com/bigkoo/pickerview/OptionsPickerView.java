// Replacement of the bigkoo picker library's OptionsPickerView for this build (the library can't be had):
// a dialog at the bottom of the screen with one list, or two lists where the second shows the entries that
// belong to the first list's choice. "确定" closes it and reports the chosen indices; "取消" only closes it.
// Items show String.valueOf(item). Written from the app's calls; subclassed by the app's view.OptionsPickerView.
package com.bigkoo.pickerview;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a dialog pinned to the bottom of the screen, with a cancel/confirm bar above one or two
 * side-by-side single-choice lists. setPicker loads the items and resets both choices to 0.
 * refresh refills the adapters and checks the current indices. Tapping a row in the first list
 * refills the second; with linkage, the second list shows the sublist at option1, and its choice
 * resets when option1 changes. Confirm dismisses the dialog, then reports option1, option2 and
 * always 0 for the third index.
 */
public class OptionsPickerView<T> {
    protected final Context context;
    protected final Dialog dialog;
    private final ListView list1;
    private final ListView list2;
    private ArrayList<T> items1 = new ArrayList<>();
    private ArrayList<ArrayList<T>> items2;
    private boolean linkage;
    private boolean cyclic;
    private int option1;
    private int option2;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
        this.context = context;
        float dp = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(Color.rgb(0xF0, 0xF0, 0xF0));
        TextView cancel = barButton("取消", dp);
        TextView confirm = barButton("确定", dp);
        View gap = new View(context);
        bar.addView(cancel);
        bar.addView(gap, new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(confirm);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout lists = new LinearLayout(context);
        list1 = newList();
        list2 = newList();
        list2.setVisibility(View.GONE);
        lists.addView(list1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        lists.addView(list2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        root.addView(lists, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(220 * dp)));

        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position != option1 && linkage) {
                    option2 = 0;
                }
                option1 = position;
                fillSecond();
            }
        });
        list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                option2 = position;
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onOptionsSelect(option1, option2, 0);
                }
            }
        });

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView barButton(String text, float dp) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(Color.rgb(0x05, 0x7D, 0xFF));
        int pad = Math.round(12 * dp);
        button.setPadding(2 * pad, pad, 2 * pad, pad);
        return button;
    }

    private ListView newList() {
        ListView list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        return list;
    }

    public void setPicker(ArrayList<T> options1Items) {
        setPicker(options1Items, null, false);
    }

    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items, boolean linkage) {
        items1 = options1Items;
        items2 = options2Items;
        this.linkage = linkage;
        option1 = 0;
        option2 = 0;
        list2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        refresh();
    }

    /** Lists don't wrap around; kept for the callers (all pass false). */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setSelectOptions(int option1) {
        this.option1 = option1;
        option2 = 0;
        refresh();
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        refresh();
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /** Fills the lists from the items and marks the current choice. */
    private void refresh() {
        fill(list1, items1, option1);
        fillSecond();
    }

    private void fillSecond() {
        if (items2 != null) {
            int owner = linkage ? option1 : 0;
            fill(list2, owner >= 0 && owner < items2.size() ? items2.get(owner) : null, option2);
        }
    }

    private void fill(ListView list, List<T> items, int selected) {
        List<String> texts = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                texts.add(String.valueOf(item));
            }
        }
        // The library picks by scrolling wheels; this stub uses plain lists, so a choice changes
        // only when a row is tapped, and no choice is made by scrolling.
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, texts));
        if (selected >= 0 && selected < texts.size()) {
            list.setItemChecked(selected, true);
            list.setSelection(selected);
        }
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }
}
