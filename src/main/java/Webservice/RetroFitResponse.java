/*
 * Callbacks through which callWB and callWBForLogin report a reply or failure.
 */
package Webservice;

public interface RetroFitResponse {
    void onRetrofitResponse(int responseCode, Object response,String methodName);

    void onRetrofitError(int responseCode, String message,String methodName);
}
