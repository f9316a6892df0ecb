/*
 * Stand-in for the app's backend, which can't be had: Frappe's document API as the screens use it.
 *   GET    /api/resource/<DocType>?fields=[..]&filters=[..]&order_by=..&limit_start=..&limit_page_length=..  -> {"data":[..]}
 *   GET    /api/resource/<DocType>/<name>  -> {"data":{..}}  (404 when absent, which ActivityHome relies on)
 *   DELETE /api/resource/<DocType>/<name>  -> {"message":"ok"}
 *   PUT    /api/resource/<DocType>/<name>  -> {"data":{..}} (fields from a JSON body or the parameters)
 *   POST / cmd=frappe.desk.form.save.savedocs  action=Save doc={..}  -> {"docs":[saved doc]}
 *   POST / cmd=frappe.desk.reportview.get (doctype, fields, filters, order_by, limit_start, limit_page_length)
 *        -> {"message":{"keys":[..],"values":[[..],..]}}
 * A Sales Order must be for a day after today that no Holiday List holds (417 otherwise).
 * Sales Order, Wallet, Issue and User Settings docs belong to the session's user and are seen by
 * them alone; Item, Banner and Holiday List are public. Lists default to 20 rows, newest modified
 * first, as Frappe does; limit_page_length=0 means all.
 */
package backend;

import backend.Backend.Req;
import backend.Backend.Res;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static backend.Backend.obj;

class Resources {

    private final Store store;

    Resources(Backend backend) { this.store = backend.store; }

    Res rest(Req r, String rest) throws Exception {
        int slash = rest.indexOf('/');
        String doctype = (slash < 0 ? rest : rest.substring(0, slash)).trim();
        String name = slash < 0 ? "" : rest.substring(slash + 1).trim();
        while (name.endsWith("/")) name = name.substring(0, name.length() - 1);
        synchronized (store) {
            if (Store.owned(doctype) && r.user == null) return Res.error(403, "PermissionError", "Not permitted: log in first");
            if (name.isEmpty()) {
                if (!r.method.equals("GET")) return Res.error(405, "MethodNotAllowed", r.method + " on a list");
                List<JSONObject> rows = query(r, doctype, r.p("fields"), r.p("filters"));
                JSONArray data = new JSONArray();
                for (JSONObject row : rows) data.put(row);
                return Res.of(obj("data", data));
            }
            JSONObject doc = store.get(doctype, name, r.user);
            if (doc == null) return Res.error(404, "DoesNotExistError", doctype + " " + name + " not found");
            switch (r.method) {
                case "GET": return Res.of(obj("data", out(r, doc)));
                case "DELETE":
                    if (doctype.equals("Wallet")) return Res.error(403, "PermissionError", "Wallet entries cannot be deleted");
                    if (!Store.owned(doctype)) return Res.error(403, "PermissionError", "Not permitted");
                    store.table(doctype).remove(name);
                    return Res.message("ok");
                case "PUT":
                    if (!Store.owned(doctype) || doctype.equals("Wallet")) return Res.error(403, "PermissionError", "Not permitted");
                    JSONObject fields = r.body.trim().startsWith("{") ? new JSONObject(r.body) : new JSONObject();
                    for (String k : r.params.keySet()) if (!k.equals("cmd")) fields.put(k, r.params.get(k));
                    if (doctype.equals("Sales Order")) {
                        JSONObject merged = Store.copy(doc);
                        Store.merge(merged, fields);
                        store.table(doctype).remove(name);
                        return Res.of(obj("data", store.saveSalesOrder(r.user, merged)));
                    }
                    for (String k : new String[]{"name", "customer", "owner", "creation"}) fields.remove(k);
                    Store.merge(doc, fields);
                    doc.put("modified", Store.now());
                    return Res.of(obj("data", doc));
            }
            return Res.error(405, "MethodNotAllowed", r.method);
        }
    }

