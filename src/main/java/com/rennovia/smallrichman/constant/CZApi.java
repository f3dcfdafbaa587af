/*
 * Groups the server endpoint strings in one place. The relative paths are compile-time constants
 * and get inlined where they are used. Every full address is built from BASE_URL when the class is
 * first initialized, because BASE_URL comes from a runtime property. A different base therefore
 * takes effect only if the property is set before anything touches this class.
 */
package com.rennovia.smallrichman.constant;

/**
 * 接口地址。BASE_URL 以 "/" 结尾，来自设置 czapi.base_url（默认为本机的后台替身）。
 * 相对路径的常量由调用处拼接在 BASE_URL 之后，其余为完整地址。
 */
public class CZApi {

    /**
     * Read once, so setting czapi.base_url later changes neither this field nor any constant built
     * from it. The joins below add no separator, so a custom value must end in a slash: a base
     * ending in api plus user/login would give apiuser/login.
     */
    public static final String BASE_URL = System.getProperty("czapi.base_url", "http://127.0.0.1:18080/");

    // 相对路径（BASE_URL + X）
    public static final String GEO = "common/geo/get";
    /**
     * None of the relative paths starts with a slash, so the slash at the end of BASE_URL is the
     * only separator after joining.
     */
    public static final String GEOCODER = "common/geo/code";
    public static final String PARKING = "discover/parking/list";
    public static final String PARKING_INFO = "discover/parking/get";
    public static final String VEHICLE_QUERY = "user/vehicle/list";
    public static final String MSG_CODE = "common/sms/send";
    public static final String REGISTER = "user/register";
    public static final String LOAN_DETAIL = "user/loan/get";
    public static final String LOAN_LIST = "user/loan/list";
    public static final String MODIFY_LOGIN_PSW = "user/loginPassword/modify";

    // 配置、账户
    public static final String CONFIGURE_URL = BASE_URL + "configure/app/get";
    /**
     * From here on, each value already contains BASE_URL. Adding the base again at a call site
     * would repeat it in the address.
     */
    public static final String VERSION_URL = BASE_URL + "configure/version/get";
    public static final String LOGIN_URL = BASE_URL + "user/login";
    public static final String LOGINOUT = BASE_URL + "user/logout";
    public static final String DEVICE_URL = BASE_URL + "common/device/register";
    /**
     * Same path as SAVE_POSITION below, so both names reach one endpoint. Changing the path under
     * one name leaves the other unchanged.
     */
    public static final String SAVELOCTION_URL = BASE_URL + "user/position/save";
    public static final String USER_INFO = BASE_URL + "user/info/get";
    public static final String PERSONINFO = BASE_URL + "user/idCard/save";
    public static final String FEED_BACK = BASE_URL + "user/feedback/post";
    public static final String CARDSURE_URL = BASE_URL + "user/bankCard/bind";
    public static final String CREDIT_AUTH = BASE_URL + "user/creditCard/auth";

    // 首页、消息
    public static final String BANNER_URL = BASE_URL + "home/banner/list";
    public static final String LIMIT = BASE_URL + "home/limit/get";
    public static final String Wash_Index = BASE_URL + "home/washIndex/get";
    public static final String SAVE_POSITION = BASE_URL + "user/position/save";
    public static final String FASTPAY_URL = BASE_URL + "user/loan/fastpay/list";
    public static final String MSG_LIST = BASE_URL + "user/message/list";
    public static final String MSG_READ = BASE_URL + "user/message/read";
    public static final String MSG_DELETE = BASE_URL + "user/message/delete";
    public static final String MSG_INFO = BASE_URL + "user/message/get";
    public static final String COMMON_DICT = BASE_URL + "common/dict/list";

    // 发现
    public static final String VEHICLE_ILLEGA = BASE_URL + "discover/illegal/url";
    public static final String VIOLATION_POINT = BASE_URL + "discover/violation/list";
    public static final String BANK_QUERY = BASE_URL + "common/bank/list";
    public static final String BANKBRANCH_QUERY = BASE_URL + "common/bank/branch/list";

    // 销售顾问
    public static final String SALE_STATUS = BASE_URL + "sale/status/get";
    public static final String SALE_APPLY = BASE_URL + "sale/apply/post";
    public static final String SALE_APPLYEXT = BASE_URL + "sale/applyExt/post";
    public static final String SALE_FUNDS = BASE_URL + "sale/funds/get";
    public static final String SALE_USER_INFO = BASE_URL + "sale/user/get";
    public static final String SALE_USER_INFO_UPDATE = BASE_URL + "sale/user/update";
    /**
     * ORDER_PLACE and LOAN_PRODUCT_ORDER_PLACE are separate endpoints under different prefixes
     * despite their similar names.
     */
    public static final String ORDER_LIST = BASE_URL + "sale/order/list";
    public static final String ORDER_GET = BASE_URL + "sale/order/get";
    public static final String ORDER_PLACE = BASE_URL + "sale/order/place";
    public static final String COMMISS_LIST = BASE_URL + "sale/commission/list";
    public static final String COMMIT_GET = BASE_URL + "sale/commission/get";

    // 贷款
    public static final String LOAN_PRODUCT = BASE_URL + "loan/product/list";
    public static final String LOAN_PRODUCT_DETAIL = BASE_URL + "loan/product/get";
    public static final String LOAN_PRODUCT_ORDER_PLACE = BASE_URL + "loan/order/place";
    public static final String LOAN_PRODUCT_ORDER_LIST = BASE_URL + "loan/order/list";
    public static final String LOAN_PRODUCT_ORDER_DETAIL = BASE_URL + "loan/order/get";
    /**
     * Shares the user/loan prefix with LOAN_DETAIL and LOAN_LIST above, but unlike those it is a
     * full address.
     */
    public static final String USER_LOAN_TURN_DETAIL = BASE_URL + "user/loan/turn/get";
    public static final String PAYPLAN_LIST = BASE_URL + "user/loan/payplan/list";
    public static final String REPAYMENT_GET = BASE_URL + "user/repayment/get";
    public static final String REPAYMENT_PAY_CHECK = BASE_URL + "user/repayment/check";
    public static final String REPAYMENT_PAY_CONFIRM = BASE_URL + "user/repayment/confirm";
    public static final String REPAYMENT_PAY_ORDER_GET = BASE_URL + "user/repayment/order/get";
    public static final String PAY_ORDER_LIST = BASE_URL + "user/repayment/order/list";
    public static final String PAY_ORDER_FEE = BASE_URL + "user/repayment/fee/get";

    // 车险
    public static final String USER_VEHICLE_INSURE_LIST = BASE_URL + "user/insure/list";
    public static final String USER_VEHICLE_INSURE_DETAIL_GET = BASE_URL + "user/insure/get";
    public static final String VEHICLE_INSURE_ORDER_LIST = BASE_URL + "insure/order/list";
    public static final String VEHICLE_INSURE_ORDER_DETAIL = BASE_URL + "insure/order/get";
    public static final String VEHICLE_INSURE_ORDER_COMMERCIAL_DETAIL = BASE_URL + "insure/order/commercial/get";
    /**
     * Points at an HTML page under the same base rather than at an API path.
     */
    public static final String INSURE_PAGE = BASE_URL + "page/insure.html";
}
