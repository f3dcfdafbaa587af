/*
 * Full-screen overlay that estimates a loan's monthly payment and total interest from an amount
 * typed by the user and a period picked from a list. The host passes the period list through
 * setPeriods and the allowed amount range through setAmount. Until setAmount is called, both
 * bounds stay 0. Recalculation runs on every text change, on the keyboard's done action and after
 * each picker choice. All three use one formula: interest = amount × annual × months, and the
 * monthly figure = (amount + interest) / months. A click on the overlay itself hides the keyboard
 * and the overlay.
 */
package com.rennovia.smallrichman.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.ui.loan.mode.Period;
import com.rennovia.smallrichman.utils.ToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 利息计算器弹窗
 */
public class LoanMathPopWindow extends FrameLayout implements TextWatcher {

    EditText moneyText;
    TextView timeText, monthText, rateText;
    TableRow timeLayout;
    private OptionsPickerView<Period> stringOptionsPickerView;
    private ArrayList<Period> mPeriods = new ArrayList<Period>();
    /**
     * Stays -1 until the picker reports a choice, then indexes mPeriods. A calculation before any
     * choice throws in mPeriods.get, which the catch blocks swallow.
     */
    private int selectId = -1;
    private InputMethodManager imm;
    private String quotaScope = "";
    /**
     * Always prints two decimals, so 1200 shows as "1200.00" and 933.333… as "933.33".
     */
    private DecimalFormat df = new DecimalFormat("0.00");//格式化小数
    /**
     * Both bounds count as in range. Both are 0 until setAmount runs, so only an amount of 0
     * passes then.
     */
    private double maxAmount, minAmount;
    private LayoutInflater mLayoutInflater;
    View mContextView;

    public LoanMathPopWindow(@NonNull Context context) {
        this(context, null);
    }

    public LoanMathPopWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoanMathPopWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registered on the frame itself, so only clicks that no child consumes reach it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // imm is assigned only after initView returns, but this listener cannot fire
                // before construction finishes.
                imm.hideSoftInputFromWindow(moneyText.getWindowToken(), 0);
                setVisibility(GONE);
            }
        });
        setBackgroundColor(getResources().getColor(R.color.pop_default_bg_color));
        mLayoutInflater = LayoutInflater.from(context);
        // With attachToRoot true, the inflated layout becomes a child of this frame, and the frame
        // itself is returned. The lookups in initView therefore search this view's own tree.
        mContextView = mLayoutInflater.inflate(R.layout.pop_loan_math, this, true);
        initView(mContextView);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initView(View mView) {
        moneyText = (EditText) mView.findViewById(R.id.pop_loan_money);
        timeText = (TextView) mView.findViewById(R.id.pop_loan_time);
        timeLayout = (TableRow) mView.findViewById(R.id.pop_loan_time_layout);
        monthText = (TextView) mView.findViewById(R.id.pop_loan_month);
        rateText = (TextView) mView.findViewById(R.id.pop_loan_all_rate);

        //选择周期
        timeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPeriodPicker();
                imm.hideSoftInputFromWindow(moneyText.getWindowToken(), 0);
            }
        });

        //计算 弹起键盘中的软键盘
        moneyText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Return false so the event is not consumed, and the input method still performs
                // its default done handling after the result is shown.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    showResult();
                }
                return false;
            }
        });
        moneyText.addTextChangedListener(this);
    }

    private void showResult() {
        try {
            String str = moneyText.getText().toString();
            String str1 = timeText.getText().toString();
            // The period text must be longer than one character. After a pick it is the period
            // plus a one-character suffix, so even a single-digit period passes.
            if (!str.isEmpty() && str1.length() > 1) {
                double loanMoney = Double.parseDouble(str);
                if (loanMoney < minAmount || loanMoney > maxAmount) {
                    // The result fields are reset to "0" so that no stale figures sit beside an
                    // out-of-range amount.
                    ToastUtils.displayTextShort(getContext(), "\u91d1\u989d\u4e0d\u5728\u8303\u56f4\u5185");
                    monthText.setText("0");
                    rateText.setText("0");
                } else {
                    double loanTime = Double.parseDouble(mPeriods.get(selectId).getPeriod());
                    // Worked example: amount 10000, annual 0.01, period "12". Interest = 10000 ×
                    // 0.01 × 12 = 1200, and monthly = (10000 + 1200) / 12 = 933.33.
                    double total = loanMoney * mPeriods.get(selectId).getAnnual() * loanTime;
                    double month = (loanMoney + total) / loanTime;
                    monthText.setText(df.format(month));
                    rateText.setText(df.format(total));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPeriodPicker() {
        if (mPeriods.size() == 0) {
            ToastUtils.displayTextShort(getContext(), "\u6682\u65e0\u6570\u636e");
        } else {
            // The picker is built once, with the list held at that moment, and is reused on later
            // calls.
            if (stringOptionsPickerView == null) {
                stringOptionsPickerView = new OptionsPickerView<Period>(getContext());
                stringOptionsPickerView.setPicker(mPeriods);
                //设置是否循环滚动
                stringOptionsPickerView.setCyclic(false);
                stringOptionsPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        selectId = options1;
                        // The chosen label is written before recalculating, because showResult
                        // checks this text's length.
                        timeText.setText(mPeriods.get(options1).getPeriod() + "\u6708");
                        showResult();
                    }
                });
            }
            stringOptionsPickerView.show();
        }
    }

    public void setPeriods(ArrayList<Period> periods) {
        // Stores the caller's list reference as it is; the picker and the formula read from it by
        // index.
        this.mPeriods = periods;
    }

    public void setAmount(String quotaScope, double minAmount, double maxAmount) {
        moneyText.setHint(quotaScope);
        this.quotaScope = quotaScope;
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
    }

    public OptionsPickerView<Period> getStringOptionsPickerView() {
        return stringOptionsPickerView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 动态计算
        showResult(s);
    }

    /**
     * Takes the new text from the watcher rather than from the field, and otherwise follows the
     * same checks and formula as showResult().
     */
    private void showResult(CharSequence strs) {
        try {
            String monney = strs.toString();
            String str1 = timeText.getText().toString();
            if (!monney.isEmpty() && str1.length() > 1) {
                double loanMoney = Double.parseDouble(monney);
                if (loanMoney < minAmount || loanMoney > maxAmount) {
                    ToastUtils.displayTextShort(getContext(), "\u91d1\u989d\u4e0d\u5728\u8303\u56f4\u5185");
                    monthText.setText("0");
                    rateText.setText("0");
                } else {
                    double loanTime = Double.parseDouble(mPeriods.get(selectId).getPeriod());
                    double total = loanMoney * mPeriods.get(selectId).getAnnual() * loanTime;
                    double month = (loanMoney + total) / loanTime;
                    monthText.setText(df.format(month));
                    rateText.setText(df.format(total));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void afterTextChanged(Editable s) {

    }
}
