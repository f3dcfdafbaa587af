/*
 * Drives the account screens under Robolectric against the backend that TestSupport starts,
 * checking both sides of each flow. Each test makes its own user in b.store, types into the real
 * activities, clicks, and runs the main looper until the HTTP callbacks arrive. The app side is
 * checked through toasts, shared preferences and started Intents. The backend side is checked
 * through the User records and the methods of the requests. Screens are chained by building each
 * next activity from the Intent the previous one started, so a test follows the app's own
 * navigation.
 */
package com.rennovia.smallrichman.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.rennovia.smallrichman.MainActivity;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.TestSupport;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.db.CarInfoDao;
import com.rennovia.smallrichman.host.backend.Backend;
import com.rennovia.smallrichman.host.backend.Store;
import com.rennovia.smallrichman.host.backend.User;
import com.rennovia.smallrichman.ui.login.FindPSWActivity;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.ui.login.RegisterBackActivity;
import com.rennovia.smallrichman.ui.login.UserAgreementActivity;
import com.rennovia.smallrichman.ui.mine.activity.ResetPSWActivity;
import com.rennovia.smallrichman.ui.mine.activity.SetIdCardActivity;
import com.rennovia.smallrichman.ui.mine.activity.SalePersonInfoActivity;
import com.rennovia.smallrichman.ui.mine.activity.SetNameActivity;
import com.rennovia.smallrichman.ui.mine.activity.SettingActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import static com.rennovia.smallrichman.TestSupport.idleUntil;
import static com.rennovia.smallrichman.TestSupport.nextStarted;
import static com.rennovia.smallrichman.TestSupport.sp;
import static com.rennovia.smallrichman.TestSupport.toastShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: register, log in, forgotten password, change password, settings and logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Backend used by every test in the class; its store is read and changed directly, both to set
     * up users and to check what the app's requests did.
     */
    private static Backend b;

    @BeforeClass
    public static void startBackend() {
        b = TestSupport.backend();
    }

    /**
     * Builds an 11-digit phone from the clock: microseconds mod 100000000, zero-padded to 8 digits
     * after 139, so 12345 gives 13900012345. The loop draws again until the store holds no user
     * with that phone.
     */
    private static String freshPhone() {
        String phone;
        do {
            phone = String.format("139%08d", (System.nanoTime() / 1000) % 100000000L);
        } while (b.store.user(phone) != null);
        return phone;
    }

    /**
     * Puts the user straight into the store; the password is kept as its Store.md5 hash, the same
     * form that registration leaves in User.password.
     */
    private static User freshUser(String password) {
        return b.store.addUser(freshPhone(), Store.md5(password));
    }

    /** Records the method of each request to url; the stand-in's own handler still answers it. */
    private static List<String> methods(String url) {
        List<String> seen = new ArrayList<>();
        // The current handler is captured first so the wrapper can hand each request on to it; the
        // wrapper stays installed, so later requests to url within the class keep appending to
        // this list.
        Backend.Handler h = b.handler(url);
        b.route(url, r -> {
            seen.add(r.method);
            return h.handle(r);
        });
        // The list is live: call this before the action and read it only after the callbacks have
        // arrived.
        return seen;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks id and asserts the toast that the check shows at once. */
    private static void clickToast(Activity a, int id, String toast) {
        // The toast must be there right after the click, so this only fits checks that run before
        // any request is sent.
        a.findViewById(id).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Fails if the app started some other screen, so each hop of a flow is checked before it
        // is followed.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String masked(String phone) {
        // Keeps the first three and last four digits: 13912345678 becomes 139****5678, the form
        // the mine tab and settings show.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /** The app as launched (its tab pages made anew, as in a new process), on the mine tab. */
    private static MainActivity mineTab() throws Exception {
        MainActivity main = TestSupport.launchMain();
        main.findViewById(R.id.btn_main_mine).performClick();
        // Gives the tab switch time to settle before the test reads the page.
        TestSupport.idle(300);
        return main;
    }

    /** The dialog on screen: asserts its message, then clicks "确认". */
    private static void confirmDialog(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(message, ((TextView) d.findViewById(R.id.custom_dialog_message)).getText().toString());
        // Clicks the positive button; what it triggers, such as a dial Intent or logout, is
        // checked by the caller.
        d.findViewById(R.id.custom_dialog_positive).performClick();
    }

    @Test
    public void registerLogsTheNewUserInAndEntersMain() throws Exception {
        MainActivity main = mineTab();
        // The top button of the logged-out mine tab leads to login, and from there the sign-up
        // link leads to registration.
        main.findViewById(R.id.bt_home_main_mine_top).performClick();
        LoginActivity login = start(LoginActivity.class, nextStarted(main));
        login.findViewById(R.id.tv_login_signup).performClick();
        RegisterBackActivity reg = start(RegisterBackActivity.class, nextStarted(login));

        // the agreement page and the box that enables the button
        reg.findViewById(R.id.tv_reg_yonghuxieyi).performClick();
        UserAgreementActivity agreement = start(UserAgreementActivity.class, nextStarted(reg));
        // String.valueOf turns a URL not yet loaded into "null", and the "-" default keeps a
        // missing preference from matching; the page must load exactly the configured agreement
        // URL.
        assertTrue(idleUntil(() -> String.valueOf(shadowOf((android.webkit.WebView) agreement.findViewById(R.id.wv_platform))
                .getLastLoadedUrl()).equals(sp().getString("app_registerAgreementUrl", "-")), 5000));
        CheckBox box = (CheckBox) reg.findViewById(R.id.cb_reg_ckb);
        // The box starts ticked: the first click disables the register button and the second
        // enables it again.
        box.performClick();
        assertFalse(reg.findViewById(R.id.bt_reg_sure).isEnabled());
        box.performClick();
        assertTrue(reg.findViewById(R.id.bt_reg_sure).isEnabled());

        // input checks
        clickToast(reg, R.id.bt_reg_sendmsg, "请输入手机号");
        // Each empty or malformed field gets its own toast, in field order: phone, its format, the
        // six-digit code, password, its format.
        clickToast(reg, R.id.bt_reg_sure, "请输入手机号");
        type(reg, R.id.et_login_uid, "1390000");
        clickToast(reg, R.id.bt_reg_sure, "手机号格式错误");
        type(reg, R.id.et_login_uid, "13800000001");
        clickToast(reg, R.id.bt_reg_sure, "请输入6位短信验证码");
        type(reg, R.id.et_reg_yzm, "123456");
        clickToast(reg, R.id.bt_reg_sure, "请输入密码");
        type(reg, R.id.et_reg_psw, "abc");
        clickToast(reg, R.id.bt_reg_sure, "密码格式错误");

        // a registered phone: the code and the registration are refused with the server's retMsg
        Button send = (Button) reg.findViewById(R.id.bt_reg_sendmsg);
        send.performClick();
        assertTrue(toastShown("该手机号已注册"));
        // A refused send leaves the button label as it was, so no countdown started.
        assertEquals("获取验证码", send.getText().toString());
        type(reg, R.id.et_reg_psw, "abc1234");
        // Clears the earlier toast so the wait below can only pass on a toast from the register
        // request itself.
        ShadowToast.reset();
        reg.findViewById(R.id.bt_reg_sure).performClick();
        assertTrue(toastShown("该手机号已注册"));

        // a new phone: code, register, automatic login; the password goes in POST bodies, not in URLs
        List<String> registerMethods = methods(CZApi.REGISTER);
        // With both URLs wrapped before the flow, "[POST] [POST]" below means exactly one register
        // and one login request, both POST.
        List<String> loginMethods = methods(CZApi.LOGIN_URL);
        String phone = freshPhone();
        type(reg, R.id.et_login_uid, phone);
        send.performClick();
        assertTrue(toastShown("验证码已发送"));
        // After a successful send the button counts down: its label ends in the seconds unit and
        // it takes no clicks.
        assertTrue(idleUntil(() -> send.getText().toString().endsWith("秒") && !send.isClickable(), 3000));
        // The backend keys codes by phone and purpose; ":1" is the registration code, as in
        // 13900012345:1.
        type(reg, R.id.et_reg_yzm, b.store.smsCodes.get(phone + ":1"));
        reg.findViewById(R.id.bt_reg_sure).performClick();
        assertTrue(toastShown("注册成功"));
        // Registration logs in on its own and finishes this screen; the token and uid checked next
        // come from that login.
        assertTrue(idleUntil(reg::isFinishing, 5000));
        User u = b.store.user(phone);
        assertEquals(Store.md5("abc1234"), u.password);
        assertEquals("[POST] [POST]", registerMethods + " " + loginMethods);
        assertEquals(u.token, sp().getString("accessToken", ""));
        assertEquals(phone, sp().getString("uid", ""));
        assertEquals(MainActivity.class.getName(), nextStarted(reg).getComponent().getClassName());
        // device registered with the push id and channel; position saved from the location fix
        assertTrue(idleUntil(() -> "baidu".equals(u.channelCode) && u.city != null, 5000));
        assertEquals(JPushInterface.getRegistrationID(reg), u.deviceId);
        // The device registration that follows login stores the city and coordinates of the
        // location fix on the backend user.
        assertEquals("上海市 31.2304 121.4737", u.city + " " + u.lat + " " + u.lng);
        // The mine tab of the MainActivity launched at the start changes to the masked phone
        // without being launched again.
        assertTrue(idleUntil(() -> TestSupport.showsText(main.getWindow().getDecorView(), masked(phone)), 5000));
    }

    @Test
    public void loginStoresTokenAndPhoneAndClosesWithOk() throws Exception {
        User u = freshUser("abc1234");
        MainActivity main = mineTab();
        main.findViewById(R.id.bt_home_main_mine_top).performClick();
        LoginActivity login = start(LoginActivity.class, nextStarted(main));

        // Login's own checks, in order, all before any request is sent.
        clickToast(login, R.id.bt_login, "请输入手机号");
        type(login, R.id.et_login_uid, "1380");
        clickToast(login, R.id.bt_login, "手机号格式错误");
        type(login, R.id.et_login_uid, u.phone);
        clickToast(login, R.id.bt_login, "请输入密码");
        type(login, R.id.et_login_psw, "abc");
        clickToast(login, R.id.bt_login, "密码格式错误");

        type(login, R.id.et_login_psw, "abc9999");
        // Keeps the real handler so the finally block can put it back; otherwise every later login
        // in the class would fail.
        Backend.Handler loginHandler = b.handler(CZApi.LOGIN_URL);
        b.route(CZApi.LOGIN_URL, r -> {
            // A handler that throws gives the app a failed request, which it must answer with its
            // network toast.
            throw new IllegalStateException("down");
        });
        try {
            login.findViewById(R.id.bt_login).performClick();
            assertTrue(toastShown("网络不给力，请稍后再试"));
        } finally {
            b.route(CZApi.LOGIN_URL, loginHandler);
        }
        login.findViewById(R.id.bt_login).performClick();
        // With the handler restored, the wrong password reaches the backend and is refused;
        // nothing is stored and the screen stays open.
        assertTrue(toastShown("密码错误"));
        assertEquals("", sp().getString("accessToken", ""));
        assertFalse(login.isFinishing());

        type(login, R.id.et_login_psw, "abc1234");
        login.findViewById(R.id.bt_login).performClick();
        assertTrue(idleUntil(login::isFinishing, 5000));
        // Login ends with RESULT_OK so the screen that asked for it can go on.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(u.token, sp().getString("accessToken", ""));
        assertEquals(u.phone, sp().getString("uid", ""));
        assertTrue(idleUntil(() -> "baidu".equals(u.channelCode) && "上海市".equals(u.city), 5000));
        assertEquals(JPushInterface.getRegistrationID(login), u.deviceId);
        // the login broadcast reached the mine tab: it shows the masked phone instead of the login button
        assertTrue(idleUntil(() -> TestSupport.showsText(main.getWindow().getDecorView(), masked(u.phone)), 5000));
        // The logged-out login button of the tab is hidden once logged in.
        assertFalse(main.findViewById(R.id.bt_home_main_mine_top).isShown());
    }

    @Test
    public void forgottenPasswordResetsItAndReturnsToLogin() {
        User u = freshUser("abc1234");
        // Built directly, without MainActivity, so the test can see that a reset also finishes
        // this login screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_find_psw).performClick();
        FindPSWActivity find = start(FindPSWActivity.class, nextStarted(login));
        Button send = (Button) find.findViewById(R.id.bt_findpsw_sdcode);

        clickToast(find, R.id.bt_findpsw_sdcode, "请输入手机号");
        type(find, R.id.et_findpsw_uid, freshPhone());
        // A phone the store does not know is refused, and the button keeps its label.
        send.performClick();
        assertTrue(toastShown("该手机号未注册"));
        assertEquals("获取验证码", send.getText().toString());

        type(find, R.id.et_findpsw_uid, u.phone);
        // The reset button's checks run in order: code, password, password format.
        clickToast(find, R.id.bt_flogin, "请输入6位短信验证码");
        type(find, R.id.et_findpsw_code, "000000");
        clickToast(find, R.id.bt_flogin, "请输入密码");
        type(find, R.id.et_findpsw_psw, "ab");
        clickToast(find, R.id.bt_flogin, "密码格式错误");

        send.performClick();
        // ":2" is the key of the forgotten-password code; waiting on the store's map avoids
        // reading it before the send request arrives.
        assertTrue(idleUntil(() -> b.store.smsCodes.containsKey(u.phone + ":2"), 5000));
        String code = b.store.smsCodes.get(u.phone + ":2");
        // A code sure to be wrong: 000001 if the real one happens to be 000000, otherwise 000000.
        type(find, R.id.et_findpsw_code, code.equals("000000") ? "000001" : "000000");
        type(find, R.id.et_findpsw_psw, "xyz7890");
        find.findViewById(R.id.bt_flogin).performClick();
        assertTrue(toastShown("验证码错误"));

        type(find, R.id.et_findpsw_code, code);
        List<String> resetMethods = methods("user/forget/loginPassword");
        find.findViewById(R.id.bt_flogin).performClick();
        assertTrue(toastShown("重置成功"));
        assertEquals("[POST]", resetMethods.toString());
        // Success finishes both the reset screen and the login screen below it, and opens a new
        // login from the reset screen.
        assertTrue(find.isFinishing());
        assertTrue(login.isFinishing());
        LoginActivity again = start(LoginActivity.class, nextStarted(find));
        type(again, R.id.et_login_uid, u.phone);
        type(again, R.id.et_login_psw, "abc1234");
        again.findViewById(R.id.bt_login).performClick();
        // The old password no longer works; only the new one logs in and yields the user's token.
        assertTrue(toastShown("密码错误"));
        type(again, R.id.et_login_psw, "xyz7890");
        again.findViewById(R.id.bt_login).performClick();
        assertTrue(idleUntil(again::isFinishing, 5000));
        assertEquals(u.token, sp().getString("accessToken", ""));
    }

    @Test
    public void changePasswordChecksInOrderAndA1006OpensLogin() {
        User u = freshUser("abc1234");
        TestSupport.login(u.phone, "abc1234");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_setting_change_psw).performClick();
        // The Intent is kept so the same reset screen can be built a second time below, with a
        // stale token.
        Intent toReset = nextStarted(settings);
        ResetPSWActivity reset = start(ResetPSWActivity.class, toReset);

        // Checks run in order: current, new, confirm, match, new equal to current, then format;
        // each set of inputs fails only the next check.
        clickToast(reset, R.id.bt_respsw_sure, "请输入当前密码");
        type(reset, R.id.et_resetpsw_oldpsw, "abc1234");
        clickToast(reset, R.id.bt_respsw_sure, "请输入新密码");
        type(reset, R.id.et_resetpsw_newpsw, "abc1234");
        clickToast(reset, R.id.bt_respsw_sure, "请输入确认密码");
        type(reset, R.id.et_resetpsw_surepsw, "abc12345");
        clickToast(reset, R.id.bt_respsw_sure, "两次输入密码不一致");
        type(reset, R.id.et_resetpsw_surepsw, "abc1234");
        clickToast(reset, R.id.bt_respsw_sure, "新密码与当前密码一致");
        type(reset, R.id.et_resetpsw_newpsw, "ab#");
        type(reset, R.id.et_resetpsw_surepsw, "ab#");
        clickToast(reset, R.id.bt_respsw_sure, "密码格式错误");

        // These inputs pass every local check, so the wrong current password is refused by the
        // backend.
        type(reset, R.id.et_resetpsw_oldpsw, "wrong12");
        type(reset, R.id.et_resetpsw_newpsw, "xyz7890");
        type(reset, R.id.et_resetpsw_surepsw, "xyz7890");
        reset.findViewById(R.id.bt_respsw_sure).performClick();
        assertTrue(toastShown("当前密码不正确"));

        type(reset, R.id.et_resetpsw_oldpsw, "abc1234");
        List<String> changeMethods = methods(CZApi.MODIFY_LOGIN_PSW);
        reset.findViewById(R.id.bt_respsw_sure).performClick();
        assertTrue(toastShown("修改密码成功!"));
        assertEquals("[POST]", changeMethods.toString());
        assertTrue(reset.isFinishing());
        // The backend user now holds the hash of the new password.
        assertEquals(Store.md5("xyz7890"), u.password);

        // a token the server no longer knows: cleared, and login opens
        sp().edit().putString("accessToken", "stale-token").commit();
        // The backend refuses this token, so the app clears the stored token and opens login; the
        // password stays as it was.
        ResetPSWActivity second = start(ResetPSWActivity.class, toReset);
        type(second, R.id.et_resetpsw_oldpsw, "xyz7890");
        type(second, R.id.et_resetpsw_newpsw, "abc1234");
        type(second, R.id.et_resetpsw_surepsw, "abc1234");
        second.findViewById(R.id.bt_respsw_sure).performClick();
        // The "-" default tells a value stored as empty apart from a key that was never written.
        assertTrue(idleUntil(() -> sp().getString("accessToken", "-").isEmpty(), 5000));
        assertEquals(LoginActivity.class.getName(), nextStarted(second).getComponent().getClassName());
        assertEquals(Store.md5("xyz7890"), u.password);
    }

    @Test
    public void settingsShowEditAndLogout() throws Exception {
        User u = freshUser("abc1234");
        // Set on the backend user before login so the app fetches it with the profile; the wait
        // below confirms it reached the preferences.
        u.bankCardNo = "6222021001987654321";
        String token = TestSupport.login(u.phone, "abc1234");
        // A saved car, so that logout can be seen emptying the car table.
        CarInfoDao.savaData("上海市", "上海市", "沪A00001", "LSVAU2180N2100001", "E0000001");
        MainActivity main = mineTab();
        assertTrue(idleUntil(() -> u.bankCardNo.equals(sp().getString("bankCardNo", "")), 5000));
        main.findViewById(R.id.ll_home_main_mine_setting).performClick();
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class, nextStarted(main)).setup();
        SettingActivity settings = c.get();
        assertEquals(masked(u.phone), text(settings, R.id.tv_setting_phonenum));
        assertTrue(settings.findViewById(R.id.bt_more_logout).isShown());
        // The card shows its first and last four digits with three masked groups between.
        assertEquals("6222 **** **** 4321", text(settings, R.id.tv_bank_card));
        assertTrue(settings.findViewById(R.id.ll_setting_bing_card).isShown());

        // name: editor, its check, result 101 with "nickName"
        settings.findViewById(R.id.ll_setting_nickName).performClick();
        // The editors are started for a result, so their Intent comes from the for-result queue.
        Intent toName = shadowOf(settings).getNextStartedActivityForResult().intent;
        SetNameActivity setName = start(SetNameActivity.class, toName);
        type(setName, R.id.setName_edit, "ab");
        // Latin letters fail the rule of 2 to 30 Chinese characters.
        clickToast(setName, R.id.setName_sure, "姓名为2-30个中文字");
        type(setName, R.id.setName_edit, "张三丰");
        setName.findViewById(R.id.setName_sure).performClick();
        assertTrue(idleUntil(setName::isFinishing, 5000));
        assertEquals(101, shadowOf(setName).getResultCode());
        // Robolectric does not hand the editor's result back on its own, so it is passed to
        // settings here.
        shadowOf(settings).receiveResult(toName, 101, shadowOf(setName).getResultIntent());
        // The name is shown as its first character with one star for each other character, and the
        // backend user holds the full name.
        assertEquals("张**", text(settings, R.id.tv_setting_name));
        assertEquals("张三丰", u.realName);

        // ID card: editor, its check, result 101 with "idCard"
        settings.findViewById(R.id.ll_setting_idCard).performClick();
        Intent toId = shadowOf(settings).getNextStartedActivityForResult().intent;
        SetIdCardActivity setId = start(SetIdCardActivity.class, toId);
        type(setId, R.id.setIdCard_edit, "310101198503151231");
        // The first number is refused by the editor's check; only the second is accepted.
        clickToast(setId, R.id.setIdCard_sure, "身份证格式错误");
        type(setId, R.id.setIdCard_edit, "11010519491231002X");
        setId.findViewById(R.id.setIdCard_sure).performClick();
        assertTrue(idleUntil(setId::isFinishing, 5000));
        assertEquals(101, shadowOf(setId).getResultCode());
        shadowOf(settings).receiveResult(toId, 101, shadowOf(setId).getResultIntent());
        // An 18-character ID keeps its first and last characters, with 16 stars between.
        assertEquals("1****************X", text(settings, R.id.tv_setting_idCard));

        // the sales adviser's details
        settings.findViewById(R.id.ll_setting_change_personal_info).performClick();
        assertEquals(SalePersonInfoActivity.class.getName(), nextStarted(settings).getComponent().getClassName());

        // Empties the queue so that the assertNull below only sees what the ID row starts.
        shadowOf(settings).clearNextStartedActivities();
        // back from another screen, onStart re-reads the stored values: both are set, so changes go to the hotline
        c.pause().stop().restart().start().resume();
        assertEquals("张**", text(settings, R.id.tv_setting_name));
        settings.findViewById(R.id.ll_setting_idCard).performClick();
        // With both values set, the ID row opens a confirm dialog instead of an editor.
        assertNull(nextStarted(settings));
        confirmDialog("如需修改身份证请与客服联系，是否确定要修改？");
        Intent dial = nextStarted(settings);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number dialled is the app's hotline string resource.
        assertEquals("tel:" + settings.getString(R.string.hotline), dial.getDataString());
        settings.findViewById(R.id.ll_setting_change_phonenum).performClick();
        confirmDialog("如需更换手机号请与客服联系，是否确定要更换？");
        assertEquals(Intent.ACTION_DIAL, nextStarted(settings).getAction());

        // logout: confirm, cars emptied, server token dropped, stored values cleared, mine tab logged out, login opens
        settings.findViewById(R.id.bt_more_logout).performClick();
        confirmDialog("你确定要退出吗？");
        // The car table is emptied as soon as logout is confirmed, before the logout request
        // returns.
        assertTrue(CarInfoDao.getData() == null || CarInfoDao.getData().isEmpty());
        assertTrue(idleUntil(settings::isFinishing, 5000));
        // The token issued at login is gone from the backend.
        assertNull(b.store.byToken(token));
        // The values are emptied, not removed: the "-" default would be returned if the keys were
        // gone.
        assertEquals("", sp().getString("accessToken", "-"));
        assertEquals("", sp().getString("uid", "-"));
        assertEquals(LoginActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        assertTrue(main.findViewById(R.id.bt_home_main_mine_top).isShown());
        assertFalse(TestSupport.showsText(main.getWindow().getDecorView(), masked(u.phone)));
    }
}
