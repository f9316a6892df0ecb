/*
 * Holds the app's shared configuration as constants: payment-gateway request parameters, the
 * server base address and the relative API paths added to it, string tags naming each kind of
 * request, integer request codes, HTTP method names, timing settings and a user-facing message.
 * Fields of an interface are implicitly public, static and final, so any class can read them, or
 * implement the interface to use them unqualified. Most are compile-time constants that are
 * inlined into callers. The two values read from system properties are instead resolved once, when
 * the interface is first initialized.
 */
package common;

public interface Constants {

   String MID = "YOUR_MERCHANT_ID";
   String CHANNEL_ID = "WAP";
   String INDUSTRY_TYPE_ID = "Retail109";
   String WEBSITE = "YOUR_WEBSITE_NAME";
   String VERIFY_CHECKSUM="https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=";
   String MERCHANT_KEY="YOUR_MERCHANT_KEY";
   String CALLBACK_URL="https://acme.example/Paytm/verifyChecksum.php";
   /**
    * Read from the system property when Constants is initialized, falling back to the default
    * address if the property is unset. Changing the property afterwards has no effect. Because
    * this is not a constant expression, callers read the field at run time rather than inlining
    * it.
    */
   String GENERATE_CHECKSUM = System.getProperty("satvaras.checksum_url", "https://acme.example/PaytmNew/generateChecksum.php");
  String PRODUCTION_SERVER_URL = "https://secure.paytm.in/oltp-web/processTransaction";
   String REQUEST_TYPE = "DEFAULT";

   String SHARING_IMAGE_URL = "http://www.acme.example/img/banner.jpg";

    /**
     * Uses the same property lookup as GENERATE_CHECKSUM. The default has no trailing slash and
     * the relative paths below start with one, so joining a base and a path by plain concatenation
     * gives exactly one separator.
     */
    String BASE_URL = System.getProperty("satvaras.base_url", "https://203.0.113.10");

    String LOGIN_RELATIVE_URL = "/api/method/login";
    String GET_OTP_RELATIVE_URL = "/api/method/frappe.core.doctype.user.user_acme.SendSMSByMobile";
    String VERIFY_OTP_RELATIVE_URL = "/api/method/frappe.core.doctype.user.user_acme.VerifyOTPCode";
    String REGISTER_USER_RELATIVE_URL = "/api/method/frappe.core.doctype.user.user_acme.UserSignUpUpdate";
    String REGISTER_USER_RELATIVE_URL_NEW = "/api/method/frappe.core.doctype.user.user_acme.UserSignUp_BySalesUser";
    String GET_TEMP_RELATIVE_URL = "/api/method/frappe.auth.get_logged_user";
    String GET_PROFILE_RELATIVE_URL = "/api/method/frappe.core.doctype.user.user_acme.getprofile3";
    String GET_PROFILE_INFO_RELATIVE_URL = "/api/method/frappe.core.doctype.user.user_acme.GetUserByName";
    String GET_USER_TYPE = "/api/method/frappe.core.doctype.user.user_acme.GetUserType";
    String UPDATE_PROFILE_RELATIVE_URL = "/api/method/frappe.core.doctype.user.user_acme.profileaddupdate3";
    String UNLINK_HA_URL = "/api/method/frappe.core.doctype.user.user_acme.unlink_account_ha";
    String UNLINK_HP_URL = "/api/method/frappe.core.doctype.user.user_acme.unlink_account_hp";
    String GET_PRODUCTS_RELATIVE_URL = "/api/resource/Item";
    /**
     * Ends with a slash so a record name can be appended; the space in the path is kept literally
     * here.
     */
    String GET_SALES_ORDER_RELATIVE_URL = "/api/resource/Sales Order/";
    String GET_HOLIDAY_LIST = "/api/resource/Holiday List/Acme Ahmedabad";
    String GET_WALLET_ONLINE_RELATIVE_URL = "/api/method/frappe.core.doctype.user.user_acme.walletOnline";
    String GET_BALANCE_RELATIVE_URL = "/api/method/frappe.core.doctype.user.user_acme.GetBalance";
    String TRANSFER_BALANCE = "/api/method/frappe.core.doctype.user.user_acme.balance_trasfer";
    String GET_REWARD_BOTTLE = "/api/method/frappe.core.doctype.user.user_acme.bottledata";
    String GET_CUSTOMERLIST = "/api/method/frappe.core.doctype.user.user_acme.Customer_List";
    String GET_SET_PRIMARY_ADDRESS = "/api/method/frappe.core.doctype.user.user_acme.setprimaryaddress";
    String GET_INST_LIST = "/api/method/frappe.core.doctype.user.user_acme.Health_Partner_List";
    String GET_SLABLIST = "/api/method/frappe.core.doctype.user.test_user.item_slab";
    String GET_REPEATLIST = "/api/method/frappe.core.doctype.user.user_acme.repeat_option";
    String GET_HALIST = "/api/method/frappe.core.doctype.user.user_acme.Health_Advisor_List";
    /**
     * Same path as GET_INST_LIST.
     */
    String GET_HPLIST = "/api/method/frappe.core.doctype.user.user_acme.Health_Partner_List";
    String APPLY_CODE = "/api/method/frappe.core.doctype.user.user_acme.applycode";
    String CHECK_CODE = "/api/method/frappe.core.doctype.user.user_acme.checkcode";
    String GET_NOTIFICATIONLIST = "/api/method/frappe.core.doctype.user.user_acme.get_notification";
    String REPEATCUSTOMORDER = "/api/method/frappe.core.doctype.user.user_acme.make_order_date";
    String REPEATNOORDER = "/api/method/frappe.core.doctype.user.user_acme.make_order_from_option";
    /**
     * The query asks for only the listed fields, written as a JSON array whose quotes are escaped
     * for the Java literal.
     */
    String GET_OFFER_SLIDER = "/api/resource/Banner?fields=[\"action\",\"item\",\"url\",\"description\",\"show_no\",\"banner_title\",\"button_title\",\"message\",\"idx\",\"name\",\"version\"]";
String GET_USER_SETTINGS = "/api/resource/User Settings/";
    String GET_SERVER_DATE = "/api/method/frappe.core.doctype.user.user_acme.getERPDateTime";

