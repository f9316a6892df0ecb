/*
 * Stand-in for the app's backend, which can't be had: the whitelisted methods the screens call as
 * /api/method/<module>.<method>, dispatched on the method name alone (the screens write the module
 * part as user_acme, user_satvaras, user_juiceshop, user_app, user_example or test_user).
 * Each answers {"message": ...} computed from the Store; the reply strings the screens compare
 * ("Logged In", "VALID", "Profile Updated SuccessFully", ...) are kept exactly.
 */
package backend;

import backend.Backend.Req;
import backend.Backend.Res;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Backend.obj;

/**
 * A failed login gets HTTP 200 with the message "Incorrect password" in this stub, while Frappe's
 * login answers a failure with HTTP 401. A successful login sets only the sid and user_id cookies
 * here, where Frappe also sets full_name, system_user and user_image. Logout removes every session
 * of the user and clears no cookies, while Frappe's logout ends only the calling session and
 * clears its cookies.
 */
class Methods {

    static final String RECHARGED = "Your Recharge Successfully.Message Sent.";
    static final String PROFILE_UPDATED = "Profile Updated SuccessFully";

    private final Store store;

    Methods(Backend backend) { this.store = backend.store; }

    Res call(String m, Req r) throws Exception {
        synchronized (store) {
            switch (m) {
                // guests may call these (sign-in and public data)
                case "SendSMSByMobile": return sendSms(r);
                case "VerifyOTPCode": return Res.message(store.verifyOtp(mobile(r.p("phoneNo", "PhoneNo", "mobile")), r.p("OTPCode", "otp")) ? "VALID" : "INVALID");
                case "login": return login(r);
                case "logout": return logout(r);
                case "GetUserByName": return getUserByName(r);
                case "UserSignUpUpdate": return signUpUpdate(r);
                case "GetUserType": return userType(r);
                case "getERPDateTime": return serverDate(r);
                case "get_logged_user": return r.user == null ? Res.error(403, "PermissionError", "Not logged in") : Res.message(r.user);
                case "repeat_option": return repeatOptions();
                case "get_notification": return Res.message(store.notifications);
            }
            if (r.user == null) return Res.error(403, "PermissionError", "Not permitted: log in first");
            switch (m) {
                case "GetBalance": return Res.message(obj("WalletBalance", Store.numOut(store.walletBalance(r.user)),
                        "AvailableBalance", Store.numOut(store.available(r.user))));
                case "getprofile3": return profile(r.user);
                case "profileaddupdate3": return profileUpdate(r);
                case "setprimaryaddress": return Res.message(store.setPrimary(r.user, r.p("name")) ? PROFILE_UPDATED : "Address Not Found");
                case "checkcode": return checkCode(r);
                case "applycode": return applyCode(r);
                case "item_slab": return itemSlab(r);
                case "walletOnline": return walletOnline(r);
                case "bottledata": return bottles(r);
                case "make_order_from_option": return proposeDates(r);
                case "make_order_date": return repeatOrder(r);
                case "weeklyordersummery": return weekSummary(r.user);
                case "Customer_List": return people(r.user, "Individual", null);
                case "Health_Advisor_List": return people(r.user, "Health Advisor", r.p("phone"));
                case "Health_Partner_List": return people(r.user, "Health Partner", null);
                case "UserSignUp_BySalesUser": return signUpBySales(r);
                case "balance_trasfer": return transfer(r);
                case "unlink_account_ha": store.user(r.user).put("HA", "None"); return Res.message("Unlinked");
                case "unlink_account_hp": store.user(r.user).put("HP", "None"); return Res.message("Unlinked");
            }
            return Res.error(404, "AttributeError", "No method " + m);
        }
    }

    /** A mobile number: digits only (a leading +91 or 0 dropped), or null when not 10 digits. */
    static String mobile(String s) {
        if (s == null) return null;
        String d = s.replaceAll("[^0-9]", "");
        if (d.length() == 12 && d.startsWith("91")) d = d.substring(2);
        if (d.length() == 11 && d.startsWith("0")) d = d.substring(1);
        return d.length() == 10 ? d : null;
    }

    // ------------------------------------------------------------------ sign-in

    private Res sendSms(Req r) {
        String mobile = mobile(r.p("PhoneNo", "phoneNo", "mobile"));
        if (mobile == null) return Res.message(false);
        Backend.log("OTP for " + mobile + ": " + store.makeOtp(mobile));
        return Res.message(true);
    }

