/*
 * Persists session data for the app as typed entries in Android SharedPreferences. Each setter
 * puts one key on a shared editor and commits it at once, and each getter reads that key back with
 * a fixed default. The two are linked by static state: an instance must be built with a Context
 * before any static call, and logout wipes every key of the session file in one commit.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static key-value store over two private preference files. Every accessor is static, but all of
 * them use fields that the constructor assigns.
 */
public class SessionManager {

    /**
     * Handle to the "myPrefsSession" file, which every getter reads. It stays null until a
     * SessionManager is constructed, so a static call made before that throws
     * NullPointerException.
     */
    private static SharedPreferences myPrefsSession;
    private static SharedPreferences myPrefsRate;
    /**
     * One editor shared by every setter. Each setter commits right after its put, so no change
     * stays pending between calls.
     */
    private static SharedPreferences.Editor prefsEditorSession;
    private static SharedPreferences.Editor prefsEditorRate;

    /**
     * Assigns all four static fields from the given Context. Building a second instance rebinds
     * them, and later static calls use the latest objects. MODE_PRIVATE keeps both files
     * accessible only to this app.
     */
    public SessionManager(Context context) {
        myPrefsSession = context.getSharedPreferences("myPrefsSession", Context.MODE_PRIVATE);
        prefsEditorSession = myPrefsSession.edit();


        myPrefsRate = context.getSharedPreferences("myPrefsRate", Context.MODE_PRIVATE);
        prefsEditorRate = myPrefsRate.edit();

    }


    /**
     * commit writes to disk on the calling thread before returning, and its boolean result is not
     * passed on to the caller.
     */
    public static void setMobileNumber(String mobileNumber) {
        prefsEditorSession.putString("mobile_number", mobileNumber);
        prefsEditorSession.commit();
    }

    public static String getMobileNumber() {
        // An unset key yields the empty string, not null. Passing null to a setter removes the
        // key, so the getter then returns "" as well.
        return (myPrefsSession.getString("mobile_number", ""));
    }

    public static void setMobileNumberTo(String mobileNumber) {
        prefsEditorSession.putString("mobile_number_to", mobileNumber);
        prefsEditorSession.commit();
    }

    public static String getMobileNumberTo() {
        return (myPrefsSession.getString("mobile_number_to", ""));
    }

    public static void setCustomer(String customer) {
        prefsEditorSession.putString("customer", customer);
        prefsEditorSession.commit();
    }

    public static String getType() {
        return (myPrefsSession.getString("type", ""));
    }

    public static void setType(String type) {
        prefsEditorSession.putString("type", type);
        prefsEditorSession.commit();
    }

    public static String getBetween() {
        return (myPrefsSession.getString("between", ""));
    }

    public static void setBetween(String between) {
        prefsEditorSession.putString("between", between);
        prefsEditorSession.commit();
    }

    public static String getHA() {
        return (myPrefsSession.getString("HA", ""));
    }

    /**
     * Stores under the "HA" key whatever the parameter is called; getHA reads that same key.
     */
    public static void setHA(String mobileNumber) {
        prefsEditorSession.putString("HA", mobileNumber);
        prefsEditorSession.commit();
    }
    public static String getHP() {
        return (myPrefsSession.getString("HP", ""));
    }

    public static void setHP(String mobileNumber) {
        prefsEditorSession.putString("HP", mobileNumber);
        prefsEditorSession.commit();
    }
    /**
     * Kept as an int, so it must be read with getInt. Reading a key with a different type than it
     * was written with throws ClassCastException.
     */
    public static int getShowNo() {
        return (myPrefsSession.getInt("ShowNo",0));
    }

    public static void setShowNo(int ShowNo) {
        prefsEditorSession.putInt("ShowNo",ShowNo);
        prefsEditorSession.commit();
    }

    public static String getCustomer() {
        return (myPrefsSession.getString("customer", ""));
    }


