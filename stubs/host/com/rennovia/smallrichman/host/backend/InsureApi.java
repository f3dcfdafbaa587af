// Part of the backend stand-in for this build: the user's car policies ("policies" list: compulsory and
// commercial cover per plate), renewal requests, car-insurance orders ("insureOrders" list) with their
// commercial items, and the insurance page. Seeded policies and orders come from insure.json.
package com.rennovia.smallrichman.host.backend;

import static com.rennovia.smallrichman.host.backend.Backend.fail;
import static com.rennovia.smallrichman.host.backend.Backend.ok;
import static com.rennovia.smallrichman.host.backend.LoanApi.DAY;
import static com.rennovia.smallrichman.host.backend.LoanApi.byId;
import static com.rennovia.smallrichman.host.backend.LoanApi.num;
import static com.rennovia.smallrichman.host.backend.LoanApi.round2;

import com.rennovia.smallrichman.constant.CZApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class InsureApi {

    private static Map<String, Object> data;

    @SuppressWarnings("unchecked")
    static void register(Backend b) {
        data = Backend.data("insure.json");
        seed(b);

        // ---- policies ----
        b.routeAuth(CZApi.USER_VEHICLE_INSURE_LIST, r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> p : r.user().list("policies")) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("plateNo", p.get("plateNo"));
                row.put("insureId", p.get("insureId"));
                rows.add(row);
            }
            return ok(rows);
        });
        b.routeAuth(CZApi.USER_VEHICLE_INSURE_DETAIL_GET, r -> {
            Map<String, Object> p = byId(r.user().list("policies"), "insureId", r.param("insureId", ""));
            if (p == null) {
                return fail(4001, "保单不存在");
            }
            Map<String, Object> d = new LinkedHashMap<>(p);
            d.remove("holderIdNo");
            d.remove("modelType");
            d.put("complusory", cover(p.get("complusory")));
            d.put("commercial", cover(p.get("commercial")));
            d.put("renewalType", renewable(r.user(), p) ? "1" : "0");
            return ok(d);
        });
        b.routeAuth(CZApi.BASE_URL + "user/renewal/post", r -> {
            User u = r.user();
            String insureId = r.param("insureId", "");
            Map<String, Object> p = null;
            for (Map<String, Object> x : u.list("policies")) {
                if (insureId.equals(((Map<String, Object>) x.get("complusory")).get("insureId"))) {
                    p = x;
                }
            }
            if (p == null) {
                return fail(4001, "保单不存在");
            }
            if (!renewable(u, p)) {
                return fail(4002, "续保申请已提交，请勿重复提交");
            }
            String type = r.param("renewalType", "1");
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("insureId", insureId);
            row.put("plateNo", p.get("plateNo"));
            row.put("renewalType", type);
            row.put("createTime", System.currentTimeMillis());
            u.list("renewals").add(row);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("jumpType", "1".equals(type) ? "1" : "2");
            d.put("url", "1".equals(type) ? "" : CZApi.INSURE_PAGE + "?insureId=" + insureId);
            return ok(d);
        });

        // ---- orders ----
        b.routeAuth(CZApi.VEHICLE_INSURE_ORDER_LIST, r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> o : LoanApi.newestFirst(r.user().list("insureOrders"))) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (String k : new String[]{"orderId", "plateNo", "status", "statusText", "amount", "insureType",
                        "insureTypeText", "createTime"}) {
                    row.put(k, o.get(k));
                }
                rows.add(row);
            }
            return Backend.page(rows, r);
        });
        b.routeAuth(CZApi.VEHICLE_INSURE_ORDER_DETAIL, r -> {
            Map<String, Object> o = byId(r.user().list("insureOrders"), "orderId", r.param("orderId", ""));
            if (o == null) {
                return fail(4003, "订单不存在");
            }
            Map<String, Object> d = new LinkedHashMap<>(o);
            d.put("complusory", cover(o.get("complusory")));
            d.put("commercial", cover(o.get("commercial")));
            return ok(d);
        });
        b.routeAuth(CZApi.VEHICLE_INSURE_ORDER_COMMERCIAL_DETAIL, r -> {
            String kindId = r.param("kindId", "");
            String orderId = r.param("orderId", "");
            List<Map<String, Object>> from = orderId.isEmpty() ? r.user().list("policies") : r.user().list("insureOrders");
            for (Map<String, Object> x : from) {
                Map<String, Object> c = (Map<String, Object>) x.get("commercial");
                if (c != null && kindId.equals(c.get("kindId")) && (orderId.isEmpty() || orderId.equals(x.get("orderId")))) {
                    return ok(Store.copyRows(c.get("items")));
                }
            }
            return fail(4004, "商业险信息不存在");
        });

        // ---- the insurance page: the tab's page (the user's cars), a policy's quote (insureId), an order's payment (orderId) ----
        b.route(CZApi.INSURE_PAGE, r -> page(b, r));
    }

    @SuppressWarnings("unchecked")
    private static Backend.Html page(Backend b, Backend.Req r) {
        String orderId = r.param("orderId", "");
        String insureId = r.param("insureId", "");
        StringBuilder text = new StringBuilder();
        for (User u : b.store.users.values()) {
            Map<String, Object> o = orderId.isEmpty() ? null : byId(u.list("insureOrders"), "orderId", orderId);
            if (o != null) {
                text.append("订单号：").append(orderId).append("<br>车牌：").append(o.get("plateNo")).append("<br>险种：")
                        .append(o.get("insureTypeText")).append("<br>应付金额：").append(money(o.get("amount")))
                        .append("元<br>订单状态：").append(o.get("statusText"));
                return new Backend.Html("车险付款", text.toString());
            }
            for (Map<String, Object> p : insureId.isEmpty() ? new ArrayList<Map<String, Object>>() : u.list("policies")) {
                Map<String, Object> c = (Map<String, Object>) p.get("complusory");
                Map<String, Object> m = (Map<String, Object>) p.get("commercial");
                if (insureId.equals(p.get("insureId")) || c != null && insureId.equals(c.get("insureId"))) {
                    text.append(p.get("plateNo")).append(" ").append(p.get("modelType"));
                    text.append(c == null ? "" : "<br>交强险：" + c.get("insureCompany") + " " + money(c.get("insureExpense")) + "元");
                    for (Map<String, Object> item : Store.copyRows(m == null ? null : m.get("items"))) {
                        text.append("<br>").append(item.get("name")).append("：").append(money(item.get("premium"))).append("元");
                    }
                    text.append("<br>车船税：").append(money(p.get("vehicleTax"))).append("元<br>续保请保持手机畅通，销售顾问将与您联系。");
                    return new Backend.Html("车险报价", text.toString());
                }
            }
        }
        if (!orderId.isEmpty() || !insureId.isEmpty()) {
            return new Backend.Html("车险", orderId.isEmpty() ? "保单不存在" : "订单不存在");
        }
        text.append(data.get("intro"));
        User u = r.user();
        if (u == null) {
            return new Backend.Html("车险", text.append("<br>登录后可查看您车辆的保单与续保信息。").toString());
        }
        for (Map<String, Object> p : u.list("policies")) {
            Map<String, Object> c = (Map<String, Object>) p.get("complusory");
            text.append("<br><a href=\"").append(CZApi.INSURE_PAGE).append("?insureId=").append(p.get("insureId")).append("\">")
                    .append(p.get("plateNo")).append("</a>")
                    .append(c == null ? " 暂无交强险" : " 交强险" + new SimpleDateFormat("yyyy-MM-dd")
                            .format(new Date(((Number) c.get("expireTime")).longValue())) + "到期");
        }
        return new Backend.Html("车险", text.toString());
    }

    private static String money(Object o) {
        return String.format("%.2f", num(o));
    }

    /** A renewal is offered while the compulsory cover ends within renewalDays and none was requested. */
    @SuppressWarnings("unchecked")
    private static boolean renewable(User u, Map<String, Object> p) {
        Map<String, Object> c = (Map<String, Object>) p.get("complusory");
        if (c == null || ((Number) c.get("expireTime")).longValue()
                > System.currentTimeMillis() + ((Number) data.get("renewalDays")).longValue() * DAY) {
            return false;
        }
        return byId(u.list("renewals"), "insureId", (String) c.get("insureId")) == null;
    }

    /** A cover block without its items (those are served by the commercial detail). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> cover(Object block) {
        if (block == null) {
            return null;
        }
        Map<String, Object> c = new LinkedHashMap<>((Map<String, Object>) block);
        c.remove("items");
        return c;
    }

    @SuppressWarnings("unchecked")
    private static void seed(Backend b) {
        long now = System.currentTimeMillis();
        Map<String, Object> status = (Map<String, Object>) data.get("orderStatus");
        Map<String, Object> types = (Map<String, Object>) data.get("insureType");
        for (Map.Entry<String, Object> e : ((Map<String, Object>) data.get("seed")).entrySet()) {
            User u = b.store.user(e.getKey());
            if (u == null) {
                continue;
            }
            Map<String, Object> s = (Map<String, Object>) e.getValue();
            for (Map<String, Object> p : Store.copyRows(s.get("policies"))) {
                for (String part : new String[]{"complusory", "commercial"}) {
                    Map<String, Object> c = p.get(part) == null ? null
                            : new LinkedHashMap<>((Map<String, Object>) p.get(part));
                    if (c != null) {
                        c.put("expireTime", now + ((Number) c.remove("expireInDays")).longValue() * DAY);
                        c.putIfAbsent("kindId", "");
                    }
                    p.put(part, c);
                }
                u.list("policies").add(p);
            }
            for (Map<String, Object> x : Store.copyRows(s.get("orders"))) {
                Map<String, Object> p = byId(u.list("policies"), "insureId", (String) x.get("policy"));
                List<Object> parts = (List<Object>) x.get("parts");
                int st = ((Number) x.get("status")).intValue();
                String type = parts.size() == 2 ? "3" : "complusory".equals(parts.get(0)) ? "1" : "2";
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("orderId", x.get("orderId"));
                o.put("userId", u.phone);
                o.put("userName", p.get("insureHolder"));
                o.put("mobilePhone", u.phone);
                o.put("idNo", p.get("holderIdNo"));
                o.put("plateNo", p.get("plateNo"));
                o.put("chassisNo", p.get("chassisNo"));
                o.put("engineNo", p.get("engineNo"));
                o.put("modelType", p.get("modelType"));
                o.put("travelTax", p.get("vehicleTax"));
                double amount = num(p.get("vehicleTax"));
                for (String part : new String[]{"complusory", "commercial"}) {
                    Map<String, Object> c = parts.contains(part) ? (Map<String, Object>) p.get(part) : null;
                    o.put(part, c == null ? null : new LinkedHashMap<>(c));
                    amount += c == null ? 0 : num(c.get("insureExpense"));
                }
                o.put("amount", round2(amount));
                o.put("insureType", type);
                o.put("insureTypeText", types.get(type));
                o.put("status", st);
                o.put("statusText", status.get(String.valueOf(st)));
                o.put("payUrl", st == 0 ? CZApi.INSURE_PAGE + "?orderId=" + x.get("orderId") : "");
                o.put("createTime", now - ((Number) x.get("createdDaysAgo")).longValue() * DAY);
                u.list("insureOrders").add(o);
            }
        }
    }
}
