// Stand-in for the Paytm payment SDK's order (com.paytm.pgsdk): Paytm is a
// billing service that is not rebuilt here; the order only carries its parameters.
package com.paytm.pgsdk;

import java.util.Map;

public class PaytmOrder {

    private final Map<String, String> requestParamMap;

    public PaytmOrder(Map<String, String> requestParamMap) {
        this.requestParamMap = requestParamMap;
    }

    Map<String, String> getRequestParamMap() {
        return requestParamMap;
    }
}
