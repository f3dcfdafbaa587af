/*
 * Robolectric tests of the user's loans: the list tabs, loan detail, repayment plan and its
 * paging, routing of the repay button by card status, the credit-card and bank-card checks,
 * repayment confirmation, and repayment records. freshUser creates a new logged-in account with
 * four loans through LoanApi and returns the User whose maps the tests then change and inspect.
 * Many tests reroute an endpoint with serve and restore the saved handler in finally, because the
 * backend is shared by later tests. Static fields such as MobileSecurePayer.answer are reset after
 * use for the same reason.
 */
package com.rennovia.smallrichman.loan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.jingchen.pulltorefresh.CustomRefreshLayout;
import com.rennovia.smallrichman.MainActivity;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.TestSupport;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.ThirdParty.lianLianPay.MobileSecurePayer;
import com.rennovia.smallrichman.ThirdParty.lianLianPay.PaySuccessActivity;
import com.rennovia.smallrichman.host.backend.Backend;
import com.rennovia.smallrichman.host.backend.LoanApi;
import com.rennovia.smallrichman.host.backend.User;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.ui.mine.activity.*;
import com.rennovia.smallrichman.ui.mine.fragment.MyloanCurrentFragment;
import com.rennovia.smallrichman.utils.MainFragmentFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static com.rennovia.smallrichman.TestSupport.idleUntil;
import static com.rennovia.smallrichman.TestSupport.nextStarted;
import static com.rennovia.smallrichman.TestSupport.toastShown;
import static com.rennovia.smallrichman.loan.Loans.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7, jobs 4-8: my loans, loan detail, repayment plan, card checks, repayment, repayment records. */
@RunWith(RobolectricTestRunner.class)
public class MyLoanTest {
    /**
     * Runs once, so the backend is up before any account is created.
     */
    @BeforeClass
    public static void startBackend() {
        TestSupport.backend();
    }

    /** A new logged-in account with loans A1 car (plate, 24 periods, 13 paid), A2 car without plate, A3 credit,
     *  A4 car repaid. */
    @SuppressWarnings("unchecked")
    private static User freshUser() {
        User u = newUser();
        u.realName = "张伟";
        // The %d and %s slots take one row of the loans table in order. Bare words such as 车贷
        // parse because Gson reads JSON leniently.
        String f = "{loanId:A%d,type:'%s',typeText:%s,productName:%s,plateNo:'%s',amount:%d,period:%d,rate:0.005,"
                + "repaymentTypeText:按月等额还款,debitDaysAgo:%d,status:%d,creditCardNo:'6225880212345678'}";
        // Status 1 puts a loan in the current tab and status 2 in the history tab, hence three
        // current loans and one in history. A1 is 120000 over 24 periods and A4 is 50000 over 12.
        Object[][] loans = {{1, "1", "车贷", "新车贷", "沪B54321", 120000, 24, 400, 1},
                {2, "1", "车贷", "新车贷", "", 60000, 12, 40, 1}, {3, "3", "信用贷", "车主信用贷", "", 30000, 12, 75, 1},
                {4, "1", "车贷", "新车贷", "沪B54321", 50000, 12, 760, 2}};
        for (Object[] l : loans) {
            LoanApi.addLoan(u, Backend.GSON.fromJson(String.format(f, l), Map.class));
        }
        // Logs in last, so the four loans exist before any screen loads.
        TestSupport.login(u.phone, "123456a");
        return u;
    }

    private static Map<String, Object> loanOf(User u, String id) {
        for (Map<String, Object> l : u.list("loans")) {
            if (id.equals(l.get("loanId"))) return l;
        }
        // Fails with the id as message when the account has no such loan.
        throw new AssertionError(id);
    }