    public static void setVerifyOtp(String verifyOtp) {
        prefsEditorSession.putString("verify_otp", verifyOtp);
        prefsEditorSession.commit();
    }

    public static String getVerifyOtp() {
        return (myPrefsSession.getString("verify_otp", ""));
    }


    public static void setFirstName(String firstName) {
        prefsEditorSession.putString("first_name", firstName);
        prefsEditorSession.commit();
    }

    public static String getFirstName() {
        return (myPrefsSession.getString("first_name", ""));
    }

    public static void setAddressOne(String address) {
        prefsEditorSession.putString("address_one", address);
        prefsEditorSession.commit();
    }

    public static String getAddressOne() {
        return (myPrefsSession.getString("address_one", ""));
    }

    public static void setAddressTwo(String address) {
        prefsEditorSession.putString("address_two", address);
        prefsEditorSession.commit();
    }

    public static String getAddressTwo() {
        return (myPrefsSession.getString("address_two", ""));
    }

    public static void setPincode(String pincode) {
        prefsEditorSession.putString("pincode", pincode);
        prefsEditorSession.commit();
    }

    public static String getPincode() {
        return (myPrefsSession.getString("pincode", ""));
    }

    public static void setCity(String city) {
        prefsEditorSession.putString("city", city);
        prefsEditorSession.commit();
    }

    public static String getCity() {
        return (myPrefsSession.getString("city", ""));
    }

    public static void setGender(String gender) {
        prefsEditorSession.putString("gender", gender);
        prefsEditorSession.commit();
    }

    public static String getGender() {
        return (myPrefsSession.getString("gender", ""));
    }

    public static void setMaritalStatus(String maritalStatus) {
        prefsEditorSession.putString("marital_status", maritalStatus);
        prefsEditorSession.commit();
    }

    public static String getMaritalStatus() {
        return (myPrefsSession.getString("marital_status", ""));
    }

    public static void setLastName(String lastName) {
        prefsEditorSession.putString("last_name", lastName);
        prefsEditorSession.commit();
    }

    public static String getLastName() {
        return (myPrefsSession.getString("last_name", ""));
    }

    /**
     * Stored as a long under "available_balance". Unset reads as 0, so a 0 result looks the same
     * for an empty session and a real zero balance.
     */
    public static void setAvailableBalance(long availableBalance) {
        prefsEditorSession.putLong("available_balance", availableBalance);
        prefsEditorSession.commit();
    }

    public static long getAvailableBalance() {
        return (myPrefsSession.getLong("available_balance", 0));
    }

    /**
     * The key is the exact string "OrderBalance", capitalised, unlike the snake_case keys around
     * it; getOrderBalance must use the same spelling.
     */
    public static void setOrderBalance(long OrderBalance) {
        prefsEditorSession.putLong("OrderBalance", OrderBalance);
        prefsEditorSession.commit();
    }

    public static long getOrderBalance() {
        return (myPrefsSession.getLong("OrderBalance", 0));
    }

    public static void setWalletBalance(long walletBalance) {
        prefsEditorSession.putLong("wallet_balance", walletBalance);
        prefsEditorSession.commit();
    }

    public static long getWalletBalance() {

        return (myPrefsSession.getLong("wallet_balance", 0));
    }


    /**
     * Replaces the shared editor with a fresh one, clears it and commits, which removes every key
     * in the session file, including device_token and app_launched_first_time. The rate file is
     * not touched. Afterwards getters return their defaults, e.g. getShowNo gives 0 and
     * getHealthboxStatus gives "No", and setters keep using the new editor.
     */
    public static void logout(Context context) {
        prefsEditorSession = myPrefsSession.edit();
        prefsEditorSession.clear();
        prefsEditorSession.commit();

    }

    public static void setDeviceToken(String deviceToken) {
        prefsEditorSession.putString("device_token", deviceToken);
        prefsEditorSession.commit();
    }

