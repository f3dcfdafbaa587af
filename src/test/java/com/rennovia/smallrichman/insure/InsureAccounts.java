package com.rennovia.smallrichman.insure;

import com.rennovia.smallrichman.TestSupport;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.host.backend.Backend;
import com.rennovia.smallrichman.host.backend.Store;
import com.rennovia.smallrichman.host.backend.User;

import java.util.List;
import java.util.Map;

/** Fresh accounts for the insurance tests, put in the backend's store and logged in through the app. */
final class InsureAccounts {
    private static int n;

    private InsureAccounts() {
    }

    /**
     * A new account holding copies of the seeded user's first `cars` policies, `orders` car-insurance orders
     * (order k, newest first, copies seeded order (k-1)%4 as "T&lt;phone&gt;-k") and, if asked, its seeded loan orders.
     */
    static User fresh(int cars, int orders, boolean loanOrders) {
        Backend b = TestSupport.backend();
        String phone = String.format("1779%07d", (System.currentTimeMillis() / 1000 + ++n) % 10000000);
        User seed = b.store.user("13800000001");
        User u = b.store.addUser(phone, Store.md5("123456a"));
        u.list("policies").addAll(Store.copyRows(seed.list("policies").subList(0, cars)));
        List<Map<String, Object>> seeded = seed.list("insureOrders");
        for (int k = 1; k <= orders; k++) {
            Map<String, Object> o = Store.copyRows(seeded.subList((k - 1) % 4, (k - 1) % 4 + 1)).get(0);
            o.put("orderId", "T" + phone + "-" + k);
            o.put("userId", phone);
            o.put("mobilePhone", phone);
            o.put("createTime", System.currentTimeMillis() - k * 60000L);
            if (((Number) o.get("status")).intValue() == 0) {
                o.put("payUrl", CZApi.INSURE_PAGE + "?orderId=" + o.get("orderId"));
            }
            u.list("insureOrders").add(o);
        }
        if (loanOrders) {
            for (Map<String, Object> o : Store.copyRows(seed.list("loanOrders"))) {
                if (String.valueOf(o.get("orderId")).startsWith("LO3")) {
                    u.list("loanOrders").add(o);
                }
            }
        }
        // login() waits for a stored token, so the previous user's one is cleared first
        TestSupport.sp().edit().putString("accessToken", "").commit();
        TestSupport.login(phone, "123456a");
        return u;
    }
}