    /** Opens row i of a loan list; returns the detail's rows as "label value;" and the detail. */
    private static MyLoanDetailActivity detail(Activity my, ListView list, int i, String rowsStart) {
        list.performItemClick(null, i, 0);
        MyLoanDetailActivity d = start(MyLoanDetailActivity.class, nextStarted(my));
        ListView lv = (ListView) d.findViewById(R.id.lv_myloandetail);
        assertTrue(idleUntil(() -> lv.getAdapter() != null, 5000));
        StringBuilder s = new StringBuilder();
        // Binds each adapter row into a new view and joins its label and value, giving "label
        // value;" per row.
        for (int k = 0; k < lv.getAdapter().getCount(); k++) {
            s.append(texts(lv.getAdapter().getView(k, null, lv), R.id.tv_mldi_left, R.id.tv_mldi_right)).append(';');
        }
        // The whole rows text is the failure message, so a mismatch shows what was actually
        // rendered.
        assertTrue(s.toString(), s.toString().startsWith(rowsStart));
        return d;
    }

    /** Taps row i of the detail; returns the pay plan's intent. */
    private static Intent planRow(MyLoanDetailActivity d, int i) {
        ((ListView) d.findViewById(R.id.lv_myloandetail)).performItemClick(null, i, i);
        Intent plan = nextStarted(d);
        assertEquals(PayPlanActivity.class.getName(), plan.getComponent().getClassName());
        return plan;
    }

    /** Job 4: mine tab → my loans (current and history tabs) → a loan's rows → its pay plan. */
    @Test
    public void myLoansTabsDetailsAndPayPlanRow() {
        freshUser();
        MainActivity main = freshMain();
        main.findViewById(R.id.btn_main_mine).performClick();
        assertTrue(idleUntil(() -> MainFragmentFactory.createFragment(4).getView() != null, 3000));
        MainFragmentFactory.createFragment(4).getView().findViewById(R.id.ll_home_main_mine_load).performClick();
        MyLoanActivity my = start(MyLoanActivity.class, nextStarted(main));
        assertTrue(idleUntil(() -> my.getSupportFragmentManager().getFragments().size() == 2, 3000));
        ListView[] tabs = new ListView[2];
        for (Fragment fr : my.getSupportFragmentManager().getFragments()) {
            // The fragments' order is not relied on; the current tab is told apart by its class.
            tabs[fr instanceof MyloanCurrentFragment ? 0 : 1] =
                    (ListView) ((CustomRefreshLayout) fr.getView().findViewById(R.id.refresh_view)).getPullableView();
        }
        ListView cur = tabs[0], his = tabs[1];
        assertTrue(idleUntil(() -> cur.getAdapter().getCount() == 3 && his.getAdapter().getCount() == 1, 5000));
        // Amounts are grouped with commas and the term is shown in months.
        assertEquals("车贷 120,000.00 24个月", texts(cur.getAdapter().getView(0, null, cur),
                R.id.tv_myloan_item_production1, R.id.tv_myloan_item_money1, R.id.tv_myloan_item_time1));

        // The plate shows with a space inserted after its second character. 24 periods with 13
        // paid leaves 11.
        MyLoanDetailActivity d = detail(my, cur, 0, "贷款类型 车贷;车牌号 沪B 54321;贷款金额(元) 120,000.00;贷款期限 24个月;"
                + "还款方式 按月等额还款;剩余期数 11;");
        Intent plan = planRow(d, 10);
        // The plan intent carries the loan id and its status as strings.
        assertEquals("A1 1", plan.getStringExtra("loanId") + " " + plan.getStringExtra("LoanStatus"));
        // a car loan without plate: the labels stay beside their values, the last row still opens the plan
        d = detail(my, cur, 1, "贷款类型 车贷;贷款金额(元) 60,000.00;贷款期限 12个月;还款方式 按月等额还款;剩余期数 11;");
        assertEquals("A2", planRow(d, 9).getStringExtra("loanId"));
        // The credit loan shows the product name instead of a type; the date's value is left
        // unchecked.
        detail(my, cur, 2, "贷款产品 车主信用贷;贷款金额(元) 30,000.00;贷款期限 12个月;还款方式 按月等额还款;借款日期 ");
        d = detail(my, his, 0, "贷款类型 车贷;车牌号 沪B 54321;贷款金额(元) 50,000.00;");
        // The repaid loan from history passes status 2 to its plan.
        assertEquals("2", planRow(d, 10).getStringExtra("LoanStatus"));
    }

