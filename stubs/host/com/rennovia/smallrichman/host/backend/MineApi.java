// Part of the backend stand-in for this build: version check and the apk it points at, and the sales adviser's
// part: orders placed for customers ("saleOrders" list), commissions computed from their amounts
// ("commissions" list), totals and the adviser's own data (User.saleInfo). Seeds come from mine.json.
package com.rennovia.smallrichman.host.backend;

import static com.rennovia.smallrichman.host.backend.Backend.fail;
import static com.rennovia.smallrichman.host.backend.Backend.ok;
import static com.rennovia.smallrichman.host.backend.LoanApi.ago;
import static com.rennovia.smallrichman.host.backend.LoanApi.byId;
import static com.rennovia.smallrichman.host.backend.LoanApi.num;
import static com.rennovia.smallrichman.host.backend.LoanApi.round2;

import com.rennovia.smallrichman.constant.CZApi;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MineApi {

    static final String APK = "download/app.apk";
    private static Map<String, Object> data;

    @SuppressWarnings("unchecked")
    static void register(Backend b) {
        data = Backend.data("mine.json");
        final Map<String, Object> version = (Map<String, Object>) data.get("version");
        seed(b);

        // ---- version ----
        b.route(CZApi.VERSION_URL, r -> {
            int latest = ((Number) version.get("versionCode")).intValue();
            int mine = r.intParam("versionCode", 0);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("versionCode", latest);
            d.put("versionName", version.get("versionName"));
            d.put("updateType", mine >= latest ? "1"
                    : mine < ((Number) version.get("minVersionCode")).intValue() ? "3" : "2");
            d.put("introduction", version.get("introduction"));
            d.put("downloadUrl", CZApi.BASE_URL + APK);
            return ok(d);
        });
        // The download body is only a short UTF-8 text served under the APK MIME type, not an
        // installable package, so an Android package installer rejects what the app fetches,
        // whereas a real update server would serve an actual APK.
        final byte[] apk = ("stand-in apk " + version.get("versionName")).getBytes(StandardCharsets.UTF_8);
        b.route(APK, r -> new Backend.Raw("application/vnd.android.package-archive", apk));

        // ---- adviser: totals and commissions ----
        b.routeAuth(CZApi.SALE_FUNDS, r -> {
            double done = 0, doing = 0;
            for (Map<String, Object> c : r.user().list("commissions")) {
                if (((Number) c.get("orderCommissStatus")).intValue() == 2) {
                    done += num(c.get("commissAmount"));
                } else {
                    doing += num(c.get("commissAmount"));
                }
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("commissAmount", round2(done));
            d.put("processAmount", round2(doing));
            return ok(d);
        });
        b.routeAuth(CZApi.COMMISS_LIST, r -> {
            String status = r.param("orderCommissStatus", "1");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : r.user().list("commissions")) {
                if (status.equals(LoanApi.text(c.get("orderCommissStatus")))) {
                    rows.add(new LinkedHashMap<>(c));
                }
            }
            rows.sort(Comparator.comparingLong((Map<String, Object> c) -> ((Number) c.get("tradeTime")).longValue())
                    .reversed());
            return Backend.page(rows, r);
        });
        b.routeAuth(CZApi.COMMIT_GET, r -> {
            Map<String, Object> c = byId(r.user().list("commissions"), "orderId", r.param("orderId", ""));
            return c == null ? fail(2003, "返佣记录不存在") : ok(new LinkedHashMap<>(c));
        });

        // ---- adviser: orders ----
        b.routeAuth(CZApi.ORDER_LIST, r -> {
            boolean current = "1".equals(r.param("orderStatus", "1"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> o : LoanApi.newestFirst(r.user().list("saleOrders"))) {
                if (current(o) == current) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("orderId", o.get("orderId"));
                    row.put("userName", o.get("userName"));
                    row.put("orderStatus", o.get("orderStatus"));
                    row.put("orderStatusText", o.get("orderStatusText"));
                    row.put("loanAmount", loanAmount(o));
                    rows.add(row);
                }
            }
            return Backend.page(rows, r);
        });
        b.routeAuth(CZApi.ORDER_GET, r -> {
            Map<String, Object> o = byId(r.user().list("saleOrders"), "orderId", r.param("orderId", ""));
            return o == null ? fail(2004, "订单不存在") : ok(new LinkedHashMap<>(o));
        });
        b.routeAuth(CZApi.ORDER_PLACE, r -> {
            User u = r.user();
            if (u.saleStatus != User.SALE_APPROVED) {
                return fail(2002, "您还不是销售顾问，不能提交订单");
            }
            double amount = r.doubleParam("expectAmount", 0);
            int period = r.intParam("period", 0);
            if (amount <= 0 || period <= 0) {
                return fail(1001, "请输入贷款金额并选择贷款期限");
            }
            long now = System.currentTimeMillis();
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("orderId", LoanApi.nextId("SO"));
            for (String k : new String[]{"userName", "mobilePhone", "idCardNo", "province", "city", "latitude",
                    "longitude"}) {
                o.put(k, r.param(k, ""));
            }
            o.put("married", "");
            o.put("marriedText", "");
            o.put("duty", "");
            o.put("dutyText", "");
            o.put("expectAmount", amount);
            o.put("realAmount", 0.0);
            o.put("period", period);
            o.put("corpName", "");
            o.put("createTime", now);
            o.put("processTime", 0L);
            o.put("tradeTime", 0L);
            setStatus(o, 0);
            u.list("saleOrders").add(o);
            commission(u, o, 0L);
            return ok(new LinkedHashMap<>(o));
        });

        // ---- adviser: own data ----
        b.routeAuth(CZApi.SALE_USER_INFO, r -> {
            User u = r.user();
            return u.saleInfo.isEmpty() ? fail(2001, "您还未申请成为销售顾问") : ok(new LinkedHashMap<>(u.saleInfo));
        });
        b.routeAuth(CZApi.SALE_USER_INFO_UPDATE, r -> {
            User u = r.user();
            if (u.saleInfo.isEmpty()) {
                return fail(2001, "您还未申请成为销售顾问");
            }
            String name = r.param("organizationName", "").trim();
            if (name.length() < 2 || name.length() > 20) {
                return fail(1001, "机构名称为2-20个字符");
            }
            u.saleInfo.put("organizationName", name);
            for (String k : new String[]{"province", "city"}) {
                String v = r.param(k, "");
                if (!v.isEmpty() && !"null".equals(v)) {
                    u.saleInfo.put(k, v);
                }
            }
            return ok(new LinkedHashMap<>(u.saleInfo));
        });
    }

    @SuppressWarnings("unchecked")
    private static boolean current(Map<String, Object> o) {
        return ((List<Object>) data.get("currentStatus")).contains(((Number) o.get("orderStatus")).longValue());
    }

    private static double loanAmount(Map<String, Object> o) {
        return ((Number) o.get("orderStatus")).intValue() == 8 ? num(o.get("realAmount")) : num(o.get("expectAmount"));
    }

    @SuppressWarnings("unchecked")
    private static void setStatus(Map<String, Object> o, int status) {
        o.put("orderStatus", status);
        o.put("orderStatusText", ((Map<String, Object>) data.get("orderStatus")).get(String.valueOf(status)));
    }

    /** The order's commission: amount × commissionRate, pending until paymentTime is set. */
    @SuppressWarnings("unchecked")
    private static void commission(User u, Map<String, Object> o, long paymentTime) {
        int status = paymentTime > 0 ? 2 : 1;
        String text = (String) ((Map<String, Object>) data.get("commissStatus")).get(String.valueOf(status));
        long trade = ((Number) o.get("tradeTime")).longValue();
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("orderId", o.get("orderId"));
        c.put("userName", o.get("userName"));
        c.put("loanAmount", loanAmount(o));
        c.put("commissAmount", round2(loanAmount(o) * num(data.get("commissionRate"))));
        c.put("orderCommissStatus", status);
        c.put("orderCommissStatusText", text);
        c.put("status", status);
        c.put("statusText", text);
        c.put("corpName", o.get("corpName"));
        c.put("period", o.get("period"));
        c.put("createTime", o.get("createTime"));
        c.put("tradeTime", trade > 0 ? trade : o.get("createTime"));
        c.put("paymentTime", paymentTime);
        u.list("commissions").add(c);
    }

    @SuppressWarnings("unchecked")
    private static void seed(Backend b) {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) data.get("seed")).entrySet()) {
            User u = b.store.user(e.getKey());
            if (u == null) {
                continue;
            }
            for (Map<String, Object> o : Store.copyRows(((Map<String, Object>) e.getValue()).get("orders"))) {
                o.putIfAbsent("realAmount", 0.0);
                o.putIfAbsent("corpName", "");
                o.put("period", ((Number) o.get("period")).intValue());
                o.put("createTime", ago(o.remove("createdDaysAgo"), now));
                o.put("processTime", ago(o.remove("processedDaysAgo"), now));
                o.put("tradeTime", ago(o.remove("tradedDaysAgo"), now));
                long paid = ago(o.remove("paidDaysAgo"), now);
                setStatus(o, ((Number) o.get("orderStatus")).intValue());
                u.list("saleOrders").add(o);
                if (current(o) || ((Number) o.get("orderStatus")).intValue() == 8) {
                    commission(u, o, paid);
                }
            }
        }
    }
}
