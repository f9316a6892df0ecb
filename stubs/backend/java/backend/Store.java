/*
 * Stand-in for the app's backend, which can't be had: the in-memory state of the replacement
 * server (users, addresses, OTPs, sessions, documents by doc type, and the wallet ledger),
 * seeded from a small JSON file (see Backend for where it is read from).
 *
 * Every public method is synchronized on the store: the HTTP server runs handlers on several
 * threads and the app fires many requests at once.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Seeding fills Item, Holiday List, Banner and Wallet docs with defaults, turns "today", "today+N"
 * and "today-N" dates into real dates, and at the end gives every doc in the tables one shared
 * creation and modified stamp, so the newest-first sort in visible keeps seed order. A number must
 * go through makeOtp, then verifyOtp, then login, which maps a 48-hex-digit session id to that
 * number. New docs get counter names such as SO-00001, and owned doc types are filtered by their
 * customer field. Balances add up Wallet docs, with transfers out subtracted, and take away Sales
 * Order grand totals: available counts all orders, while walletBalance counts only those with a
 * delivery date before today.
 */
public class Store {

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS");
    /** Doc types whose docs belong to one user (field "customer") and are seen by that user only. */
    static final String[] OWNED = {"Sales Order", "Wallet", "Issue", "User Settings"};

    final Map<String, JSONObject> users = new LinkedHashMap<>();          // by mobile
    final List<JSONObject> addresses = new ArrayList<>();                  // each has "customer"
    final Map<String, Map<String, JSONObject>> docs = new LinkedHashMap<>(); // doctype -> name -> doc
    final Map<String, JSONObject> schoolCodes = new LinkedHashMap<>();
    final Map<String, String> pendingOtp = new HashMap<>(), verifiedOtp = new HashMap<>(), lastOtp = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();                  // sid -> mobile
    final Map<String, Integer> counters = new HashMap<>();
    JSONArray notifications = new JSONArray(), itemSlabs = new JSONArray(), repeatOptions = new JSONArray();
    JSONObject homeImages = new JSONObject();
    final List<JSONObject> bottleRequests = new ArrayList<>();
    final SecureRandom random = new SecureRandom();

    // ------------------------------------------------------------------ seed

