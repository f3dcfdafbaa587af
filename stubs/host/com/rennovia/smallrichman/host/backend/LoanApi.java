// Part of the backend stand-in for this build: loan products and their images, loan applications, the user's
// loans ("loans" list), repayment plans computed from amount, period and monthly rate, card checks before
// repayment, fees and repayment orders. Products and seeded loans come from loans.json.
package com.rennovia.smallrichman.host.backend;

import static com.rennovia.smallrichman.host.backend.Backend.fail;
import static com.rennovia.smallrichman.host.backend.Backend.ok;

import com.rennovia.smallrichman.constant.CZApi;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class LoanApi {

    static final long DAY = 24L * 3600 * 1000;
    static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai");
    private static Map<String, Object> data;
    private static List<Map<String, Object>> products;

    @SuppressWarnings("unchecked")
    static void register(Backend b) {
        data = Backend.data("loans.json");
        products = Store.copyRows(data.get("products"));
        seed(b);

        // ---- products ----
        for (Map<String, Object> p : products) {
            final byte[] banner = png((String) p.get("color"), 750, 300);
            final byte[] icon = png((String) p.get("color"), 120, 120);
            b.route(imagePath(p, ""), r -> new Backend.Raw("image/png", banner));
            b.route(imagePath(p, "_icon"), r -> new Backend.Raw("image/png", icon));
        }
        b.route(CZApi.LOAN_PRODUCT, LoanApi::productList);
        b.route(CZApi.LOAN_PRODUCT_DETAIL, r -> {
            Map<String, Object> p = product(r.param("productId", ""));
            return p == null ? fail(3001, "产品不存在") : ok(productDetail(p));
        });

        // ---- applications (loan product orders) ----
        b.routeAuth(CZApi.LOAN_PRODUCT_ORDER_PLACE, r -> {
            User u = r.user();
            Map<String, Object> p = product(r.param("productId", ""));
            if (p == null) {
                return fail(3001, "产品不存在");
            }
            double amount = r.doubleParam("expectAmount", 0);
            if (amount < num(p.get("minAmount")) || amount > num(p.get("maxAmount"))) {
                return fail(3002, "贷款金额不在产品额度范围内（" + productDetail(p).get("quotaScope") + "）");
            }
            int period = r.intParam("period", 0);
            if (annual(p, period) < 0) {
                return fail(3003, "该产品没有" + period + "期的贷款期限");
            }
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("orderId", nextId("LO"));
            o.put("productId", p.get("productId"));
            o.put("productName", p.get("productName"));
            o.put("userName", r.param("userName", ""));
            o.put("mobilePhone", r.param("mobilePhone", ""));
            o.put("idCardNo", r.param("idCardNo", ""));
            o.put("province", r.param("province", ""));
            o.put("city", r.param("city", ""));
            o.put("expectAmount", amount);
            o.put("loanAmount", 0.0);
            o.put("period", period);
            o.put("status", 0);
            o.put("createTime", System.currentTimeMillis());
            o.put("processTime", 0L);
            o.put("tradeTime", 0L);
            u.list("loanOrders").add(0, o);
            return ok(orderRow(o));
        });
        b.routeAuth(CZApi.LOAN_PRODUCT_ORDER_LIST, r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> o : newestFirst(r.user().list("loanOrders"))) {
                rows.add(orderRow(o));
            }
            return Backend.page(rows, r);
        });
        b.routeAuth(CZApi.LOAN_PRODUCT_ORDER_DETAIL, r -> {
            Map<String, Object> o = byId(r.user().list("loanOrders"), "orderId", r.param("orderId", ""));
            return o == null ? fail(3004, "订单不存在") : ok(orderRow(o));
        });

        // ---- my loans ----
        b.routeAuth(CZApi.LOAN_LIST, r -> {
            String status = r.param("status", "1");
            String type = r.param("LoanType", "0");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> loan : r.user().list("loans")) {
                if (status.equals(text(loan.get("status"))) && ("0".equals(type) || type.equals(loan.get("type")))) {
                    rows.add(loanDetail(loan));
                }
            }
            return ok(rows);
        });
        Backend.Handler detail = r -> {
            Map<String, Object> loan = loan(r);
            return loan == null ? fail(3101, "贷款不存在") : ok(loanDetail(loan));
        };
        b.routeAuth(CZApi.LOAN_DETAIL, detail);
        b.routeAuth(CZApi.USER_LOAN_TURN_DETAIL, detail);
        b.routeAuth(CZApi.PAYPLAN_LIST, r -> {
            Map<String, Object> loan = loan(r);
            if (loan == null) {
                return fail(3101, "贷款不存在");
            }
            List<Map<String, Object>> plan = plan(loan);
            List<Map<String, Object>> rows = new ArrayList<>();
            if ("6".equals(r.param("status"))) {
                // paid periods, latest first: page 1 holds the latest ones
                for (Map<String, Object> row : plan) {
                    if (((Number) row.get("status")).intValue() == 6) {
                        rows.add(0, row);
                    }
                }
            } else if ("2".equals(text(loan.get("status")))) {
                rows = plan;
            } else {
                rows = plan.subList(paid(loan), plan.size());
            }
            return Backend.page(rows, r);
        });

        // ---- repayment ----
        b.routeAuth(CZApi.REPAYMENT_GET, r -> {
            Map<String, Object> loan = loan(r);
            if (loan == null) {
                return fail(3101, "贷款不存在");
            }
            User u = r.user();
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("userName", u.realName);
            d.put("idCardNo", u.idCard);
            double due = due(loan);
            double fee = fee(due);
            d.put("repaymentAmount", due);
            d.put("feeAmount", fee);
            d.put("totalAmount", round2(due + fee));
            d.put("bankCardNo", u.bankCardNo);
            d.put("creditCardNo", loan.get("creditCardNo"));
            boolean done = remain(loan) == 0;
            d.put("creditCardAuthStatus", done ? User.AUTH_NONE : ((Number) loan.get("creditCardAuthStatus")).intValue());
            d.put("bankCardAuthStatus", done ? User.AUTH_NONE : u.bankCardStatus);
            return ok(d);
        });
        b.routeAuth(CZApi.REPAYMENT_PAY_CHECK, r -> {
            Map<String, Object> loan = loan(r);
            if (loan == null) {
                return fail(3101, "贷款不存在");
            }
            int type;
            if (remain(loan) > 0) {
                type = 4;
            } else {
                type = payOrders(r.user(), (String) loan.get("loanId")).isEmpty() ? 1 : 3;
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("checkResultType", type);
            return ok(d);
        });
        b.routeAuth(CZApi.CREDIT_AUTH, r -> {
            Map<String, Object> loan = loan(r);
            if (loan == null) {
                return fail(3101, "贷款不存在");
            }
            String card = (String) loan.get("creditCardNo");
            if (card == null || card.isEmpty()) {
                return fail(12031, "未找到该贷款的还款信用卡");
            }
            loan.put("creditCardAuthStatus", User.AUTH_OK);
            r.user().creditCardNo = card;
            r.user().creditCardStatus = User.AUTH_OK;
            return ok(null);
        });
        b.routeAuth(CZApi.CARDSURE_URL, r -> {
            User u = r.user();
            String name = r.param("userName", "").trim();
            String id = r.param("idCardNo", "").trim().toUpperCase();
            String card = r.param("cardNo", "").replace(" ", "");
            if (name.isEmpty() || id.isEmpty() || card.isEmpty()) {
                return fail(1001, "请填写完整的姓名、身份证号和银行卡号");
            }
            int fails = u.extra.get("bankCardFails") == null ? 0 : (Integer) u.extra.get("bankCardFails");
            if (fails >= 3) {
                return fail(12023, "银行卡认证失败次数过多，请联系客服");
            }
            if (u.bankCardStatus == User.AUTH_OK && card.equals(u.bankCardNo) && name.equals(u.realName)
                    && id.equals(u.idCard)) {
                return fail(12024, "银行卡已认证");
            }
            boolean match = id.matches("\\d{17}[\\dX]") && card.matches("\\d{16,19}")
                    && (u.realName == null || u.realName.equals(name))
                    && (u.idCardStatus != User.AUTH_OK || id.equals(u.idCard));
            if (!match) {
                u.extra.put("bankCardFails", ++fails);
                return fails >= 3 ? fail(12023, "银行卡认证失败次数过多，请联系客服")
                        : fail(12022, "姓名、身份证号与银行卡信息不一致，您还可以尝试" + (3 - fails) + "次");
            }
            u.realName = name;
            u.idCard = id;
            u.idCardStatus = User.AUTH_OK;
            u.bankCardNo = card;
            u.bankCardStatus = User.AUTH_OK;
            return ok(null);
        });
        b.route(CZApi.PAY_ORDER_FEE, r -> {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("fee", fee(r.doubleParam("amount", 0)));
            return ok(d);
        });
        b.routeAuth(CZApi.REPAYMENT_PAY_CONFIRM, r -> {
            User u = r.user();
            Map<String, Object> loan = loan(r);
            if (loan == null) {
                return fail(3101, "贷款不存在");
            }
            if (u.bankCardStatus != User.AUTH_OK) {
                return fail(12021, "请先完成银行卡认证");
            }
            double amount = money(r.param("repaymentAmount", ""));
            if (amount <= 0) {
                return fail(3102, "请输入正确金额");
            }
            if (amount > balance(loan)) {
                return fail(3103, "还款金额超过剩余应还金额" + String.format("%.2f", balance(loan)) + "元");
            }
            double fee = fee(amount);
            Map<String, Object> o = payOrder(u, loan, amount, fee, System.currentTimeMillis(), 0);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("orderId", o.get("orderId"));
            d.put("paymentOrderView", payOrderView(u, loan, o, r));
            return ok(d);
        });
        b.routeAuth(CZApi.PAY_ORDER_LIST, r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> o : payOrders(r.user(), r.param("loanId", ""))) {
                rows.add(payRow(o));
            }
            return Backend.page(rows, r);
        });
        b.routeAuth(CZApi.REPAYMENT_PAY_ORDER_GET, r -> {
            Map<String, Object> o = byId(r.user().list("payOrders"), "orderId", r.param("orderId", ""));
            return o == null ? fail(3104, "订单不存在") : ok(payRow(o));
        });
    }

    /** LOAN_PRODUCT: one page of the products. */
    public static Object productList(Backend.Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : products) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("productId", p.get("productId"));
            row.put("productName", p.get("productName"));
            row.put("imageUrl", CZApi.BASE_URL + imagePath(p, ""));
            rows.add(row);
        }
        return Backend.page(rows, r);
    }

    // ---- seed ----

    @SuppressWarnings("unchecked")
    private static void seed(Backend b) {
        long now = System.currentTimeMillis();
        Map<String, Object> seeds = (Map<String, Object>) data.get("seed");
        for (Map.Entry<String, Object> e : seeds.entrySet()) {
            User u = b.store.user(e.getKey());
            if (u == null) {
                continue;
            }
            Map<String, Object> s = (Map<String, Object>) e.getValue();
            for (Map<String, Object> loan : Store.copyRows(s.get("loans"))) {
                addLoan(u, loan);
            }
            for (Map<String, Object> o : Store.copyRows(s.get("loanOrders"))) {
                Map<String, Object> p = product((String) o.get("productId"));
                o.put("productName", p.get("productName"));
                o.put("userName", u.realName);
                o.put("mobilePhone", u.phone);
                o.put("period", ((Number) o.get("period")).intValue());
                o.put("status", ((Number) o.get("status")).intValue());
                o.put("createTime", ago(o.remove("createdDaysAgo"), now));
                o.put("processTime", ago(o.remove("processedDaysAgo"), now));
                o.put("tradeTime", ago(o.remove("tradedDaysAgo"), now));
                u.list("loanOrders").add(o);
            }
        }
    }

    /**
     * Gives the user a loan written as in loans.json ("debitDaysAgo" instead of "debitDate"): the periods
     * due by now count as paid (all for status 2), each with its paid repayment order.
     */
    public static void addLoan(User u, Map<String, Object> loan) {
        long now = System.currentTimeMillis();
        loan.put("debitDate", now - ((Number) loan.remove("debitDaysAgo")).longValue() * DAY);
        loan.put("period", ((Number) loan.get("period")).intValue());
        loan.put("status", ((Number) loan.get("status")).intValue());
        loan.put("creditCardAuthStatus", 1);
        int paid = 0;
        if (loan.get("status").equals(2)) {
            paid = period(loan);
        } else {
            while (paid < period(loan) && dueTime(loan, paid + 1) <= now) {
                paid++;
            }
        }
        loan.put("paidPeriods", paid);
        u.list("loans").add(loan);
        for (int k = 1; k <= paid; k++) {
            double amount = instalment(loan, k);
            payOrder(u, loan, amount, fee(amount), dueTime(loan, k) - DAY, 1);
        }
    }

    static long ago(Object days, long now) {
        return days == null ? 0L : now - ((Number) days).longValue() * DAY;
    }

    // ---- products ----

    static Map<String, Object> product(String id) {
        return byId(products, "productId", id);
    }

    private static String imagePath(Map<String, Object> p, String suffix) {
        return "img/loan_" + p.get("productId") + suffix + ".png";
    }

    /** The monthly rate of the product's period, or -1 when it has no such period. */
    @SuppressWarnings("unchecked")
    private static double annual(Map<String, Object> p, int period) {
        for (Map<String, Object> pe : (List<Map<String, Object>>) p.get("periods")) {
            if (String.valueOf(period).equals(pe.get("period"))) {
                return num(pe.get("annual"));
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> productDetail(Map<String, Object> p) {
        List<Map<String, Object>> periods = (List<Map<String, Object>>) p.get("periods");
        int minP = Integer.MAX_VALUE, maxP = 0;
        double minA = Double.MAX_VALUE, maxA = 0;
        for (Map<String, Object> pe : periods) {
            int n = Integer.parseInt((String) pe.get("period"));
            minP = Math.min(minP, n);
            maxP = Math.max(maxP, n);
            minA = Math.min(minA, num(pe.get("annual")));
            maxA = Math.max(maxA, num(pe.get("annual")));
        }
        double minAmount = num(p.get("minAmount")), maxAmount = num(p.get("maxAmount"));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("productId", p.get("productId"));
        d.put("productName", p.get("productName"));
        d.put("subTitle", p.get("subTitle"));
        d.put("quotaScope", wan(minAmount) + "-" + wan(maxAmount) + "元");
        d.put("periodScope", minP + "-" + maxP + "个月");
        d.put("minPeriod", minP);
        d.put("maxPeriod", maxP);
        d.put("minAmount", minAmount);
        d.put("maxAmount", maxAmount);
        d.put("repaymentType", p.get("repaymentType"));
        d.put("repaymentTypeText", p.get("repaymentTypeText"));
        d.put("minAnnual", minA);
        d.put("maxAnnual", maxA);
        d.put("annualScope", percent(minA) + "-" + percent(maxA));
        d.put("productIconUrl", CZApi.BASE_URL + imagePath(p, "_icon"));
        d.put("requirement", p.get("requirement"));
        d.put("material", p.get("material"));
        d.put("describe", p.get("describe"));
        d.put("periods", Store.copyRows(periods));
        return d;
    }

    private static String wan(double v) {
        return v >= 10000 ? trim(v / 10000) + "万" : trim(v);
    }

    private static String percent(double rate) {
        return trim(Math.round(rate * 1000000) / 10000.0) + "%";
    }

    private static String trim(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> orderRow(Map<String, Object> o) {
        Map<String, Object> row = new LinkedHashMap<>(o);
        int status = ((Number) o.get("status")).intValue();
        row.put("statusText", ((Map<String, Object>) data.get("orderStatus")).get(String.valueOf(status)));
        row.put("amount", status == 8 ? o.get("loanAmount") : o.get("expectAmount"));
        return row;
    }

    // ---- loans and plans ----

    private static Map<String, Object> loan(Backend.Req r) {
        return byId(r.user().list("loans"), "loanId", r.param("loanId", ""));
    }

    static int period(Map<String, Object> loan) {
        return ((Number) loan.get("period")).intValue();
    }

    static int paid(Map<String, Object> loan) {
        return ((Number) loan.get("paidPeriods")).intValue();
    }

    static int remain(Map<String, Object> loan) {
        return period(loan) - paid(loan);
    }

    /** Equal instalments of (amount + amount × monthly rate × periods) / periods; the last takes the rounding. */
    static double instalment(Map<String, Object> loan, int k) {
        double amount = num(loan.get("amount"));
        int n = period(loan);
        double total = round2(amount + amount * num(loan.get("rate")) * n);
        double each = round2(total / n);
        return k < n ? each : round2(total - each * (n - 1));
    }

    /** Period k falls due k months after the debit date. */
    static long dueTime(Map<String, Object> loan, int k) {
        Calendar c = Calendar.getInstance(ZONE);
        c.setTimeInMillis(((Number) loan.get("debitDate")).longValue());
        c.add(Calendar.MONTH, k);
        return c.getTimeInMillis();
    }

    static List<Map<String, Object>> plan(Map<String, Object> loan) {
        long now = System.currentTimeMillis();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int k = 1; k <= period(loan); k++) {
            long due = dueTime(loan, k);
            int status;
            String text;
            if (k <= paid(loan)) {
                status = 6;
                text = "已还款";
            } else if (due < now) {
                status = 3;
                text = "已逾期";
            } else if (k == paid(loan) + 1 || dueTime(loan, k - 1) < now) {
                status = 1;
                text = "待还款";
            } else {
                status = 0;
                text = "未到期";
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("period", k);
            row.put("repaymentAmount", instalment(loan, k));
            row.put("repaymentTime", due);
            row.put("status", status);
            row.put("statusText", text);
            rows.add(row);
        }
        return rows;
    }

    static double balance(Map<String, Object> loan) {
        double sum = 0;
        for (int k = paid(loan) + 1; k <= period(loan); k++) {
            sum += instalment(loan, k);
        }
        return round2(sum);
    }

    private static double overdue(Map<String, Object> loan) {
        double sum = 0;
        for (int k = paid(loan) + 1; k <= period(loan) && dueTime(loan, k) < System.currentTimeMillis(); k++) {
            sum += instalment(loan, k);
        }
        return round2(sum);
    }

    @SuppressWarnings("unchecked")
    private static double overdueInterest(Map<String, Object> loan) {
        double rate = num(((Map<String, Object>) data.get("fee")).get("overdueDayRate"));
        long now = System.currentTimeMillis();
        double sum = 0;
        for (int k = paid(loan) + 1; k <= period(loan) && dueTime(loan, k) < now; k++) {
            sum += instalment(loan, k) * rate * ((now - dueTime(loan, k)) / DAY);
        }
        return round2(sum);
    }

    /** What falls due now: the overdue periods with interest, else the next period. */
    private static double due(Map<String, Object> loan) {
        if (remain(loan) == 0) {
            return 0;
        }
        double overdue = overdue(loan);
        return overdue > 0 ? round2(overdue + overdueInterest(loan)) : instalment(loan, paid(loan) + 1);
    }

    private static Map<String, Object> loanDetail(Map<String, Object> loan) {
        Map<String, Object> d = new LinkedHashMap<>(loan);
        d.remove("creditCardNo");
        d.remove("rate");
        d.put("remainPeriod", remain(loan));
        d.put("balance", balance(loan));
        d.put("overdue", overdue(loan));
        d.put("overDueInterest", overdueInterest(loan));
        return d;
    }

    // ---- fees and repayment orders ----

    @SuppressWarnings("unchecked")
    static double fee(double amount) {
        Map<String, Object> f = (Map<String, Object>) data.get("fee");
        return amount <= 0 ? 0 : round2(Math.max(num(f.get("min")), amount * num(f.get("rate"))));
    }

    private static Map<String, Object> payOrder(User u, Map<String, Object> loan, double amount, double fee,
                                                long time, int status) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("orderId", "PO" + loan.get("loanId") + "-" + (payOrders(u, (String) loan.get("loanId")).size() + 1));
        o.put("loanId", loan.get("loanId"));
        o.put("typeText", "贷款还款");
        o.put("amount", amount);
        o.put("fee", fee);
        o.put("total", round2(amount + fee));
        o.put("status", status);
        o.put("statusText", status == 1 ? "还款成功" : "待支付");
        o.put("createTime", time);
        o.put("paymentTime", status == 1 ? time + 60000 : 0L);
        o.put("refundStatus", 0);
        o.put("refundTime", 0L);
        u.list("payOrders").add(o);
        return o;
    }

    private static List<Map<String, Object>> payOrders(User u, String loanId) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : newestFirst(u.list("payOrders"))) {
            if (loanId.isEmpty() || loanId.equals(o.get("loanId"))) {
                rows.add(o);
            }
        }
        return rows;
    }

    private static Map<String, Object> payRow(Map<String, Object> o) {
        return new LinkedHashMap<>(o);
    }

    /** The order handed to the payment SDK (PayOrder's fields), signed with MD5 over the sorted fields. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> payOrderView(User u, Map<String, Object> loan, Map<String, Object> o,
                                                    Backend.Req r) {
        Map<String, Object> conf = (Map<String, Object>) data.get("payOrder");
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setTimeZone(ZONE);
        Map<String, Object> risk = new LinkedHashMap<>();
        risk.put("userName", u.realName);
        risk.put("idCardNo", u.idCard);
        risk.put("mobilePhone", u.phone);
        TreeMap<String, String> v = new TreeMap<>();
        v.put("name_goods", loan.get("productName") + "还款");
        v.put("money_order", String.format("%.2f", num(o.get("total"))));
        v.put("info_order", "贷款" + loan.get("loanId") + "还款" + String.format("%.2f", num(o.get("amount"))) + "元");
        v.put("notify_url", CZApi.BASE_URL + "user/repayment/notify");
        v.put("busi_partner", (String) conf.get("busiPartner"));
        v.put("oid_partner", (String) conf.get("oidPartner"));
        v.put("no_order", (String) o.get("orderId"));
        v.put("valid_order", (String) conf.get("validMinutes"));
        v.put("dt_order", f.format(new Date(((Number) o.get("createTime")).longValue())));
        v.put("risk_item", Backend.GSON.toJson(risk));
        v.put("acct_name", r.param("userName", u.realName));
        v.put("id_no", r.param("idCardNo", u.idCard));
        v.put("card_no", r.param("bankCardNo", u.bankCardNo));
        v.put("user_id", u.phone);
        v.put("sign_type", "MD5");
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : v.entrySet()) {
            s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        v.put("sign", Store.md5(s + "key=" + conf.get("oidPartner")));
        return new LinkedHashMap<>(v);
    }

    // ---- helpers ----

    private static long lastId;

    /** A new id: the prefix and a number that grows with the clock and never repeats. */
    static synchronized String nextId(String prefix) {
        lastId = Math.max(lastId + 1, System.currentTimeMillis());
        return prefix + lastId;
    }

    static Map<String, Object> byId(List<Map<String, Object>> rows, String key, String id) {
        for (Map<String, Object> row : rows) {
            if (String.valueOf(row.get(key)).equals(id)) {
                return row;
            }
        }
        return null;
    }

    /** Rows by "createTime", newest first (a copy). */
    static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
        List<Map<String, Object>> out = new ArrayList<>(rows);
        out.sort(Comparator.comparingLong((Map<String, Object> m) -> ((Number) m.get("createTime")).longValue()));
        Collections.reverse(out);
        return out;
    }

    static double num(Object o) {
        return o instanceof Number ? ((Number) o).doubleValue() : money(String.valueOf(o));
    }

    /** A typed or displayed amount ("1,234.00", "1234.0元") as a number; 0 when it holds none. */
    static double money(String s) {
        try {
            return Double.parseDouble(s.replaceAll("[^0-9.\\-]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String text(Object o) {
        return o instanceof Number ? String.valueOf(((Number) o).intValue()) : String.valueOf(o);
    }

    /** A plain picture: the colour with a lighter band. */
    static byte[] png(String color, int w, int h) {
        System.setProperty("java.awt.headless", "true");
        Color c = Color.decode(color);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.setColor(c.brighter());
        g.fillRoundRect(w / 12, h / 3, w * 5 / 6, h / 3, h / 8, h / 8);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
