/*
 * Robolectric tests of the loan product flow: the loan tab's product list, its error view and
 * retry, a product's detail with the repayment calculator, and the application form with its
 * checks and final order. The backend is kept in a static field so tests can reroute an endpoint
 * through route. The backend object outlives each test, so a test that swaps a handler puts the
 * original back in finally. Shared steps such as starting activities, reading texts, typing and
 * using pickers come from Loans by static import.
 */
package com.rennovia.smallrichman.loan;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;

import com.rennovia.smallrichman.MainActivity;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.TestSupport;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.host.backend.Backend;
import com.rennovia.smallrichman.host.backend.LoanApi;
import com.rennovia.smallrichman.host.backend.User;
import com.rennovia.smallrichman.ui.discover.activity.MyOrderCommitSuccessActivity;
import com.rennovia.smallrichman.ui.loan.activity.LoanCommitActivity;
import com.rennovia.smallrichman.ui.loan.activity.LoanDetailActivity;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.utils.MainFragmentFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.rennovia.smallrichman.TestSupport.idleUntil;
import static com.rennovia.smallrichman.TestSupport.nextStarted;
import static com.rennovia.smallrichman.loan.Loans.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 7, jobs 1-3: the loan tab, a product's detail and calculator, the application. */
@RunWith(RobolectricTestRunner.class)
public class LoanProductTest {
    /**
     * Kept so tests can swap the handler of an endpoint and restore it.
     */
    private static Backend b;

    @BeforeClass
    public static void startBackend() {
        b = TestSupport.backend();
    }

    /** Opens the loan tab of the launcher activity; returns the tab's view. */
    private static View loanTab() {
        MainActivity main = Loans.freshMain();
        main.findViewById(R.id.btn_main_load).performClick();
        // createFragment(1) is polled until its view exists, and the same call then yields that
        // view, so it is expected to return the tab's fragment each time.
        assertTrue(idleUntil(() -> MainFragmentFactory.createFragment(1).getView() != null, 3000));
        return MainFragmentFactory.createFragment(1).getView();
    }

    private static ListView products(View tab) {
        return (ListView) tab.findViewById(R.id.fragment_main_load);
    }

