// Part of the backend stand-in for this build: app config and its pages, registration, login, passwords,
// device and position, user info, cars, sale-adviser status and feedback.
package com.rennovia.smallrichman.host.backend;

import static com.rennovia.smallrichman.host.backend.Backend.fail;
import static com.rennovia.smallrichman.host.backend.Backend.ok;

import com.rennovia.smallrichman.constant.CZApi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AccountApi {

    @SuppressWarnings("unchecked")
    static void register(Backend b) {
        final Map<String, Object> config = Backend.data("config.json");

        // ---- app config and the pages it hands out ----
        b.route(CZApi.CONFIGURE_URL, r -> {
            Map<String, Object> app = new LinkedHashMap<>((Map<String, Object>) config.get("app"));
            for (Map.Entry<String, Object> e : app.entrySet()) {
                if (String.valueOf(e.getValue()).startsWith("page/")) {
                    e.setValue(CZApi.BASE_URL + e.getValue());
                }
            }
            return ok(app);
        });
        for (Map.Entry<String, Object> e : ((Map<String, Object>) config.get("pages")).entrySet()) {
            final Map<String, Object> page = (Map<String, Object>) e.getValue();
            b.route(e.getKey(), r -> new Backend.Html((String) page.get("title"), (String) page.get("text")));
        }

        // ---- SMS code, register, login ----
        b.route(CZApi.MSG_CODE, r -> {
            String phone = r.param("mobilePhone", "");
            String type = r.param("verifyCodeType", "");
            if (!phone.matches("1\\d{10}")) {
                return fail(1001, "手机号格式错误");
            }
            if ("1".equals(type) && b.store.user(phone) != null) {
                return fail(1101, "该手机号已注册");
            }
            if ("2".equals(type) && b.store.user(phone) == null) {
                return fail(1102, "该手机号未注册");
            }
            if (!"1".equals(type) && !"2".equals(type)) {
                return fail(1001, "验证码类型错误");
            }
            b.store.sendCode(phone, type);
            return ok(null);
        });
        b.route(CZApi.REGISTER, r -> {
            String phone = r.param("mobilePhone", r.param("userAccount", ""));
            String password = r.param("password", "");
            if (!phone.matches("1\\d{10}")) {
                return fail(1001, "手机号格式错误");
            }
            if (b.store.user(phone) != null) {
                return fail(1101, "该手机号已注册");
            }
            if (password.isEmpty()) {
                return fail(1001, "请输入密码");
            }
            if (!b.store.checkCode(phone, "1", r.param("verifyCode"))) {
                return fail(1103, "验证码错误");
            }
            User u = b.store.addUser(phone, password);
            HomeApi.welcome(u);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("userAccount", phone);
            return ok(data);
        });
        b.route(CZApi.LOGIN_URL, r -> {
            User u = b.store.user(r.param("userAccount", ""));
            if (u == null) {
                return fail(1102, "该手机号未注册");
            }
            if (!u.password.equalsIgnoreCase(r.param("password", ""))) {
                return fail(1104, "密码错误");
            }
            if (r.param("deviceToken") != null) {
                u.deviceId = r.param("deviceToken");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("accessToken", b.store.login(u));
            data.put("mobilePhone", u.phone);
            return ok(data);
        });
        b.routeAuth(CZApi.DEVICE_URL, r -> {
            User u = r.user();
            u.deviceId = r.param("deviceToken", u.deviceId);
            u.channelCode = r.param("channelCode", u.channelCode);
            return ok(null);
        });
        // SAVELOCTION_URL and SAVE_POSITION are the same path; the home tab sends it without a token.
        b.route(CZApi.SAVELOCTION_URL, r -> {
            User u = r.user();
            if (u != null) {
                u.city = r.param("cityName", u.city);
                u.lat = r.doubleParam("latitude", u.lat);
                u.lng = r.doubleParam("longitude", u.lng);
            }
            return ok(null);
        });

        // ---- passwords ----
        b.route("user/forget/loginPassword", r -> {
            String phone = r.param("mobilePhone", "");
            User u = b.store.user(phone);
            if (u == null) {
                return fail(1102, "该手机号未注册");
            }
            if (r.param("newPassword", "").isEmpty()) {
                return fail(1001, "请输入密码");
            }
            if (!b.store.checkCode(phone, "2", r.param("verifyCode"))) {
                return fail(1103, "验证码错误");
            }
            u.password = r.param("newPassword");
            b.store.logout(u);
            return ok(null);
        });
        b.routeAuth(CZApi.MODIFY_LOGIN_PSW, r -> {
            User u = r.user();
            if (!u.password.equalsIgnoreCase(r.param("oldPassword", ""))) {
                return fail(12006, "当前密码不正确");
            }
            if (r.param("newPassword", "").isEmpty()) {
                return fail(1001, "请输入新密码");
            }
            u.password = r.param("newPassword");
            return ok(null);
        });
        b.routeAuth(CZApi.LOGINOUT, r -> {
            b.store.logout(r.user());
            return ok(null);
        });

        // ---- user info ----
        b.routeAuth(CZApi.USER_INFO, r -> ok(userInfo(r.user())));
        b.routeAuth(CZApi.PERSONINFO, r -> {
            User u = r.user();
            String name = r.param("userName", "").trim();
            if (r.param("idCardNo") == null && !name.isEmpty()) { // SetNameActivity sends the name alone
                if (!name.matches("[\\u4e00-\\u9fa5]{2,30}")) {
                    return fail(1001, "姓名为2-30个中文字");
                }
                if (u.realName != null && !u.realName.isEmpty() && !name.equals(u.realName)) {
                    return fail(1202, "姓名已设置，如需修改请联系客服");
                }
                u.realName = name;
                return ok(userInfo(u));
            }
            String idCard = r.param("idCardNo", "").trim();
            if (!idCard.matches("\\d{15}|\\d{17}[\\dXx]")) {
                return fail(1001, "身份证格式错误");
            }
            if (u.idCardStatus == User.AUTH_OK && !idCard.equalsIgnoreCase(u.idCard)) {
                return fail(1201, "身份证已认证，如需修改请联系客服");
            }
            u.idCard = idCard.toUpperCase();
            u.idCardStatus = User.AUTH_OK;
            return ok(userInfo(u));
        });
        b.routeAuth(CZApi.VEHICLE_QUERY, r -> {
            List<Map<String, Object>> cars = new ArrayList<>();
            for (Map<String, Object> car : r.user().list("cars")) {
                Map<String, Object> row = new LinkedHashMap<>(car);
                row.remove("violations");
                cars.add(row);
            }
            return ok(cars);
        });
        b.routeAuth(CZApi.SALE_STATUS, r -> {
            User u = r.user();
            if (u.saleStatus == User.SALE_NONE) {
                return fail(2001, "您还未申请成为销售顾问");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("status", u.saleStatus);
            data.put("statusText", saleStatusText(u.saleStatus));
            return ok(data);
        });
        b.routeAuth(CZApi.FEED_BACK, r -> {
            String text = r.param("feedbackMessage", "").trim();
            if (text.isEmpty()) {
                return fail(1001, "请先输入您的反馈意见");
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("feedbackMessage", text);
            row.put("terminalType", r.param("terminalType", ""));
            row.put("createTime", System.currentTimeMillis());
            r.user().list("feedback").add(row);
            return ok(null);
        });
    }

    static Map<String, Object> userInfo(User u) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("mobilePhone", u.phone);
        data.put("userName", u.realName);
        data.put("idCardNo", u.idCard);
        data.put("idNoAuthStatus", u.idCardStatus);
        data.put("bankCardNo", u.bankCardNo);
        data.put("bankAuthStatus", u.bankCardStatus);
        data.put("registerTime", u.registerTime);
        return data;
    }

    static String saleStatusText(int status) {
        switch (status) {
            case User.SALE_REVIEW:
                return "审核中";
            case User.SALE_APPROVED:
                return "审核通过";
            case User.SALE_REFUSED:
                return "审核未通过";
            case User.SALE_FROZEN:
                return "您的销售顾问资格已冻结，请联系客服";
            default:
                return "未申请";
        }
    }
}