    Res cmd(Req r, String cmd) throws Exception {
        synchronized (store) {
            // In Frappe, frappe.client.save and frappe.client.insert reply {"message": doc}, but
            // here they share savedocs' {"docs": [doc]} reply. The savedocs action parameter
            // (Save, Submit, Update, Cancel) is never read, so every call just saves.
            if (cmd.equals("frappe.desk.form.save.savedocs") || cmd.equals("frappe.client.save") || cmd.equals("frappe.client.insert"))
                return save(r);
            // In Frappe, frappe.client.get_list answers a list of row objects under "message", but
            // here it gets reportview's keys/values shape.
            if (cmd.equals("frappe.desk.reportview.get") || cmd.equals("frappe.client.get_list")) return report(r);
            return Res.error(404, "AttributeError", "No command " + cmd);
        }
    }

    // ------------------------------------------------------------------ savedocs

    private Res save(Req r) throws JSONException {
        if (r.user == null) return Res.error(403, "PermissionError", "Not permitted: log in first");
        String text = r.p("doc");
        if (text == null || !text.trim().startsWith("{")) throw new IllegalArgumentException("doc is required");
        JSONObject doc = new JSONObject(text);
        String doctype = doc.optString("doctype");
        JSONObject saved;
        switch (doctype) {
            case "Sales Order":
                String date = doc.optString("delivery_date"), holiday = store.holiday(date);
                if (date.compareTo(java.time.LocalDate.now().toString()) <= 0) throw new IllegalArgumentException("Delivery Date must be after today");
                if (holiday != null) throw new IllegalArgumentException("No delivery on " + date + ": " + holiday);
                saved = store.saveSalesOrder(r.user, doc);
                break;
            case "Wallet": saved = store.saveWallet(r.user, doc); break;
            case "User Settings": saved = saveSettings(r.user, doc); break;
            case "Issue":
                doc.put("customer", r.user).put("raised_by", r.user).put("owner", r.user);
                if (doc.optString("status").isEmpty()) doc.put("status", "Open");
                if (doc.optString("opening_date").isEmpty()) doc.put("opening_date", java.time.LocalDate.now().toString());
                doc.remove("__islocal"); doc.remove("__unsaved"); doc.remove("creation");
                saved = store.insert("Issue", store.nextName("ISS-"), doc);
                break;
            default: return Res.error(403, "PermissionError", "Cannot save " + doctype);
        }
        return Res.of(obj("docs", new JSONArray().put(out(r, saved))));
    }

    /** One User Settings doc per user, named after the customer; a later save merges into it. */
    private JSONObject saveSettings(String user, JSONObject doc) throws JSONException {
        for (String k : new String[]{"name", "modified", "__last_sync_on", "__islocal", "__unsaved", "creation", "modified_by"}) doc.remove(k);
        doc.put("customer", user).put("owner", user);
        JSONObject old = store.table("User Settings").get(user);
        if (old == null) {
            for (String[] d : new String[][]{{"notify_delivery", "1"}, {"notify_no_order", "1"}, {"notify_order_change", "1"}, {"health_box_installed", "No"}})
                if (doc.optString(d[0]).isEmpty()) doc.put(d[0], d[1]);
            return store.insert("User Settings", user, doc);
        }
        Store.merge(old, doc);
        old.put("modified", Store.now()).put("modified_by", user);
        return old;
    }

    // ------------------------------------------------------------------ reportview

    private Res report(Req r) throws JSONException {
        String doctype = r.p("doctype");
        if (doctype == null) throw new IllegalArgumentException("doctype is required");
        if (Store.owned(doctype) && r.user == null) return Res.error(403, "PermissionError", "Not permitted: log in first");
        JSONArray fields = r.p("fields") == null ? new JSONArray().put("name") : new JSONArray(r.p("fields"));
        List<JSONObject> rows = query(r, doctype.trim(), fields.toString(), r.p("filters"));
        JSONArray keys = new JSONArray(), values = new JSONArray();
        for (int i = 0; i < fields.length(); i++) keys.put(field(fields.getString(i)));
        for (JSONObject row : rows) {
            JSONArray v = new JSONArray();
            for (int i = 0; i < keys.length(); i++) v.put(row.opt(keys.getString(i)));
            values.put(v);
        }
        return Res.of(obj("message", obj("keys", keys, "values", values)));
    }