    public static String getDeviceToken() {
        return (myPrefsSession.getString("device_token", ""));
    }

    public static void setCode(String code) {
        prefsEditorSession.putString("link_code", code);
        prefsEditorSession.commit();
    }

    public static String getCode() {
        return (myPrefsSession.getString("link_code", ""));
    }

    public static void setSpecialNote(String specialNote) {
        prefsEditorSession.putString("SpecialNote", specialNote);
        prefsEditorSession.commit();
    }

    public static String getSpecialNote() {
        return (myPrefsSession.getString("SpecialNote", ""));
    }

    public static void setCustomerAddress(String customerAddress) {
        prefsEditorSession.putString("customer_address", customerAddress);
        prefsEditorSession.commit();
    }

    public static String getCustomerAddress() {
        return (myPrefsSession.getString("customer_address", ""));
    }


    /**
     * Boolean flag under "is_online_payment"; it reads as false when unset or after logout.
     */
    public static void setIsOnlinePaymentCalled( boolean isCalled) {
        prefsEditorSession.putBoolean("is_online_payment", isCalled);
        prefsEditorSession.commit();
    }

    public static boolean isOnlinePaymentCalled() {
        return (myPrefsSession.getBoolean("is_online_payment", false));
    }

    public static void setTxnId(String txnId) {
        prefsEditorSession.putString("txn_id", txnId);
        prefsEditorSession.commit();
    }

    public static String getTxnId() {
        return (myPrefsSession.getString("txn_id", ""));
    }
    /**
     * pbal and wbal are strings under their own keys, separate from the long-valued balance keys
     * above. Writing one does not change the other.
     */
    public static void setPbal(String pbal) {
        prefsEditorSession.putString("pbal", pbal);
        prefsEditorSession.commit();
    }

    public static String getPbal() {
        return (myPrefsSession.getString("pbal", ""));
    }
    public static void setWbal(String wbal) {
        prefsEditorSession.putString("wbal", wbal);
        prefsEditorSession.commit();
    }
    public static String getWbal() {
        return (myPrefsSession.getString("wbal", ""));
    }
    public static void setCashCollection(String CashCollection) {
        prefsEditorSession.putString("CashCollection", CashCollection);
        prefsEditorSession.commit();
    }
    public static String getCashCollection() {
        return (myPrefsSession.getString("CashCollection", ""));
    }
    /**
     * Unlike most string getters, the default here is a fixed text. It is returned whenever no
     * delivery time was stored, including right after logout.
     */
    public static String getDeliveryTime() {
        return (myPrefsSession.getString("delivery_time", "Morning 5 to 7"));
    }

    public static void setDeliveryTime(String deliveryTime) {
        prefsEditorSession.putString("delivery_time", deliveryTime);
        prefsEditorSession.commit();
    }

    public static void setHealthboxStatus(String healthBoxInstalled) {
        prefsEditorSession.putString("health_box_installed", healthBoxInstalled);
        prefsEditorSession.commit();
    }

    public static String getHealthboxStatus() {
        // Returns "No" rather than "" when the key is absent, so callers compare against "No" for
        // the unset case.
        return (myPrefsSession.getString("health_box_installed", "No"));
    }

    public static void setArea(String area) {
        prefsEditorSession.putString("area", area);
        prefsEditorSession.commit();
    }

    public static String getArea() {
        return (myPrefsSession.getString("area", ""));
    }

    public static void setIsAppLaunchedFirstTime( boolean isAppLaunched) {
        prefsEditorSession.putBoolean("app_launched_first_time", isAppLaunched);
        prefsEditorSession.commit();
    }

    /**
     * Defaults to false, so this reports false before the first setIsAppLaunchedFirstTime call and
     * again after logout.
     */
    public static boolean isAppLaunchedFirstTime() {
        return (myPrefsSession.getBoolean("app_launched_first_time", false));
    }


}