    /**
     * Short tags naming each kind of request; they are plain identifiers, not paths.
     */
    String W_LOGIN = "login";
    String W_GET_OTP = "getOTP";
    String W_VERIFY_OTP = "verifyOTP";
    String W_REGISTER_USER = "registerUser";
    String W_GET_PROFILE = "getProfile";
    String W_SET_PRIMARY_ADDRESS = "setPrimaryAddress";
    String W_Inst_LIST = "instList";
    String W_OFFER_SLIDER = "offerSlider";
    String W_PROFILE_UPDATE = "updateProfile";
    String W_GET_PRODUCT = "getProducts";
    String W_GET_MANGO_PRODUCT_DETAIL = "getMangoProductDetail";
    String W_REWARD_BOTTLE = "rewardBottle";
    String W_SALES_ORDER = "salesOrder";
    String W_SALES_ORDER_INFO = "salesOrderInfo";
    String W_HOLIDAY_LIST = "holidayList";
    String W_CASH_PAYMENT = "cashPayment";
    String W_ONLINE_PAYMENT = "onlinePayment";
    String W_PLACE_ORDER = "placeOrder";
    String W_GET_PRODUCT_DETAIL = "getProductDetail";
    String W_REGISTER_DEVICE_TOKEN = "registerDeviceToken";
    String W_GET_BALANCE = "getBalance";
    String W_TRANSFER_BALANCE = "transferBalance";
    String W_LOG_ORDER = "logOrder";
    String W_CONTACT_QUERY = "contactQuery";
    String W_SERVER_DATE = "serverDate";
    String W_DELETE_SALES_ORDER = "deleteSalesOrder";
    String W_APPLY_CODE = "applyCode";
    String W_CHECK_CODE = "checkCode";
    String W_REPEATCUSTOMORDER = "repeatCustomOrder";
    String W_REPEATNOORDER = "repeatNoOrder";
    String W_USER_TYPE = "userType";
    String W_USER_SETTINGS = "userSettings";

    /**
     * Four distinct integer codes, so a code compared against them matches at most one.
     */
    int ADD_NEW_ADDRESS = 30;
    int SET_PREVIEW_ADDRESS = 40;
    int PAY_MONEY_FOR_GIFT = 20;
    int SELECT_ADDRESS_FOR_GIFT = 10;

    String CUSTLIST = "custInfo";
    String NOTIFICATIONLIST = "notificationList";
    String SLABLIST = "slablist";
    String REPEATLIST = "repeatList";
    String HALIST = "haList";
    String HPLIST = "hpList";
    String UNLINKHA = "unlinkHA";
    String UNLINKHP = "unlinkHP";
    /**
     * Unlike its neighbours, WEEKSUMMARY is a relative API path rather than a tag.
     */
    String WEEKSUMMARY = "/api/method/frappe.core.doctype.user.user_acme.weeklyordersummery";
    String WEEK = "week";

    String GET = "GET";
    String POST = "POST";
    String PUT = "PUT";
    String DELETE = "DELETE";

    /**
     * The explicit static final modifiers repeat what interface fields already are.
     */
    static final int CALL_TIME_OUT = 50000;
    static final int VOLLEY_RETRY_COUNT = 1;

    String PleaseCheckInternetConnectionEng = "Please check internet connection.";




}