    private Res login(Req r) throws JSONException {
        String mobile = mobile(r.p("usr")), sid = mobile == null ? null : store.login(mobile, r.p("pwd"));
        if (sid == null) return Res.message("Incorrect password");
        JSONObject u = store.user(mobile);
        Res res = Res.of(obj("message", "Logged In", "home_page", "/desk", "full_name", fullName(u)));
        res.cookies.add("sid=" + sid + "; Expires=" + java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(
                java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).plusDays(3)) + "; Path=/; HttpOnly");
        res.cookies.add("user_id=" + mobile + "; Path=/");
        return res;
    }

    private Res logout(Req r) {
        store.sessions.values().removeIf(u -> u.equals(r.user));
        return Res.message("Logged Out");
    }

    private Res getUserByName(Req r) throws JSONException {
        String mobile = mobile(r.p("name", "phoneNo", "mobile"));
        JSONObject u = store.user(mobile);
        if (u == null) return Res.message("");
        JSONObject m = Store.copy(u);
        JSONObject a = store.primaryAddress(mobile);
        for (String k : new String[]{"address_line1", "address_line2", "area", "city", "pincode", "state", "country", "link_code"})
            m.put(k, a == null ? "" : a.optString(k));
        m.put("customer_address", a == null ? "" : a.getString("name"));
        return Res.message(m);
    }

    /** Names a signed-up user; the number must have verified an OTP (or be the session's user). */
    private Res signUpUpdate(Req r) throws JSONException {
        String mobile = mobile(r.p("phoneNo", "PhoneNo"));
        String first = r.p("firstName", "first_name");
        if (mobile == null || first == null || first.trim().isEmpty()) return Res.message("Invalid Details");
        if (!store.verifiedOtp.containsKey(mobile) && !mobile.equals(r.user)) return Res.message("Mobile Number Not Verified");
        JSONObject u = store.newUser(mobile);
        boolean fresh = u.optString("first_name").isEmpty();
        u.put("first_name", first.trim()).put("last_name", r.p("lastName") == null ? "" : r.p("lastName").trim());
        return Res.message(fresh ? "True" : "False");
    }

    /** message: {user_type ("Individual", "Sales Person", "Health Partner", "Health Advisor"), HA, HP ("None" or a mobile), their names}. */
    private Res userType(Req r) throws JSONException {
        String mobile = mobile(r.p("phoneNo", "PhoneNo", "mobile", "usr", "name"));
        JSONObject u = store.user(mobile != null ? mobile : r.user);
        if (u == null) return Res.message("Not Found");
        return Res.message(obj("user_type", u.getString("user_type"), "HA", u.getString("HA"), "HP", u.getString("HP"),
                "HA_name", fullName(store.user(u.getString("HA"))), "HP_name", fullName(store.user(u.getString("HP"))),
                "name", u.getString("name"), "full_name", fullName(u)));
    }

    private Res serverDate(Req r) throws JSONException {
        JSONObject m = obj("ERPDateTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")));
        for (int i = 1; i <= 4; i++) m.put("Image" + i, r.abs(store.homeImages.optString("Image" + i, "/files/home-" + i + ".png")));
        return Res.message(m);
    }

    static String fullName(JSONObject u) {
        return u == null ? "" : (u.optString("first_name") + " " + u.optString("last_name")).trim();
    }

    // ------------------------------------------------------------------ profile and addresses

    /** The user's addresses, the primary one first (the profile screen reads the first row for the others). */
    private Res profile(String user) throws JSONException {
        JSONObject u = store.user(user);
        JSONArray rows = new JSONArray();
        List<JSONObject> addresses = store.addressesOf(user);
        addresses.sort(Comparator.comparingInt(a -> -a.optInt("is_primary_address")));
        for (JSONObject a : addresses) {
            JSONObject row = Store.copy(a);
            for (String k : new String[]{"first_name", "last_name", "gender", "marital_status", "user_type"}) row.put(k, u.optString(k));
            row.put("delivery_time", u.optString("delivery_time"));
            rows.put(row);
        }
        return Res.message(rows);
    }

    /** Adds an address (name "") or updates the user's named one; also the user's name and details. */
    private Res profileUpdate(Req r) throws JSONException {
        JSONObject u = store.user(r.user);
        String line1 = r.p("address1"), name = r.p("name");
        if (line1 == null || line1.trim().isEmpty()) return Res.message("Address Line 1 Is Required");
        JSONObject fields = obj("address_line1", line1.trim(), "address_line2", trim(r.p("address2")), "area", trim(r.p("area")),
                "city", trim(r.p("city")), "pincode", trim(r.p("pincode")));
        if (r.p("address_title") != null) fields.put("address_title", r.p("address_title"));
        JSONObject target = null;
        for (JSONObject a : store.addressesOf(r.user)) if (a.getString("name").equals(name)) target = a;
        if (target == null) target = store.addAddress(r.user, fields);
        else Store.merge(target, fields);
        if ("1".equals(r.p("isprimary"))) store.setPrimary(r.user, target.getString("name"));
        if (!trim(r.p("fname")).isEmpty()) u.put("first_name", trim(r.p("fname")));
        if (r.p("lname") != null && !trim(r.p("fname")).isEmpty()) u.put("last_name", trim(r.p("lname")));
        for (String[] k : new String[][]{{"gender", "gender"}, {"marital_status", "marital_status"}, {"maritalStatus", "marital_status"},
                {"delivery_time", "delivery_time"}, {"deliveryTime", "delivery_time"}})
            if (r.p(k[0]) != null) u.put(k[1], r.p(k[0]).trim());
        return Res.message(PROFILE_UPDATED);
    }

    static String trim(String s) { return s == null ? "" : s.trim(); }

    private Res checkCode(Req r) throws JSONException {
        JSONObject school = store.schoolCodes.get(trim(r.p("linkcode")));
        if (school == null) return Res.message("Not Exist");
        JSONObject m = Store.copy(school);
        for (String k : new String[]{"address_line1", "address_line2", "area", "city", "pincode"}) if (!m.has(k)) m.put(k, "");
        return Res.message(m);
    }

    /** Links the school: its address becomes the user's primary address, carrying link_code. */
    private Res applyCode(Req r) throws JSONException {
        String code = trim(r.p("linkcode"));
        JSONObject school = store.schoolCodes.get(code);
        if (school == null) return Res.message("Not Exist");
        JSONObject linked = null;
        for (JSONObject a : store.addressesOf(r.user)) if (code.equals(a.optString("link_code"))) linked = a;
        if (linked == null) {
            JSONObject f = obj("link_code", code, "address_title", school.optString("school_name", code));
            for (String k : new String[]{"address_line1", "address_line2", "area", "city", "pincode"}) f.put(k, school.optString(k));
            linked = store.addAddress(r.user, f);
        }
        linked.put("special_note", trim(r.p("specialnote")));
        store.setPrimary(r.user, linked.getString("name"));
        return Res.message("Success");
    }

    // ------------------------------------------------------------------ catalogue extras

    /** The seeded slabs of an item, each with the user's latest delivery date of it ("" when none). */
    private Res itemSlab(Req r) throws JSONException {
        String code = trim(r.p("item_code"));
        JSONArray out = new JSONArray();
        for (int i = 0; i < store.itemSlabs.length(); i++) {
            JSONObject s = store.itemSlabs.getJSONObject(i);
            if (!code.isEmpty() && !code.equals(s.optString("item_code"))) continue;
            String last = "";
            for (JSONObject so : store.visible("Sales Order", r.user)) {
                JSONArray items = so.optJSONArray("items");
                for (int j = 0; items != null && j < items.length(); j++)
                    if (s.optString("item").equals(items.getJSONObject(j).optString("item_code"))
                            && so.optString("delivery_date").compareTo(last) > 0) last = so.optString("delivery_date");
            }
            out.put(obj("item", s.optString("item"), "standard_rate", s.opt("standard_rate"), "order_date", last,
                    "item_code", s.optString("item_code")));
        }
        return Res.message(out);
    }

    private Res repeatOptions() throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < store.repeatOptions.length(); i++) {
            JSONObject o = store.repeatOptions.getJSONObject(i);
            out.put(obj("id", o.optString("id"), "detail", o.optString("detail")));
        }
        return Res.message(out);
    }

    // ------------------------------------------------------------------ wallet

    /** An online recharge: pbal paid, wbal credited, id1 the gateway's transaction id (one doc per id1). */
    private Res walletOnline(Req r) throws JSONException {
        String id = trim(r.p("id1"));
        double paid = Store.num(r.p("pbal")), credited = r.p("wbal") == null || trim(r.p("wbal")).isEmpty() ? paid : Store.num(r.p("wbal"));
        if (!id.isEmpty())
            for (JSONObject w : store.visible("Wallet", r.user)) if (id.equals(w.optString("transaction_id"))) return Res.message(RECHARGED);
        if (paid <= 0 || credited <= 0) return Res.message("Invalid Amount");
        store.saveWallet(r.user, obj("payment_type", "Payment", "payment_method", "Online", "payable_amount", paid,
                "wallet_balance", credited, "transaction_id", id));
        return Res.message(RECHARGED);
    }

    /** A request to collect empty bottles; the reward (bottle x price) is credited as a "Reward" Wallet doc. */
    private Res bottles(Req r) throws JSONException {
        double n = Store.num(r.p("bottle")), price = Store.num(r.p("price"));
        if (n <= 0 || n != Math.rint(n) || price < 0) return Res.message("Invalid Bottle Count");
        JSONObject req = obj("customer", r.user, "bottle", (long) n, "price", Store.numOut(price), "date", LocalDate.now().toString());
        store.bottleRequests.add(req);
        if (n * price > 0) store.saveWallet(r.user, obj("payment_type", "Reward", "payment_method", "Bottle Return",
                "payable_amount", n * price, "wallet_balance", n * price));
        return Res.message("Bottle Collection Request Received Successfully");
    }

    private Res transfer(Req r) throws JSONException {
        String to = mobile(r.p("to_no"));
        double amount = Store.num(r.p("amount"));
        JSONObject from = store.user(r.user), target = store.user(to);
        if (target == null) return Res.error(417, "ValidationError", "Receiver Not Found");
        if (to.equals(r.user)) return Res.error(417, "ValidationError", "Cannot Transfer To Yourself");
        if (!(amount > 0)) return Res.error(417, "ValidationError", "Amount Must Be Greater Than 0");
        if (amount > store.available(r.user)) return Res.error(417, "ValidationError", "Insufficient Balance");
        // In both docs share_from_* names the other party, share_to_* the doc's owner (the log tabs show share_from_*).
        store.saveWallet(r.user, obj("payment_type", "Share Wallet Out", "payment_method", "Wallet", "payable_amount", amount,
                "wallet_balance", amount, "share_from_number", to, "share_from_name", fullName(target),
                "share_to_number", r.user, "share_to_name", fullName(from)));
        store.saveWallet(to, obj("payment_type", "Share Wallet In", "payment_method", "Wallet", "payable_amount", amount,
                "wallet_balance", amount, "share_from_number", r.user, "share_from_name", fullName(from),
                "share_to_number", to, "share_to_name", fullName(target)));
        return Res.message("Balance Transfer Successfully");
    }

    // ------------------------------------------------------------------ repeat orders, weekly summary

    private JSONObject option(String id) throws JSONException {
        for (int i = 0; i < store.repeatOptions.length(); i++)
            if (store.repeatOptions.getJSONObject(i).optString("id").equals(id)) return store.repeatOptions.getJSONObject(i);
        return null;
    }

    /** Proposes the option's dates after the order's day (every N days, count times; holidays and past days skipped). */
    private Res proposeDates(Req r) throws JSONException {
        JSONObject so = store.get("Sales Order", trim(r.p("sales_order_id")), r.user), opt = option(trim(r.p("option_id")));
        if (so == null) return Res.error(404, "DoesNotExistError", "Sales Order not found");
        if (opt == null) return Res.error(404, "DoesNotExistError", "Repeat option not found");
        int every = Math.max(1, opt.optInt("every", 1)), count = opt.optInt("count", 7);
        LocalDate d = LocalDate.parse(so.getString("delivery_date")), today = LocalDate.now();
        JSONArray out = new JSONArray();
        for (int guard = 0; out.length() < count && guard < 366; guard++) {
            d = d.plusDays(every);
            if (d.isAfter(today) && store.holiday(d.toString()) == null) out.put(obj("delivery_date", d.toString()));
        }
        return Res.message(out);
    }

    /** Copies the order to each date sent (after today, not a holiday) while the balance covers its total. */
    private Res repeatOrder(Req r) throws JSONException {
        JSONObject so = store.get("Sales Order", trim(r.p("sales_order_id")), r.user);
        if (so == null) return Res.error(404, "DoesNotExistError", "Sales Order not found");
        Set<String> dates = new LinkedHashSet<>();
        Matcher m = Pattern.compile("\\d{4}-\\d{2}-\\d{2}").matcher(String.valueOf(r.p("date_obj")));
        while (m.find()) dates.add(m.group());
        String today = LocalDate.now().toString();
        JSONArray made = new JSONArray(), skipped = new JSONArray();
        for (String date : dates) {
            String why = date.compareTo(today) <= 0 ? "Past Date" : store.holiday(date) != null ? "Holiday"
                    : store.available(r.user) < so.optDouble("base_grand_total", 0) ? "Low Balance" : null;
            if (why != null) { skipped.put(obj("delivery_date", date, "reason", why)); continue; }
            JSONObject copy = Store.copy(so);
            for (String k : new String[]{"name", "creation", "modified"}) copy.remove(k);
            copy.put("delivery_date", date).put("transaction_date", today).put("repeated_from", so.getString("name"));
            made.put(store.saveSalesOrder(r.user, copy).getString("name"));
        }
        return Res.message(obj("orders", made, "skipped", skipped));
    }

    /** Bottles and amount of the user's orders delivered this week (Monday to Sunday). */
    private Res weekSummary(String user) throws JSONException {
        LocalDate mon = LocalDate.now().with(DayOfWeek.MONDAY), sun = mon.plusDays(6);
        double bottles = 0, amount = 0;
        for (JSONObject so : store.visible("Sales Order", user)) {
            String d = so.optString("delivery_date");
            if (d.compareTo(mon.toString()) < 0 || d.compareTo(sun.toString()) > 0) continue;
            amount += so.optDouble("base_grand_total", 0);
            JSONArray items = so.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) bottles += items.getJSONObject(i).optDouble("qty", 0);
        }
        // The screen reads Total_Bottel as text and cuts it at the "." ("12.0" -> 12), "0" alone.
        String b = bottles == 0 ? "0" : String.valueOf(bottles);
        return Res.message(new JSONArray().put(obj("Total_Bottel", b, "Total_Amount", Store.numOut(amount),
                "from_date", mon.toString(), "to_date", sun.toString())));
    }

    // ------------------------------------------------------------------ sales partners

    /**
     * People of a type linked to the session's user (or, for advisors, to the partner `phone` names), with
     * that user itself and the partner it sits under: a health partner's or an advisor's own institute.
     */
    private Res people(String user, String type, String partner) throws JSONException {
        String p = mobile(partner) != null ? mobile(partner) : user;
        String own = store.user(p) == null ? p : store.user(p).optString("HP");
        JSONArray out = new JSONArray();
        for (JSONObject u : store.users.values()) {
            if (!type.equals(u.optString("user_type"))) continue;
            if (!linked(u, p, 4) && !u.getString("name").equals(p) && !u.getString("name").equals(own)) continue;
            out.put(obj("name", u.getString("name"), "customer_name", fullName(u),
                    "address", Store.display(store.primaryAddress(u.getString("name"))), "user_type", type));
        }
        return Res.message(out);
    }

    /** Whether the person was registered by, or sits under, the partner (directly or through people linked to them). */
    private boolean linked(JSONObject u, String partner, int depth) {
        if (u == null || depth == 0) return false;
        for (String k : new String[]{"created_by", "HP", "HA"}) {
            String up = u.optString(k);
            if (up.equals(partner) || (!up.equals(u.optString("name")) && linked(store.user(up), partner, depth - 1))) return true;
        }
        return false;
    }

    /** A partner registers a person whose number verified an OTP: "Customer", "Trainer" (advisor) or "Institute" (partner). */
    private Res signUpBySales(Req r) throws JSONException {
        String mobile = mobile(r.p("phoneNo", "PhoneNo")), first = trim(r.p("firstName"));
        String type = trim(r.p("user_type")).isEmpty() ? "Individual" : trim(r.p("user_type"));
        if (mobile == null || first.isEmpty()) return Res.message("Invalid Details");
        if (!type.equals("Individual") && !type.equals("Health Advisor") && !type.equals("Health Partner")) return Res.message("Invalid User Type");
        if (!store.verifiedOtp.containsKey(mobile)) return Res.message("Mobile Number Not Verified");
        if (mobile.equals(r.user)) return Res.message("Invalid Details");
        JSONObject me = store.user(r.user), u = store.newUser(mobile);
        u.put("first_name", first).put("last_name", trim(r.p("lastName"))).put("user_type", type).put("created_by", r.user);
        String hp = mobile(r.p("hp"));
        if (hp != null && store.user(hp) != null && "Health Partner".equals(store.user(hp).optString("user_type"))) u.put("HP", hp);
        if ("Health Advisor".equals(me.optString("user_type")) && type.equals("Individual")) u.put("HA", r.user);
        if (!trim(r.p("address1")).isEmpty() && store.addressesOf(mobile).isEmpty())
            store.addAddress(mobile, obj("address_line1", trim(r.p("address1")), "address_line2", trim(r.p("address2")),
                    "area", trim(r.p("area")), "city", trim(r.p("city")), "pincode", trim(r.p("pincode"))));
        return Res.message(type.equals("Health Advisor") ? "Trainer" : type.equals("Health Partner") ? "Institute" : "Customer");
    }
}