    /** Opens my loans; fills tabs with the pull layouts of the current and the history tab. */
    private static MyLoanActivity myLoans(CustomRefreshLayout[] tabs) {
        MyLoanActivity my = start(MyLoanActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyLoanActivity.class));
        assertTrue(idleUntil(() -> my.getSupportFragmentManager().getFragments().size() == 2, 3000));
        for (Fragment fr : my.getSupportFragmentManager().getFragments()) {
            // Keeps the pull layouts themselves, since the tests refresh them and read their
            // parents' views.
            tabs[fr instanceof MyloanCurrentFragment ? 0 : 1] = (CustomRefreshLayout) fr.getView().findViewById(R.id.refresh_view);
        }
        return my;
    }

    private static void pullEnds(CustomRefreshLayout tab) {
        tab.autoRefresh();
        // A refresh has ended once the refreshing text is no longer shown anywhere in the layout.
        assertTrue(idleUntil(() -> !TestSupport.showsText(tab, "正在刷新..."), 5000));
    }

    /** My loans asking for login: each tab leaves its spinner for the error view (with retry); a pull that fails
     *  or meets an expired login ends; a loan detail whose reply lacks a field says so. */
    @Test
    public void myLoansLoginFailedPullsAndBrokenDetail() {
        freshUser();
        // Both tabs are loaded with a reply that asks for login; the original handler is kept for
        // restoring.
        Backend.Handler list = serve(CZApi.LOAN_LIST, r -> Backend.NEED_LOGIN);
        // Reads the current detail handler so the wrapper below can call it.
        Backend.Handler detail = serve(CZApi.LOAN_DETAIL, null);
        CustomRefreshLayout[] tabs = new CustomRefreshLayout[2];
        try {
            myLoans(tabs);
            for (CustomRefreshLayout tab : tabs) {
                // The error view sits in the tab's parent layout, beside the pull layout.
                View error = ((View) tab.getParent()).findViewById(R.id.base_error_view);
                assertTrue(idleUntil(() -> error.getVisibility() == View.VISIBLE, 5000));
            }
            // Restores the list handler and opens a new screen so both tabs load normally.
            serve(CZApi.LOAN_LIST, list);
            MyLoanActivity my = myLoans(tabs);
            ListView cur = (ListView) tabs[0].getPullableView();
            assertTrue(idleUntil(() -> cur.getAdapter().getCount() == 3, 5000));
            // From here, failures and login requests during a pull must still end the refresh.
            serve(CZApi.LOAN_LIST, r -> {
                throw new IllegalStateException("down");
            });
            pullEnds(tabs[0]);
            pullEnds(tabs[1]);
            serve(CZApi.LOAN_LIST, r -> Backend.NEED_LOGIN);
            pullEnds(tabs[1]);

            // Passes the real reply through, minus the overdue field, so parsing meets an
            // incomplete answer.
            serve(CZApi.LOAN_DETAIL, r -> {
                Map<?, ?> reply = (Map<?, ?>) detail.handle(r);
                ((Map<?, ?>) reply.get("data")).remove("overdue");
                return reply;
            });
            cur.performItemClick(null, 0, 0);
            MyLoanDetailActivity d = start(MyLoanDetailActivity.class, nextStarted(my));
            assertTrue(toastShown("数据解析错误"));
            // On the parse error, no adapter is set and only the toast appears.
            assertNull(((ListView) d.findViewById(R.id.lv_myloandetail)).getAdapter());
        } finally {
            serve(CZApi.LOAN_LIST, list);
            serve(CZApi.LOAN_DETAIL, detail);
        }
    }

    private static ListView planList(PayPlanActivity a) {
        return (ListView) ((CustomRefreshLayout) a.findViewById(R.id.refresh_view)).getPullableView();
    }

    /**
     * Joins one plan row's period, amount and status.
     */
    private static String planRow(ListView list, int i) {
        return texts(list.getAdapter().getView(i, null, list), R.id.tv_payplan_period, R.id.tv_payplan_jine,
                R.id.tv_payplan_status);
    }

    private static PayPlanActivity payPlan(String loanId, String status) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PayPlanActivity.class);
        i.putExtra("loanId", loanId);
        i.putExtra("LoanStatus", status);
        PayPlanActivity a = start(PayPlanActivity.class, i);
        // Waits until the first page of the plan has at least one row.
        assertTrue(idleUntil(() -> planList(a).getAdapter().getCount() > 0, 5000));
        return a;
    }

    /** Job 5: the plan's rows and paging, its records button, and "repay" routed by the card statuses. */
    @Test
    public void payPlanRowsAndRepayRouting() {
        User u = freshUser();
        PayPlanActivity a = payPlan("A1", "1");
        ListView list = planList(a);
        // The first page holds 10 rows.
        assertEquals(10, list.getAdapter().getCount());
        // Period 14 is the first unpaid one, after 13 paid. 5,600.00 equals 120000 / 24 = 5000
        // plus 0.005 × 120000 = 600.
        assertEquals("14 5,600.00 待还款", planRow(list, 0));
        View pay = a.findViewById(R.id.bt_immediate_pay);
        assertTrue(idleUntil(() -> pay.getVisibility() == View.VISIBLE, 5000));
        ((CustomRefreshLayout) a.findViewById(R.id.refresh_view)).autoRefresh();
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 20, 5000));
        assertEquals("4 5,600.00 已还款", planRow(list, 0));

        a.findViewById(R.id.tv_right).performClick();
        // The records screen receives the loan id under the extra named loadId.
        assertEquals("A1", start(PaymentHistoryActivity.class, nextStarted(a)).getIntent().getStringExtra("loadId"));
        pay.performClick();
        // With card statuses not yet verified, repay goes to the credit-card check first.
        assertEquals("A1", start(BoundCreditCardActivity.class, waitStarted(a)).getIntent().getStringExtra("loadId"));
        // both cards verified: straight to the payment screen
        u.bankCardStatus = User.AUTH_OK;
        loanOf(u, "A1").put("creditCardAuthStatus", User.AUTH_OK);
        pay.performClick();
        // Both statuses AUTH_OK send repay straight to the payment screen.
        start(PayInsureActivity.class, waitStarted(a));

        // a repaid loan: no records button, no pay button
        PayPlanActivity done = payPlan("A4", "2");
        assertEquals(View.INVISIBLE, done.findViewById(R.id.tv_right).getVisibility());
        assertEquals(View.GONE, done.findViewById(R.id.bt_immediate_pay).getVisibility());
        // 4,416.67 equals 50000 / 12 = 4166.67 plus 0.005 × 50000 = 250.
        assertEquals("1 4,416.67 已还款", planRow(planList(done), 0));
    }

    /** The plan: a page without rows ends the load; "repay" meeting an expired login goes on to repay after it. */
    @Test
    public void payPlanEmptyPageAndRepayAfterLogin() {
        User u = freshUser();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PayPlanActivity.class);
        i.putExtra("loanId", "A2");
        i.putExtra("LoanStatus", "1");
        // A controller is kept so the test can pause, stop and restart the activity around the
        // login.
        ActivityController<PayPlanActivity> c = Robolectric.buildActivity(PayPlanActivity.class, i).setup();
        PayPlanActivity a = c.get();
        // A2 has 12 periods; its first page shows 10 of them.
        assertTrue(idleUntil(() -> planList(a).getAdapter().getCount() == 10, 5000));
        // A page with no rows must end the pull-up with a toast.
        Backend.Handler plan = serve(CZApi.PAYPLAN_LIST, r -> Backend.ok(null));
        try {
            pullUp(a.findViewById(R.id.refresh_view), planList(a));
            assertTrue(toastShown("没有更多记录"));
        } finally {
            serve(CZApi.PAYPLAN_LIST, plan);
        }

        // Dropping the token from the store makes the next request meet an expired login.
        TestSupport.backend().store.tokens.remove(u.token);
        a.findViewById(R.id.bt_immediate_pay).performClick();
        Intent login = waitStarted(a);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Stops the activity as if the login screen covered it, then delivers RESULT_OK and brings
        // it back.
        c.pause().stop();
        TestSupport.login(u.phone, "123456a");
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
        c.restart().resume();
        assertEquals(BoundCreditCardActivity.class.getName(), waitStarted(a).getComponent().getClassName());
        // After the login the plan stays open and goes on to the credit-card check.
        assertFalse(idleUntil(a::isFinishing, 2000));
    }

    /** Job 6: credit-card check, then the bank-card check with its toasts and the server's refusal. */
    @Test
    public void cardChecksGoOnToPayment() {
        User u = freshUser();
        PayPlanActivity plan = payPlan("A2", "1");
        plan.findViewById(R.id.bt_immediate_pay).performClick();
        BoundCreditCardActivity cc = start(BoundCreditCardActivity.class, waitStarted(plan));
        // The card number shows its first and last four digits with the middle masked.
        assertEquals("张伟 6225 **** **** 5678", texts(cc.findViewById(android.R.id.content), R.id.et_user_name,
                R.id.et_credit_card));
        cc.findViewById(R.id.bt_next).performClick();
        BoundBankCardActivity bc = start(BoundBankCardActivity.class, waitStarted(cc));
        // Passing the credit-card check finishes that screen and marks the loan's card AUTH_OK.
        assertTrue(cc.isFinishing());
        assertEquals(User.AUTH_OK, loanOf(u, "A2").get("creditCardAuthStatus"));

        // The name field is disabled, yet setText still changes it, so the empty-name step can
        // run.
        assertFalse(bc.findViewById(R.id.et_user_name).isEnabled());
        // Each row holds name, ID and the toast expected; the order shows the checks run name, ID,
        // card.
        String[][] steps = {{"", "", "请输入真实姓名"}, {"张伟", "", "请输入身份证号"}, {"张伟", "110105198805123454", "请输入银行卡号"}};
        for (String[] st : steps) {
            type(bc, R.id.et_user_name, st[0]);
            type(bc, R.id.et_id_card, st[1]);
            assertEquals(st[2], clickToast(bc, R.id.bt_bankCard));
        }
        type(bc, R.id.et_bank_card, "1234");
        bc.findViewById(R.id.bt_bankCard).performClick();
        // A card that does not match is refused with the tries left.
        assertTrue(toastShown("姓名、身份证号与银行卡信息不一致，您还可以尝试2次"));
        type(bc, R.id.et_bank_card, "6222021001987654321");
        bc.findViewById(R.id.bt_bankCard).performClick();
        PayInsureActivity pay = start(PayInsureActivity.class, waitStarted(bc));
        // Both the paying bank card and the loan's credit card are shown masked.
        assertEquals("6222 **** **** 4321 6225 **** **** 5678", texts(pay.findViewById(android.R.id.content),
                R.id.tv_payment_card_number, R.id.tv_repayment_card_number));

        // a loan without its repayment credit card: the check is refused
        loanOf(u, "A3").remove("creditCardNo");
        plan = payPlan("A3", "1");
        plan.findViewById(R.id.bt_immediate_pay).performClick();
        cc = start(BoundCreditCardActivity.class, waitStarted(plan));
        cc.findViewById(R.id.bt_next).performClick();
        assertTrue(toastShown("认证失败"));
        assertTrue(cc.isFinishing());

        // the seeded borrower: the check shows the name on record and the loan's card
        TestSupport.login("13800000001", "123456a");
        plan = payPlan("L2001", "1");
        plan.findViewById(R.id.bt_immediate_pay).performClick();
        cc = start(BoundCreditCardActivity.class, waitStarted(plan));
        assertEquals("李明 6225 **** **** 5678", texts(cc.findViewById(android.R.id.content), R.id.et_user_name,
                R.id.et_credit_card));
    }

    /** Job 7: amount and fee, the limit page, the checks, confirm; the stand-in's unpaid answer, then a paid one. */
    @Test
    public void repaymentConfirmFailsThenSucceeds() {
        User u = freshUser();
        // The account is set up with both cards verified, so repay opens the payment screen
        // directly.
        u.idCard = "110105198805123454";
        u.bankCardNo = "6222021001987654321";
        u.bankCardStatus = User.AUTH_OK;
        loanOf(u, "A1").put("creditCardAuthStatus", User.AUTH_OK);
        PayPlanActivity plan = payPlan("A1", "1");
        plan.findViewById(R.id.bt_immediate_pay).performClick();
        PayInsureActivity a = start(PayInsureActivity.class, waitStarted(plan));
        View root = a.findViewById(android.R.id.content);
        int[] amounts = {R.id.et_paid_amount, R.id.tv_procedure_fee, R.id.tv_aggregate_amount};
        // The fee is 0.2% of the amount: 5600 × 0.002 = 11.20, so the total is 5611.20.
        assertEquals("5600.00 11.20 5611.20", texts(root, amounts));
        // confirmed at once after an edit: the fee and total sent are those of the amount sent
        Map<String, String> sent = new HashMap<>();
        Backend.Handler confirm = serve(CZApi.REPAYMENT_PAY_CONFIRM, null);
        // Wraps the real confirm handler to record the parameters the app sends.
        serve(CZApi.REPAYMENT_PAY_CONFIRM, r -> {
            sent.putAll(r.params);
            return confirm.handle(r);
        });
        try {
            // Confirming right after editing checks that fee and total are computed from the
            // amount sent: 3000 gives 6.00 and 3006.00.
            type(a, R.id.et_paid_amount, "3000");
            a.findViewById(R.id.bt_sure_pay).performClick();
            assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        } finally {
            // Restores the handler before the asserts, so a failure does not leave the wrapper in
            // place.
            serve(CZApi.REPAYMENT_PAY_CONFIRM, confirm);
        }
        assertEquals("3000 6.00 3006.00", sent.get("repaymentAmount") + " " + sent.get("feeAmount") + " " + sent.get("totalAmount"));
        // Dismisses the result dialog with its negative button before editing again.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_negative).performClick();
        type(a, R.id.et_paid_amount, "1000");
        // The fields follow an edit: 1000 gives a fee of 2.00 and a total of 1002.00.
        assertTrue(idleUntil(() -> "1000 2.00 1002.00".equals(texts(root, amounts)), 5000));
        a.findViewById(R.id.tv_right).performClick();
        android.webkit.WebView web = start(LimitDeclareActivity.class, nextStarted(a)).findViewById(R.id.common_web_view);
        // The limit page loads a web page whose URL ends with the bank limit page.
        assertTrue(idleUntil(() -> web.isShown() && web.getUrl().endsWith("page/bank_limit.html"), 5000));

        type(a, R.id.et_paid_amount, "");
        assertEquals("请输入还款金额", clickToast(a, R.id.bt_sure_pay));
        // Zero counts as an incorrect amount, distinct from an empty one.
        type(a, R.id.et_paid_amount, "0");
        assertEquals("请输入正确金额", clickToast(a, R.id.bt_sure_pay));
        type(a, R.id.et_paid_amount, "1000");
        a.findViewById(R.id.bt_sure_pay).performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog failed = ShadowDialog.getLatestDialog();
        // With no pay answer set, confirming ends in the failure dialog, and the order stays
        // pending.
        assertEquals("交易失败", text(failed.findViewById(android.R.id.content), R.id.custom_dialog_message));
        Map<String, Object> order = u.list("payOrders").get(u.list("payOrders").size() - 1);
        assertEquals("1000.0 待支付", order.get("amount") + " " + order.get("statusText"));

        // Sets the pay answer to a success code, so the retry from the failure dialog succeeds.
        MobileSecurePayer.answer = "{\"ret_code\":\"0000\",\"ret_msg\":\"交易成功\"}";
        try {
            failed.findViewById(R.id.custom_dialog_positive).performClick();
            assertEquals(PaySuccessActivity.class.getName(), waitStarted(a).getComponent().getClassName());
            // A successful payment opens the success screen and finishes the payment screen.
            assertTrue(a.isFinishing());
        } finally {
            // Resets the static answer so later payments see none.
            MobileSecurePayer.answer = null;
        }
    }

    /** Job 8: the records page by page (pull up for the next), then a record's detail. */
    @Test
    public void repaymentRecordsPageAndDetail() {
        freshUser();
        PayPlanActivity plan = payPlan("A1", "1");
        plan.findViewById(R.id.tv_right).performClick();
        PaymentHistoryActivity h = start(PaymentHistoryActivity.class, nextStarted(plan));
        ListView list = (ListView) h.findViewById(R.id.fragment_main_load);
        // The first page of records holds 10 rows.
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 10, 5000));
        assertEquals("贷款还款 5600.00 还款成功", texts(list.getAdapter().getView(0, null, list),
                R.id.tv_payment_history_name, R.id.tv_payment_history_money, R.id.tv_payment_history_status));
        // Pulling up loads the next page; 13 rows in all means the second page adds three.
        pullUp(h.findViewById(R.id.main_loan_pull_layout), list);
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 13, 5000));

        // Row 12 is the last record, the order for period 1.
        list.performItemClick(null, 12, 12);
        PaymentHistoryDetailActivity d = start(PaymentHistoryDetailActivity.class, nextStarted(h));
        assertTrue(idleUntil(() -> text(d, R.id.tv_payment_history_detail_id).length() > 0, 5000));
        // The detail repeats the fee rule: 5,600.00 with 11.20 fee makes 5611.20.
        assertEquals("POA1-1 5,600.00 11.20 5611.20 还款成功", texts(d.findViewById(android.R.id.content),
                R.id.tv_payment_history_detail_id, R.id.tv_payment_history_detail_pay_amount,
                R.id.tv_payment_history_detail_fee, R.id.tv_payment_history_detail_amount,
                R.id.tv_payment_history_detail_status));
    }

    /** Records: a failed first load shows the list to pull again, a failed load ends, a page without rows ends as
     *  loaded, and logging in after an expired login shows the rows. */
    @Test
    public void repaymentRecordsFailedLoadsAndLoginReload() {
        User u = freshUser();
        PayPlanActivity plan = payPlan("A1", "1");
        // The first load fails, so the list must still be shown and ready to pull.
        Backend.Handler orders = serve(CZApi.PAY_ORDER_LIST, r -> {
            throw new IllegalStateException("down");
        });
        PaymentHistoryActivity h;
        ListView list;
        View pull;
        try {
            plan.findViewById(R.id.tv_right).performClick();
            h = start(PaymentHistoryActivity.class, nextStarted(plan));
            list = (ListView) h.findViewById(R.id.fragment_main_load);
            pull = h.findViewById(R.id.main_loan_pull_layout);
            assertTrue(idleUntil(list::isShown, 5000));
            serve(CZApi.PAY_ORDER_LIST, orders);
            // Pulling down with the normal handler back loads the first page.
            pullDown(pull);
            assertTrue(idleUntil(() -> list.getAdapter().getCount() == 10, 5000));
            serve(CZApi.PAY_ORDER_LIST, r -> {
                throw new IllegalStateException("down");
            });
            pullUp(pull, list);
            // A failing pull-up must end, leaving the loading text.
            assertTrue(idleUntil(() -> !TestSupport.showsText(pull, "正在加载..."), 5000));
            serve(CZApi.PAY_ORDER_LIST, r -> Backend.ok(null));
            pullUp(pull, list);
            // A page without rows ends the pull-up as loaded.
            assertTrue(idleUntil(() -> TestSupport.showsText(pull, "加载成功"), 5000));
        } finally {
            // Restored before the login part, which needs real rows.
            serve(CZApi.PAY_ORDER_LIST, orders);
        }

        // Removes the token so the next pull-up meets an expired login and opens the login screen.
        TestSupport.backend().store.tokens.remove(u.token);
        pullUp(pull, list);
        Intent login = waitStarted(h);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        TestSupport.login(u.phone, "123456a");
        shadowOf(h).receiveResult(login, Activity.RESULT_OK, null);
        // After logging in and delivering RESULT_OK, the records reload the first page of 10.
        assertTrue(idleUntil(() -> list.isShown() && list.getAdapter().getCount() == 10, 5000));
    }
}
