package Webservice;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Blocking HTTP call for background threads: sends the form-encoded params and parses the
 * reply as a JSON object.
 */
public class JSONParser {

    private static final String TAG = "JSONParser";

    private Context context;

    public JSONParser(Context context) {
        this.context = context;
    }

    /**
     * params is an already joined "key=value&key=value" string. POST sends it as the body, any
     * other method appends it to the url. Returns null when the call or the parsing fails.
     */
    public JSONObject makeHttpRequest(String url, String method, String params) {
        HttpURLConnection connection = null;
        try {
            boolean post = "POST".equalsIgnoreCase(method);
            String fullUrl = post || params.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + params;
            connection = (HttpURLConnection) new URL(fullUrl).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(post ? "POST" : method.toUpperCase());
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = connection.getOutputStream();
                os.write(params.getBytes("UTF-8"));
                os.close();
            }

            InputStream is = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            Log.e(TAG, "response ---> " + sb);
            return new JSONObject(sb.toString());
        } catch (Exception e) {
            Log.e(TAG, "makeHttpRequest failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
