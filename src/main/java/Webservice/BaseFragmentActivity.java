/*
 * Sends web-service calls for the screens built on this activity and offers them small UI helpers.
 * callWB and callWBForLogin choose a Retrofit call by method name, show the shared static loader
 * dialog, and report results through a RetroFitResponse. callWBForLogin also stores the Set-Cookie
 * values of its first successful reply in SatvrasApp, so later Retrofit calls send them as the
 * Cookie header. callVolley does a similar round trip through a lazily made Volley queue and an
 * IVolleyResponse. Two one-shot AsyncTasks post to the login path and then fetch the logged user,
 * sharing cookies through SatvrasApp.cookiesHeader, so the login task has to finish first for its
 * cookies to be sent.
 */
package Webservice;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanvaria.satvaras984877.SatvrasApp;

import common.Constants;
import common.Logg;
import common.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseFragmentActivity extends AppCompatActivity implements Constants {

    /**
     * Shared by every instance and by all three request paths, so a callback hides whichever
     * dialog was stored last, not necessarily the one its own call showed.
     */
    public static CustomLoaderDialog cm = null;
    public static final int RESPONSE_OK = 200;
    /**
     * Passed for any non-2xx status and for transport failures alike, not only for an actual 404.
     */
    public static final int RESPONSE_ERROR = 404;
    /**
     * Holds the last successful Retrofit response and is set to null after an unsuccessful one;
     * onFailure leaves it unchanged.
     */
    static Response<String> res = null;

    /**
     * Created on the first callVolley and reused by every later call on this activity.
     */
    RequestQueue queue; // this is the Volley queue
    /**
     * Uses the runtime subclass name, so log lines show the concrete screen rather than this base
     * class.
     */
    private String TAG = this.getClass().getSimpleName();
    private HttpCookie httpCookie;

    /**
     * Static Retrofit entry: methodType must be exactly "POST", "GET", "PUT" or "DELETE"
     * (case-sensitive), and it selects the matching interface method, which sends
     * SatvrasApp.cookieListInString as the Cookie header and reports the body to aActivity with
     * RESPONSE_OK or RESPONSE_ERROR.
     */
    public static void callWB(String baseURL, String url, final Context cContext, HashMap<String, String> reqHashMap, final String methodName, final RetroFitResponse aActivity, boolean isShowProgress, boolean isCancellable, final boolean cancelProgress, String methodType) {

        Log.e("method Name", "--" + methodName);
        // Offline, only a toast is shown and neither callback of aActivity runs, so a caller
        // waiting on a reply gets no signal.
        if (!isOnline(cContext)) {
            printToastShort(cContext, "Please check internet connection.");

        } else {

            // A new dialog is made only when none exists or the stored one is hidden; one already
            // showing is reused, even if it was made for another Context.
            if (cm == null || !cm.isShowing())
                cm = new CustomLoaderDialog(cContext);

            if (isShowProgress) {
                // Any exception while showing is only logged, so the request still goes out
                // without a visible loader.
                try {
                    cm.show(isCancellable);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            // With a null url nothing is sent and no callback fires.
            if (url != null) {

                // RetroClient returns the same interface on every call after the first, so baseURL
                // only takes effect on the very first request made through it.
                RetroClient.SatvaRasAPIInterface apiService = RetroClient.getClient(baseURL);
                Log.e("TAG", "Request --->> " + reqHashMap);
                Log.e("TAG", "Relative URL --->> " + url);
                Call<String> webserviceCall = null;

                if (methodType.equals("POST")) {
                    webserviceCall = apiService.callWebservice(SatvrasApp.cookieListInString, url, reqHashMap);
                } else if (methodType.equals("GET")) {
                    webserviceCall = apiService.callWebserviceGet(SatvrasApp.cookieListInString, url, reqHashMap);
                } else if (methodType.equals("PUT")) {
                    webserviceCall = apiService.callWebservicePut(SatvrasApp.cookieListInString, url, reqHashMap);
                } else if (methodType.equals("DELETE")) {
                    webserviceCall = apiService.callWebserviceDelete(SatvrasApp.cookieListInString, url, reqHashMap);
                }


                assert webserviceCall != null;
                webserviceCall.enqueue(new Callback<String>() {

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        // When cancelProgress is false the loader stays up after this reply and is
                        // left for the caller to hide.
                        if (cancelProgress) {
                            if (cm.isShowing())
                                cm.hide();
                        }

                        Log.e("TAG", "response code --->> " + response.code());
                        // isSuccessful is true for any 2xx code, so 201 or 204 are reported as
                        // RESPONSE_OK just like 200.
                        if (response.isSuccessful()) {
                            try {
                                if (response.errorBody() != null) {
                                    Log.e("TAG", "response errorBody --->> " + response.errorBody().string());
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            Log.e("TAG", "response -1-->> " + response.body());

                            aActivity.onRetrofitResponse(RESPONSE_OK, response.body(), methodName);

                            res = response;
                        } else {
                            Log.e("TAG", "response --->> Null Response");

                            // Retrofit leaves body() null for non-2xx replies, so the callback
                            // gets RESPONSE_ERROR with a null response, and the server text stays
                            // in errorBody.
                            aActivity.onRetrofitResponse(RESPONSE_ERROR, response.body(), methodName);
                            res = null;
                        }

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                        if (cancelProgress) {
                            if (cm.isShowing())
                                cm.hide();
                        }
                        Log.e("response", "<<onFailure --> " + t.getMessage());

                        // Runs for network errors, timeouts and conversion failures; the message
                        // can be null when the throwable carries none.
                        aActivity.onRetrofitError(RESPONSE_ERROR, t.getMessage(), methodName);

                    }
                });

            }


        }
    }

    /**
     * Same request flow as callWB, but as an instance method that gates on Utils.checkString(url)
     * and, on success, captures the server's Set-Cookie headers for later calls.
     */
    public void callWBForLogin(String baseURL, String url, final Context cContext, HashMap<String, String> reqHashMap, final String methodName, final RetroFitResponse aActivity, boolean isShowProgress, boolean isCancellable, final boolean cancelProgress, String methodType) {

        Log.e("method Name", "--" + methodName);
        if (!isOnline(cContext)) {
            printToastShort(cContext, "Please check internet connection.");

        } else {

            if (cm == null || !cm.isShowing())
                cm = new CustomLoaderDialog(cContext);

            if (isShowProgress) {
                try {
                    cm.show(isCancellable);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            // When this check fails, no request is made and no callback fires.
            if (Utils.checkString(url)) {

                RetroClient.SatvaRasAPIInterface apiService = RetroClient.getClient(baseURL);
                Log.e(TAG, "Request --->> " + reqHashMap);
                Log.e(TAG, "Relative URL --->> " + url);
                Call<String> webserviceCall = null;

                if (methodType.equals("POST")) {
                    webserviceCall = apiService.callWebservice(SatvrasApp.cookieListInString, url, reqHashMap);
                } else if (methodType.equals("GET")) {
                    webserviceCall = apiService.callWebserviceGet(SatvrasApp.cookieListInString, url, reqHashMap);
                } else if (methodType.equals("PUT")) {
                    webserviceCall = apiService.callWebservicePut(SatvrasApp.cookieListInString, url, reqHashMap);
                } else if (methodType.equals("DELETE")) {
                    webserviceCall = apiService.callWebserviceDelete(SatvrasApp.cookieListInString, url, reqHashMap);
                }


                assert webserviceCall != null;
                webserviceCall.enqueue(new Callback<String>() {

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        if (cancelProgress) {
                            if (cm.isShowing())
                                cm.hide();
                        }

                        Log.e(TAG, "response code --->> " + response.code());
                        if (response.isSuccessful()) {

                            Headers headerList = response.headers();

                            Log.e(TAG, "headerList ---> " + headerList.toString());

                            // Session cookies are taken from the first successful response that sets them
                            if (SatvrasApp.cookieList.size() == 0) {
                                // Each Set-Cookie header becomes one list entry with its
                                // attributes kept, so a reply setting two cookies gives two full
                                // header strings.
                                SatvrasApp.cookieList = headerList.values("Set-Cookie");


                                // Cleared before joining so no earlier text remains; values are
                                // joined with ";" in list order, e.g. "a=1; Path=/" and "b=2"
                                // become "a=1; Path=/;b=2", and that string is then sent as the
                                // Cookie header.
                                SatvrasApp.cookieListInString = "";
                                for (int i = 0; i < SatvrasApp.cookieList.size(); i++) {

                                    if (Utils.checkString(SatvrasApp.cookieListInString)) {
                                        SatvrasApp.cookieListInString = SatvrasApp.cookieListInString + ";" + SatvrasApp.cookieList.get(i);
                                    } else {
                                        SatvrasApp.cookieListInString = SatvrasApp.cookieList.get(i);
                                    }
                                }
                            }

                            // Cookies are stored before the callback runs, so a request that the
                            // callback starts already carries them.
                            aActivity.onRetrofitResponse(RESPONSE_OK, response.body(), methodName);

                            res = response;
                        } else {
                            Log.e(TAG, "response --->> Null Response");

                            aActivity.onRetrofitResponse(RESPONSE_ERROR, response.body(), methodName);
                            res = null;
                        }

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                        if (cancelProgress) {
                            if (cm.isShowing())
                                cm.hide();
                        }
                        Log.d("response", "<<onFailure --> " + t.getMessage());

                        aActivity.onRetrofitError(RESPONSE_ERROR, t.getMessage(), methodName);

                    }
                });

            }


        }
    }

    /**
     * One-shot login task: it posts form fields to BASE_URL + "/api/method/login", logs each body
     * line, and saves the raw Set-Cookie header list in SatvrasApp.cookiesHeader for
     * asyncTaskLogin. An AsyncTask instance can run only once.
     */
    AsyncTask asyncTask = new AsyncTask() {
        @Override
        protected Object doInBackground(Object[] params) {

            try {
                String urlParameters  = "usr=YOUR_USERNAME&pwd=YOUR_PASSWORD";

                byte[] postData       = urlParameters.getBytes( StandardCharsets.UTF_8 );
                int    postDataLength = postData.length;
                String request        = BASE_URL + "/api/method/login";
                URL    url            = new URL( request );
                HttpURLConnection conn= (HttpURLConnection) url.openConnection();
                conn.setDoOutput( true );
                // With redirects off, a 3xx reply is not followed; it fails the HTTP_OK check
                // below and skips the cookie capture.
                conn.setInstanceFollowRedirects( false );
                conn.setRequestMethod( "POST" );
                conn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
                conn.setRequestProperty( "charset", "utf-8");
                // The length is the UTF-8 byte count, which equals the character count only for
                // ASCII text.
                conn.setRequestProperty( "Content-Length", Integer.toString( postDataLength ));
                conn.setUseCaches( false );
                // try-with-resources closes the stream, ending the request body before the
                // response code is read.
                try( DataOutputStream wr = new DataOutputStream( conn.getOutputStream())) {
                    wr.write( postData );
                }

                // Any status other than 200, even 201 or 204, is thrown as an IOException and only
                // logged, leaving cookiesHeader unchanged.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Failed : HTTP error code : "
                            + conn.getResponseCode());
                }

                BufferedReader br = new BufferedReader(new InputStreamReader(
                        (conn.getInputStream())));

                String output;
                System.out.println("Output from Server .... \n");
                while ((output = br.readLine()) != null) {
                    Logg.e(TAG,"output --->"+output);
                }

                // Null when the reply set no cookies; asyncTaskLogin then sends no Cookie header.
                SatvrasApp.cookiesHeader = conn.getHeaderFields().get("Set-Cookie");

                conn.disconnect();
            } catch (MalformedURLException e) {

                e.printStackTrace();

            } catch (IOException e) {

                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    };

    /**
     * One-shot task that asks the logged-user path who is signed in, sends back the cookies
     * asyncTask saved, and logs the reply body.
     */
    AsyncTask asyncTaskLogin = new AsyncTask() {
        @Override
        @RequiresApi(api = 19)
        protected Object doInBackground(Object[] params) {

            try {
                // An empty body, so the Content-Length sent below is 0.
                String urlParameters  = "";

                byte[] postData       = urlParameters.getBytes( StandardCharsets.UTF_8 );
                int    postDataLength = postData.length;
                String request        = BASE_URL + "/api/method/frappe.auth.get_logged_user";
                URL    url            = new URL( request );
                HttpURLConnection conn= (HttpURLConnection) url.openConnection();
                conn.setDoOutput( true );
                conn.setInstanceFollowRedirects( false );
                conn.setRequestMethod( "GET" );
                conn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
                conn.setRequestProperty( "charset", "utf-8");
                conn.setRequestProperty( "Content-Length", Integer.toString( postDataLength ));
                conn.setUseCaches( false );

                // Each saved header is reduced to name=value by HttpCookie.parse, which drops
                // attributes such as Path. Pairs are joined with "; ", so "sid=x; Path=/" and
                // "user=y" give "sid=x; user=y".
                if(SatvrasApp.cookiesHeader != null) {
                    String cookies = "";
                    for (int i = 0; i < SatvrasApp.cookiesHeader.size(); i++) {
                        String cookie = SatvrasApp.cookiesHeader.get(i);
                        HttpCookie httpCookie = HttpCookie.parse(cookie).get(0);

                        Logg.e(TAG, "httpCookie.getName() ---> " + httpCookie.getName());
                        cookies = cookies + (Utils.checkString(cookies) ? "; " : "") + httpCookie.getName() + "=" + httpCookie.getValue();
                    }
                    conn.setRequestProperty("Cookie", cookies);
                }

                try( DataOutputStream wr = new DataOutputStream( conn.getOutputStream())) {
                    wr.write( postData );
                }

                // A non-200 reply is thrown and only logged; nothing reaches the UI either way.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Failed : HTTP error code : "
                            + conn.getResponseCode());
                }

                BufferedReader br = new BufferedReader(new InputStreamReader(
                        (conn.getInputStream())));

                String output;
                System.out.println("Output from Server .... \n");
                while ((output = br.readLine()) != null) {
                    Logg.e(TAG,"output --->"+output);
                }

                conn.disconnect();
            } catch (MalformedURLException e) {

                e.printStackTrace();

            } catch (IOException e) {

                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    };

    /**
     * All parameters are ignored. The login task starts only while it is still PENDING, so any
     * call after the first does nothing.
     */
    public void callSimpleWS(String baseURL, String url, final Context cContext, HashMap<String, String> reqHashMap, final String methodName, final RetroFitResponse aActivity, boolean isShowProgress, boolean isCancellable, final boolean cancelProgress, String methodType) {
        // The serial executor runs tasks one at a time in submission order, so calling
        // callSimpleWS before callSimpleWSLogin makes the user request wait until login has stored
        // its cookies.
        if (asyncTask.getStatus() == AsyncTask.Status.PENDING)
            asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Same one-shot guard for the logged-user task; its parameters are ignored as well.
     */
    public void callSimpleWSLogin(String baseURL, String url, final Context cContext, HashMap<String, String> reqHashMap, final String methodName, final RetroFitResponse aActivity, boolean isShowProgress, boolean isCancellable, final boolean cancelProgress, String methodType) {
        if (asyncTaskLogin.getStatus() == AsyncTask.Status.PENDING)
            asyncTaskLogin.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * A network that is still connecting counts as online; any exception while querying yields
     * false.
     */
    public static boolean isOnline(Context cContext) {

        try {

            ConnectivityManager cm = (ConnectivityManager) cContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    public void buttonClickEffect(View v) {
        // Fades to 40% opacity over 5 ms and, with fill-after off, snaps back at once, giving a
        // brief tap flash.
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.4f);
        anim.setDuration(5);
        anim.setFillAfter(false);
        v.startAnimation(anim);
    }

    public static void printToastShort(Context context, String string) {
        try {
            // Prefixing "" turns a null string into the text "null" rather than failing.
            Toast toast = Toast.makeText(context, "" + string, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void printToastShort(Context context, int strID) {
        try {
            // The id is resolved with this activity's resources; a missing id throws and is only
            // logged.
            Toast toast = Toast.makeText(context, "" + getString(strID), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);

            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getDisplayHeight() {
        // getSize reports the app's usable height in pixels, which can leave out system bars, not
        // the full physical screen.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    public void hideKeyboard(View view) {
        // Any failure, such as a null view, is only logged.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Volley variant of callWB. It always replaces the shared loader dialog and sends params as
     * form fields. It passes a body to vollyResponseI only when that body is neither null nor the
     * text "null"; such replies produce no callback at all.
     */
    public void callVolley(final Context cContext, final String mMethodType, final String methodName, String urll, final HashMap<String, String> params, boolean isshow, boolean iscancellable,
                           final IVolleyResponse vollyResponseI) {

        // The queue is built from this activity rather than cContext and is kept for later calls.
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }

        if (!isOnline(cContext)) {
            printToastShort(cContext, "Please check internet connection.");

        } else {

            // A visible dialog is hidden first, because its reference is replaced just below and
            // it would otherwise stay on screen.
            if (cm != null) {
                if (cm.isShowing()) {
                    cm.hide();
                }
            }
            cm = new CustomLoaderDialog(cContext);

            if (isshow)
                cm.show(iscancellable);

            // Only GET and POST are recognised, ignoring case and surrounding spaces; any other
            // text, e.g. "PUT", falls back to GET.
            int reqType = Request.Method.GET;
            if (mMethodType.trim().equalsIgnoreCase("GET")) {
                reqType = Request.Method.GET;
            } else if (mMethodType.trim().equalsIgnoreCase("POST")) {
                reqType = Request.Method.POST;

            }

            Logg.e(TAG, "requestUrl Bonus --->" + urll);


            StringRequest strRquest = new StringRequest(reqType, urll,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            if (cm != null)
                                cm.hide();

                            if (response != null && !response.trim().equals("null") && response.trim() != "null") {
                                try {

                                    // onVolleyResponse may throw JSONException, which is caught
                                    // here and only logged.
                                    vollyResponseI.onVolleyResponse(RESPONSE_OK, response, methodName);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if (cm != null)
                        cm.hide();

                    // Errors are reported with code 0 rather than RESPONSE_ERROR; the message may
                    // be null, for instance on a timeout.
                    vollyResponseI.onVolleyError(0, error.getMessage(), methodName);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    // No Cookie header is added here, unlike the Retrofit paths.
                    Map<String, String> paramHeaders = new HashMap<>();

                    paramHeaders.put("Content-Type", "application/x-www-form-urlencoded");
                    return paramHeaders;
                }
            };

            // Tagging with the method name lets queue.cancelAll(tag) drop pending requests of one
            // kind.
            strRquest.setTag("" + methodName);
            strRquest.setShouldCache(false);

            // Volley's default allows one retry, and a backoff multiplier of 1 doubles the timeout
            // for it, e.g. a 10000 ms first attempt gets a 20000 ms retry.
            strRquest.setRetryPolicy(new DefaultRetryPolicy(
                    CALL_TIME_OUT,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    1));

            // The request runs in the background; Volley delivers both listeners on the main
            // thread.
            queue.add(strRquest);

        }

    }

}