    // ------------------------------------------------------------------ list queries

    /** The visible docs of a doc type, filtered, ordered and paged as asked, cut down to the fields. */
    private List<JSONObject> query(Req r, String doctype, String fieldsText, String filtersText) throws JSONException {
        List<JSONObject> all = store.visible(doctype, r.user), hit = new ArrayList<>();
        List<Object[]> filters = filters(doctype, filtersText);
        for (JSONObject d : all) {
            boolean ok = true;
            for (Object[] f : filters) ok &= matches(d, doctype, f);
            if (ok) hit.add(d);
        }
        String order = r.p("order_by");
        if (order != null && !order.trim().isEmpty()) sort(hit, order);
        int start = (int) Store.num(r.p("limit_start")), len = r.p("limit_page_length", "limit") == null ? 20 : (int) Store.num(r.p("limit_page_length", "limit"));
        List<JSONObject> page = hit.subList(Math.min(start, hit.size()), len <= 0 ? hit.size() : Math.min(hit.size(), start + len));
        JSONArray fields = fieldsText == null || fieldsText.trim().isEmpty() ? new JSONArray().put("name")
                : fieldsText.trim().startsWith("[") ? new JSONArray(fieldsText) : new JSONArray().put(fieldsText);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : page) {
            JSONObject full = out(r, d), row = new JSONObject();
            for (int i = 0; i < fields.length(); i++) {
                String f = field(fields.getString(i));
                if (f.equals("*")) {
                    Iterator<String> it = full.keys();
                    while (it.hasNext()) { String k = it.next(); if (!(full.get(k) instanceof JSONArray)) row.put(k, full.get(k)); }
                } else row.put(f, full.has(f) ? full.get(f) : "");
            }
            out.add(row);
        }
        return out;
    }

    /** "`tabSales Order`.`delivery_date`" -> "delivery_date". */
    static String field(String f) {
        String s = f.trim();
        int as = s.toLowerCase().indexOf(" as ");
        if (as > 0) s = s.substring(0, as).trim();
        if (s.contains(".")) s = s.substring(s.lastIndexOf('.') + 1);
        return s.replace("`", "").trim();
    }

    /** Filters as {doctype, field, op, value}, from [[f,op,v]], [[dt,f,op,v]] or {f: v | [op, v]}. */
    private static List<Object[]> filters(String doctype, String text) throws JSONException {
        List<Object[]> out = new ArrayList<>();
        if (text == null || text.trim().isEmpty()) return out;
        String t = text.trim();
        if (t.startsWith("{")) {
            JSONObject o = new JSONObject(t);
            Iterator<String> it = o.keys();
            while (it.hasNext()) {
                String k = it.next();
                Object v = o.get(k);
                if (v instanceof JSONArray) out.add(new Object[]{doctype, field(k), ((JSONArray) v).getString(0), ((JSONArray) v).opt(1)});
                else out.add(new Object[]{doctype, field(k), "=", v});
            }
            return out;
        }
        JSONArray a = new JSONArray(t);
        for (int i = 0; i < a.length(); i++) {
            JSONArray f = a.getJSONArray(i);
            if (f.length() >= 4) out.add(new Object[]{f.getString(0), field(f.getString(1)), f.getString(2), f.opt(3)});
            else out.add(new Object[]{doctype, field(f.getString(0)), f.length() == 2 ? "=" : f.getString(1), f.opt(f.length() - 1)});
        }
        return out;
    }

    /** A filter on the doc itself, or (for another doc type) on any row of its child tables. */
    private static boolean matches(JSONObject d, String doctype, Object[] f) {
        // A four-part filter naming another doc type is still tested on the doc's own field when
        // the doc has one of that name, and otherwise on the rows of any child table. Frappe
        // applies such a filter only to that doc type's child table.
        if (f[0].equals(doctype) || d.has((String) f[1])) return test(d.opt((String) f[1]), ((String) f[2]).trim().toLowerCase(), f[3]);
        Iterator<String> it = d.keys();
        while (it.hasNext()) {
            Object v = d.opt(it.next());
            if (!(v instanceof JSONArray)) continue;
            JSONArray rows = (JSONArray) v;
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                if (row != null && test(row.opt((String) f[1]), ((String) f[2]).trim().toLowerCase(), f[3])) return true;
            }
        }
        return false;
    }

    private static boolean test(Object actual, String op, Object want) {
        String a = actual == null || actual == JSONObject.NULL ? "" : String.valueOf(actual);
        String w = want == null || want == JSONObject.NULL ? "" : String.valueOf(want);
        switch (op) {
            case "=": return compare(a, w) == 0;
            case "!=": return compare(a, w) != 0;
            case ">": return compare(a, w) > 0;
            case "<": return compare(a, w) < 0;
            case ">=": return compare(a, w) >= 0;
            case "<=": return compare(a, w) <= 0;
            case "like": return like(a, w);
            case "not like": return !like(a, w);
            case "in": case "not in": {
                List<String> set = new ArrayList<>();
                if (want instanceof JSONArray) for (int i = 0; i < ((JSONArray) want).length(); i++) set.add(((JSONArray) want).optString(i));
                else for (String s : w.split(",")) set.add(s.trim());
                return set.contains(a) == op.equals("in");
            }
            case "is": return w.equals("set") == !a.isEmpty();
            case "between": {
                JSONArray b = want instanceof JSONArray ? (JSONArray) want : new JSONArray();
                return compare(a, b.optString(0)) >= 0 && compare(a, b.optString(1)) <= 0;
            }
        }
        // Any other operator throws here, though Frappe also accepts operators such as
        // "descendants of", "ancestors of" and "timespan".
        throw new IllegalArgumentException("Unsupported filter operator " + op);
    }

    private static int compare(String a, String b) {
        try { return Double.compare(Double.parseDouble(a), Double.parseDouble(b)); }
        catch (NumberFormatException e) { return a.compareTo(b); }
    }

    private static boolean like(String a, String pattern) {
        StringBuilder re = new StringBuilder("(?is)");
        for (char c : pattern.toCharArray()) re.append(c == '%' ? ".*" : c == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
        return a.matches(re.toString());
    }

    /** Sorts by "field [asc|desc], ..." (Frappe's order_by). */
    private static void sort(List<JSONObject> rows, String orderBy) {
        String[] parts = orderBy.split(",");
        for (int i = parts.length - 1; i >= 0; i--) {
            String[] p = parts[i].trim().split("\\s+");
            String f = field(p[0]);
            boolean desc = p.length > 1 && p[p.length - 1].equalsIgnoreCase("desc");
            rows.sort((x, y) -> {
                int c = compare(x.has(f) ? String.valueOf(x.opt(f)) : "", y.has(f) ? String.valueOf(y.opt(f)) : "");
                return desc ? -c : c;
            });
        }
    }

    /** A copy for a reply, with image paths made absolute on the host the app called. */
    private static JSONObject out(Req r, JSONObject d) throws JSONException {
        JSONObject o = Store.copy(d);
        if (o.optString("doctype").equals("Item") && o.has("image")) {
            String img = r.abs(o.getString("image"));
            o.put("image", img).put("thumbnail", img);
            o.put("images", new JSONArray().put(obj("image_type", "Image", "image", img, "idx", 1, "parent", o.getString("name"))));
        }
        if (o.optString("doctype").equals("Banner") && o.has("url")) o.put("url", r.abs(o.getString("url")));
        return o;
    }
}