    synchronized void seed(JSONObject s) throws JSONException {
        JSONArray a = s.optJSONArray("users");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject u = a.getJSONObject(i);
            JSONArray addr = (JSONArray) u.remove("addresses");
            JSONObject user = newUser(u.getString("mobile"));
            merge(user, u);
            for (int j = 0; addr != null && j < addr.length(); j++) addAddress(user.getString("name"), addr.getJSONObject(j));
        }
        JSONArray items = s.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            it.put("doctype", "Item");
            it.put("idx", i + 1);
            if (!it.has("item_code")) it.put("item_code", it.getString("name"));
            if (!it.has("item_name")) it.put("item_name", it.getString("name"));
            for (String[] d : new String[][]{{"default_material_request_type", "Purchase"}, {"end_of_life", "2099-12-31"},
                    {"income_account", "Sales - S"}, {"weight_uom", "ml"}, {"stock_uom", "Unit"}})
                if (!it.has(d[0])) it.put(d[0], d[1]);
            if (!it.has("net_weight")) it.put("net_weight", 250);
            if (!it.has("web_long_description")) it.put("web_long_description", it.optString("description"));
            insert("Item", it.getString("name"), it);
        }
        JSONArray hl = s.optJSONArray("holiday_lists");
        for (int i = 0; hl != null && i < hl.length(); i++) {
            JSONObject l = hl.getJSONObject(i);
            l.put("doctype", "Holiday List");
            JSONArray hs = l.optJSONArray("holidays");
            for (int j = 0; hs != null && j < hs.length(); j++) {
                JSONObject h = hs.getJSONObject(j);
                h.put("holiday_date", resolveDate(h.getString("holiday_date")));
                h.put("doctype", "Holiday");
                h.put("parent", l.getString("name"));
                h.put("idx", j + 1);
            }
            insert("Holiday List", l.getString("name"), l);
        }
        JSONArray b = s.optJSONArray("banners");
        for (int i = 0; b != null && i < b.length(); i++) {
            JSONObject bn = b.getJSONObject(i);
            bn.put("doctype", "Banner");
            if (!bn.has("idx")) bn.put("idx", i + 1);
            insert("Banner", bn.getString("name"), bn);
        }
        JSONArray w = s.optJSONArray("wallet");
        for (int i = 0; w != null && i < w.length(); i++) {
            JSONObject d = w.getJSONObject(i);
            if (d.has("transaction_date")) d.put("transaction_date", resolveDate(d.getString("transaction_date")));
            saveWallet(d.getString("customer"), d);
        }
        JSONArray sc = s.optJSONArray("school_codes");
        for (int i = 0; sc != null && i < sc.length(); i++) schoolCodes.put(sc.getJSONObject(i).getString("code"), sc.getJSONObject(i));
        if (s.has("notifications")) notifications = s.getJSONArray("notifications");
        for (int i = 0; i < notifications.length(); i++)
            notifications.getJSONObject(i).put("date", resolveDate(notifications.getJSONObject(i).getString("date")));
        if (s.has("item_slabs")) itemSlabs = s.getJSONArray("item_slabs");
        if (s.has("repeat_options")) repeatOptions = s.getJSONArray("repeat_options");
        if (s.has("home_images")) homeImages = s.getJSONObject("home_images");
        String stamp = now(); // seeded docs share one time, so lists keep the seed's order
        for (Map<String, JSONObject> t : docs.values()) for (JSONObject d : t.values()) d.put("creation", stamp).put("modified", stamp);
    }

    /** "today", "today+N" or "today-N" become a date relative to today; other text stays. */
    static String resolveDate(String d) {
        if (!d.startsWith("today")) return d;
        int off = d.length() > 5 ? Integer.parseInt(d.substring(5).replace("+", "")) : 0;
        return LocalDate.now().plusDays(off).toString();
    }

    // ------------------------------------------------------------------ users, OTPs, sessions

    synchronized JSONObject user(String mobile) { return mobile == null ? null : users.get(mobile); }

    synchronized JSONObject newUser(String mobile) {
        JSONObject u = users.get(mobile);
        if (u != null) return u;
        u = new JSONObject();
        try {
            u.put("name", mobile).put("mobile_no", mobile).put("first_name", "").put("last_name", "")
             .put("user_type", "Individual").put("gender", "").put("marital_status", "")
             .put("HA", "None").put("HP", "None").put("created_by", "").put("creation", now());
        } catch (JSONException e) { throw new IllegalStateException(e); }
        users.put(mobile, u);
        return u;
    }

    synchronized String makeOtp(String mobile) {
        String otp = String.valueOf(1000 + random.nextInt(9000));
        pendingOtp.put(mobile, otp);
        lastOtp.put(mobile, otp);
        return otp;
    }

    /** Checks the number's pending OTP; on success it becomes the number's login password. */
    synchronized boolean verifyOtp(String mobile, String code) {
        String p = pendingOtp.get(mobile);
        if (p == null || code == null || !p.equals(code.trim())) return false;
        pendingOtp.remove(mobile);
        verifiedOtp.put(mobile, p);
        newUser(mobile);
        return true;
    }

    synchronized String login(String mobile, String pwd) {
        String v = verifiedOtp.get(mobile);
        if (v == null || pwd == null || !v.equals(pwd.trim()) || !users.containsKey(mobile)) return null;
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sid = new StringBuilder();
        for (byte x : b) sid.append(String.format("%02x", x));
        sessions.put(sid.toString(), mobile);
        return sid.toString();
    }

    // ------------------------------------------------------------------ addresses

    synchronized List<JSONObject> addressesOf(String mobile) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject a : addresses) if (mobile.equals(a.optString("customer"))) r.add(a);
        return r;
    }

    synchronized JSONObject addAddress(String mobile, JSONObject fields) throws JSONException {
        JSONObject a = new JSONObject();
        a.put("name", nextName("ADDR-")).put("customer", mobile).put("address_title", "Home").put("address_type", "Shipping")
         .put("address_line1", "").put("address_line2", "").put("area", "").put("city", "").put("state", "Gujarat")
         .put("country", "India").put("pincode", "").put("link_code", "").put("is_primary_address", 0);
        merge(a, fields);
        addresses.add(a);
        if (addressesOf(mobile).size() == 1 || a.optInt("is_primary_address") == 1) setPrimary(mobile, a.getString("name"));
        return a;
    }

    synchronized boolean setPrimary(String mobile, String name) throws JSONException {
        JSONObject found = null;
        for (JSONObject a : addressesOf(mobile)) if (a.getString("name").equals(name)) found = a;
        if (found == null) return false;
        for (JSONObject a : addressesOf(mobile)) a.put("is_primary_address", a == found ? 1 : 0);
        return true;
    }

    synchronized JSONObject primaryAddress(String mobile) {
        for (JSONObject a : addressesOf(mobile)) if (a.optInt("is_primary_address") == 1) return a;
        return null;
    }

    static String display(JSONObject a) {
        if (a == null) return "";
        StringBuilder s = new StringBuilder();
        for (String k : new String[]{"address_line1", "address_line2", "area", "city", "pincode"}) {
            String v = a.optString(k).trim();
            if (!v.isEmpty()) s.append(s.length() > 0 ? ", " : "").append(v);
        }
        return s.toString();
    }

    // ------------------------------------------------------------------ documents

    synchronized Map<String, JSONObject> table(String doctype) {
        return docs.computeIfAbsent(doctype, k -> new LinkedHashMap<>());
    }

    synchronized JSONObject insert(String doctype, String name, JSONObject doc) throws JSONException {
        doc.put("name", name).put("doctype", doctype);
        if (!doc.has("creation")) doc.put("creation", now());
        doc.put("modified", now());
        table(doctype).put(name, doc);
        return doc;
    }

    synchronized String nextName(String prefix) {
        int n = counters.merge(prefix, 1, Integer::sum);
        return prefix + String.format("%05d", n);
    }

    static boolean owned(String doctype) {
        for (String d : OWNED) if (d.equals(doctype)) return true;
        return false;
    }

    /** The doc, if it exists and (for owned doc types) belongs to the user. */
    synchronized JSONObject get(String doctype, String name, String user) {
        JSONObject d = table(doctype).get(name);
        if (d == null) return null;
        if (owned(doctype) && (user == null || !user.equals(d.optString("customer")))) return null;
        return d;
    }

    /** All docs of a doc type the user may see, newest modification first. */
    synchronized List<JSONObject> visible(String doctype, String user) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject d : table(doctype).values())
            if (!owned(doctype) || (user != null && user.equals(d.optString("customer")))) r.add(d);
        r.sort((x, y) -> y.optString("modified").compareTo(x.optString("modified"))); // stable: seed order kept
        return r;
    }

    /** Saves a Sales Order for the user: names it, numbers its rows and computes every total from qty x rate. */
    synchronized JSONObject saveSalesOrder(String user, JSONObject doc) throws JSONException {
        JSONArray items = doc.optJSONArray("items");
        if (items == null || items.length() == 0) throw new IllegalArgumentException("Items are required");
        String date = doc.optString("delivery_date");
        try { LocalDate.parse(date); } catch (Exception e) { throw new IllegalArgumentException("Delivery Date is required"); }
        String name = nextName("SO-");
        double total = 0, qtyTotal = 0;
        JSONArray rows = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = new JSONObject(items.getJSONObject(i).toString());
            String code = it.optString("item_code", it.optString("item_name"));
            double qty = num(it.opt("qty")), rate = num(it.opt("rate"));
            if (!it.has("rate") || String.valueOf(it.opt("rate")).trim().isEmpty()) {
                JSONObject item = table("Item").get(code);
                rate = item == null ? 0 : item.optDouble("standard_rate", 0);
            }
            if (qty <= 0) continue;
            it.put("item_code", code).put("qty", numOut(qty)).put("rate", numOut(rate)).put("amount", numOut(qty * rate))
              .put("base_rate", numOut(rate)).put("base_amount", numOut(qty * rate)).put("parent", name)
              .put("parenttype", "Sales Order").put("parentfield", "items").put("doctype", "Sales Order Item")
              .put("idx", rows.length() + 1).put("name", name + "-" + (rows.length() + 1)).put("delivery_date", date);
            rows.put(it);
            total += qty * rate;
            qtyTotal += qty;
        }
        if (rows.length() == 0) throw new IllegalArgumentException("Items are required");
        doc.put("items", rows).put("customer", user).put("owner", user).put("contact_mobile", user)
           .put("docstatus", 0).put("status", "To Deliver and Bill").put("total_qty", numOut(qtyTotal));
        for (String k : new String[]{"total", "net_total", "base_total", "base_net_total", "grand_total",
                "base_grand_total", "rounded_total", "base_rounded_total"}) doc.put(k, numOut(total));
        if (doc.optString("transaction_date").isEmpty()) doc.put("transaction_date", LocalDate.now().toString());
        if (!doc.has("order_category")) doc.put("order_category", "Sales");
        if (doc.optString("payment").isEmpty()) doc.put("payment", "Paid");
        for (String k : new String[]{"__islocal", "__unsaved"}) doc.remove(k);
        doc.remove("creation");
        return insert("Sales Order", name, doc);
    }

    /** Saves a Wallet (ledger) doc for the user; wallet_balance is what the doc moves. */
    synchronized JSONObject saveWallet(String user, JSONObject doc) throws JSONException {
        double pay = num(doc.opt("payable_amount"));
        double get = doc.has("wallet_balance") && !String.valueOf(doc.opt("wallet_balance")).trim().isEmpty()
                ? num(doc.opt("wallet_balance")) : pay;
        if (pay <= 0 && get <= 0) throw new IllegalArgumentException("Amount must be greater than 0");
        doc.put("payable_amount", numOut(pay)).put("wallet_balance", numOut(get)).put("customer", user).put("owner", user);
        if (doc.optString("payment_type").isEmpty()) doc.put("payment_type", "Payment");
        if (doc.optString("payment_method").isEmpty()) doc.put("payment_method", "Cash");
        if (doc.optString("transaction_date").isEmpty()) doc.put("transaction_date", LocalDate.now().toString());
        for (String s : new String[]{"share_from_number", "share_from_name", "share_to_number", "share_to_name", "sales_order"})
            if (!doc.has(s)) doc.put(s, "");
        doc.put("docstatus", 1);
        for (String k : new String[]{"__islocal", "__unsaved"}) doc.remove(k);
        doc.remove("creation");
        return insert("Wallet", nextName("WAL-"), doc);
    }

    /** Money in the user's ledger: recharges, rewards and transfers in, minus transfers out. */
    synchronized double credits(String user) {
        double c = 0;
        for (JSONObject w : visible("Wallet", user))
            c += (w.optString("payment_type").equals("Share Wallet Out") ? -1 : 1) * w.optDouble("wallet_balance", 0);
        return c;
    }

    /** Committed to orders: every order's total; delivered = delivery date before today. */
    synchronized double ordered(String user, boolean deliveredOnly) {
        double o = 0;
        String today = LocalDate.now().toString();
        for (JSONObject so : visible("Sales Order", user))
            if (!deliveredOnly || so.optString("delivery_date").compareTo(today) < 0) o += so.optDouble("base_grand_total", 0);
        return o;
    }

    synchronized double available(String user) { return credits(user) - ordered(user, false); }

    synchronized double walletBalance(String user) { return credits(user) - ordered(user, true); }

    /** The description of the date's holiday in any Holiday List, or null. */
    synchronized String holiday(String date) {
        for (String list : table("Holiday List").keySet()) {
            String d = holidays(list).get(date);
            if (d != null) return d;
        }
        return null;
    }

    /** Holidays of a list as yyyy-MM-dd -> description. */
    synchronized Map<String, String> holidays(String list) {
        Map<String, String> r = new HashMap<>();
        JSONObject l = table("Holiday List").get(list);
        JSONArray hs = l == null ? null : l.optJSONArray("holidays");
        for (int i = 0; hs != null && i < hs.length(); i++)
            r.put(hs.optJSONObject(i).optString("holiday_date"), hs.optJSONObject(i).optString("description"));
        return r;
    }

    // ------------------------------------------------------------------ helpers

    static String now() { return LocalDateTime.now().format(STAMP); }

    static double num(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try { return o == null ? 0 : Double.parseDouble(String.valueOf(o).trim()); } catch (NumberFormatException e) { return 0; }
    }

    /** A whole number as a long (so it prints without ".0"), else the double. */
    static Object numOut(double d) { return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) (long) d : (Object) d; }

    static void merge(JSONObject into, JSONObject from) throws JSONException {
        Iterator<String> it = from.keys();
        while (it.hasNext()) { String k = it.next(); into.put(k, from.get(k)); }
    }

    static JSONObject copy(JSONObject o) {
        try { return new JSONObject(o.toString()); } catch (JSONException e) { throw new IllegalStateException(e); }
    }
}