    /** The loan tab lists the products (page 1); a tap opens the product. */
    @Test
    public void loanTabListsProductsAndOpensOne() {
        View tab = loanTab();
        ListView list = products(tab);
        // Page 1 of the product list holds four products.
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 4, 5000));
        // Position 1 is the second product, whose id P1002 must travel in the LOAN_DETAIL_ID
        // extra. A null view is enough for the click listener.
        list.performItemClick(null, 1, 1);
        // The tab's context is the activity hosting it, whose started-intent queue holds the
        // detail.
        Intent next = nextStarted((android.app.Activity) tab.getContext());
        assertEquals(LoanDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("P1002", next.getStringExtra(LoanDetailActivity.LOAN_DETAIL_ID));
    }

    /** A refusal or a server error shows the error view with its message (no endless spinner); retry reloads. */
    @Test
    public void loanTabErrorViewAndRetry() {
        // A 500 reply with a message: the error view must show the server's text.
        b.route(CZApi.LOAN_PRODUCT, r -> Backend.fail(500, "系统维护中"));
        try {
            View tab = loanTab();
            View error = tab.findViewById(R.id.main_loan_error_layout);
            assertTrue(idleUntil(() -> error.getVisibility() == View.VISIBLE, 5000));
            assertEquals("系统维护中", text(tab, R.id.load_error_msg));

            // A handler that throws gives no reply at all. The error view must still appear, and
            // the loading layout must be gone rather than spinning.
            b.route(CZApi.LOAN_PRODUCT, r -> {
                throw new IllegalStateException("down");
            });
            tab.findViewById(R.id.load_error_tv).performClick();
            assertTrue(idleUntil(() -> error.getVisibility() == View.VISIBLE, 5000));
            assertEquals(View.GONE, tab.findViewById(R.id.main_loan_load_layout).getVisibility());

            // With the normal handler back, retry must fill the list and hide the error view.
            b.route(CZApi.LOAN_PRODUCT, LoanApi::productList);
            tab.findViewById(R.id.load_error_tv).performClick();
            assertTrue(idleUntil(() -> products(tab).getAdapter().getCount() == 4, 5000));
            assertEquals(View.GONE, error.getVisibility());
        } finally {
            // Restores the handler even when an assertion fails, so later tests see normal
            // products.
            b.route(CZApi.LOAN_PRODUCT, LoanApi::productList);
        }
    }

    private static LoanDetailActivity detail(String productId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoanDetailActivity.class);
        intent.putExtra(LoanDetailActivity.LOAN_DETAIL_ID, productId);
        LoanDetailActivity a = start(LoanDetailActivity.class, intent);
        // A non-empty product name marks the end of the detail load.
        assertTrue(idleUntil(() -> text(a, R.id.loan_detail_name).length() > 0, 5000));
        return a;
    }

    /** The detail shows the product, its three tabs and the calculator; "apply" asks for login first. */
    @Test
    public void productDetailAndCalculator() {
        LoanDetailActivity a = detail("P1001");
        // The five fields are joined by single spaces, in the order of the ids passed.
        assertEquals("新车贷 额度范围：3万-50万元 贷款期限：12-36个月 月费率：0.45%-0.52% 还款方式：按月等额还款",
                texts(a.findViewById(android.R.id.content), R.id.loan_detail_name, R.id.loan_detail_money,
                        R.id.loan_detail_time, R.id.loan_detail_rate, R.id.loan_detail_type));
        TabLayout tabs = (TabLayout) a.findViewById(R.id.loan_detail_tab);
        assertEquals(3, tabs.getTabCount());
        assertEquals("所需材料", tabs.getTabAt(1).getText().toString());
        // The pager shows the content of a tab once it is bound, checked by searching for one
        // requirement's text.
        assertTrue(idleUntil(() -> TestSupport.showsText(a.findViewById(R.id.loan_detail_view_pager), "年满22周岁"), 3000));

        a.findViewById(R.id.loan_detail_math_layout).performClick();
        View pop = a.findViewById(R.id.loan_math_pop_window);
        assertTrue(pop.isShown());
        a.findViewById(R.id.pop_loan_time_layout).performClick();
        // Row 1 of the single-column term picker is 24 months.
        pick(1, -1);
        // An amount outside the product's range raises a toast, and the payment and charge figures
        // stay 0.
        type(a, R.id.pop_loan_money, "1000");
        assertEquals("金额不在范围内", ShadowToast.getTextOfLatestToast());
        assertEquals("24月 0 0", texts(pop, R.id.pop_loan_time, R.id.pop_loan_month, R.id.pop_loan_all_rate));
        type(a, R.id.pop_loan_money, "100000");
        // The figures fit a flat monthly charge: 100000 / 24 = 4166.67, plus 490 (0.49% of 100000)
        // gives 4656.67 a month, and 490 × 24 = 11760.00 in all.
        assertEquals("24月 4656.67 11760.00", texts(pop, R.id.pop_loan_time, R.id.pop_loan_month, R.id.pop_loan_all_rate));
        // Tapping the pop-up's own view closes it.
        pop.performClick();
        assertEquals(View.GONE, pop.getVisibility());

        a.findViewById(R.id.loan_detail_commit_btn).performClick();
        // Apply must open the login screen rather than the application form.
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    /** The application is prefilled, checked field by field, refused out of range, then placed. */
    @Test
    public void applicationChecksAndPlacesTheOrder() {
        // A new account with a real name and ID number, logged in so the form can be prefilled
        // from it.
        User u = Loans.newUser();
        u.realName = "李小龙";
        u.idCard = "310101199003071230";
        String phone = u.phone, id = u.idCard;
        TestSupport.login(phone, "123456a");

        LoanDetailActivity d = detail("P1003");
        d.findViewById(R.id.loan_detail_commit_btn).performClick();
        // start also asserts that the intent targets LoanCommitActivity.
        LoanCommitActivity a = start(LoanCommitActivity.class, nextStarted(d));
        assertTrue(idleUntil(() -> text(a, R.id.et_phone).length() > 0, 5000));
        assertEquals("李小龙 " + phone + " " + id, texts(a.findViewById(android.R.id.content), R.id.et_name,
                R.id.et_phone, R.id.et_id_card_num));

        // Each row holds name, phone, ID and the toast expected. The order shows the checks run
        // name, phone, ID, then region. The bad ID differs from the valid one only in its last
        // character.
        String[][] steps = {{"", phone, id, "请输入姓名"}, {"Bruce", phone, id, "姓名为2-30个中文字"},
                {"李小龙", "", id, "请输入手机号"}, {"李小龙", "12345678901", id, "手机号格式错误"},
                {"李小龙", phone, "", "请输入身份证号"}, {"李小龙", phone, "310101199003071231", "身份证格式错误"},
                {"李小龙", phone, id, "请选择所属地区"}};
        for (String[] s : steps) {
            type(a, R.id.et_name, s[0]);
            type(a, R.id.et_phone, s[1]);
            type(a, R.id.et_id_card_num, s[2]);
            // clickToast returns the latest toast, so each row must raise a new one or it would
            // repeat the previous row's text.
            assertEquals(s[3], clickToast(a, R.id.bt_commit));
        }
        a.findViewById(R.id.ll_address).performClick();
        // Row 18 of the first column and row 13 of the second pick the province and city shown
        // below.
        pick(18, 13);
        assertEquals("湖南省 湘西土家族苗族自治州", text(a, R.id.tv_address));
        assertEquals("请输入贷款金额", clickToast(a, R.id.bt_commit));
        type(a, R.id.et_money, "5000");
        assertEquals("请选择贷款期限", clickToast(a, R.id.bt_commit));
        a.findViewById(R.id.ll_period).performClick();
        // Row 1 of the term picker is 12 periods for this product.
        pick(1, -1);
        assertEquals("12期", text(a, R.id.tv_period));

        a.findViewById(R.id.bt_commit).performClick();
        // 5000 is below the product's range quoted in the toast, and no loan order is recorded.
        assertTrue(TestSupport.toastShown("贷款金额不在产品额度范围内（1万-20万元）"));
        assertTrue(u.list("loanOrders").isEmpty());

        // 50000 lies inside the range. On success the form finishes and the success screen starts.
        type(a, R.id.et_money, "50000");
        a.findViewById(R.id.bt_commit).performClick();
        assertTrue(idleUntil(a::isFinishing, 5000));
        assertEquals(MyOrderCommitSuccessActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        Map<String, Object> o = u.list("loanOrders").get(0);
        // The recorded order carries the product, amount, term and region chosen in the form.
        assertEquals("P1003 50000.0 12 湖南省 湘西土家族苗族自治州", o.get("productId") + " " + o.get("expectAmount") + " "
                + o.get("period") + " " + o.get("province") + " " + o.get("city"));
    }
}
