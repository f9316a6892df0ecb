/*
 * Callback pair through which callVolley returns a reply body or an error message.
 */
package Webservice;

import org.json.JSONException;

public interface IVolleyResponse {

    void onVolleyResponse(int responseCode, String response,String methodName) throws JSONException;

    void onVolleyError(int responseCode, String message, String methodName);
}
