// Stand-in for the Paytm payment SDK (com.paytm.pgsdk): a billing service that is
// not rebuilt here; it always answers unpaid. Every transaction it starts comes
// back on the main looper as a failed transaction (STATUS = TXN_FAILURE).
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class PaytmPGService {

    /** Fills in a transaction's answer from its request. */
    public interface Answer {
        void fill(Map<String, String> request, Bundle response);
    }

    /** The stand-in's own answer: the transaction failed, nothing was paid. */
    public static final Answer UNPAID = new Answer() {
        @Override
        public void fill(Map<String, String> request, Bundle response) {
            response.putString("STATUS", "TXN_FAILURE");
            response.putString("RESPCODE", "227");
            response.putString("RESPMSG", "Payment not done: no payment gateway in this build");
        }
    };

    // Only tests put another answer here; the app never does.
    public static Answer answer = UNPAID;

    private PaytmOrder order;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    // The client certificate is not used: no gateway is reached.
    public void initialize(PaytmOrder order, Object clientCertificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParams,
                                        final PaytmPaymentTransactionCallback callback) {
        Map<String, String> params = order.getRequestParamMap();
        final Bundle response = new Bundle();
        response.putString("ORDERID", params.get("ORDER_ID"));
        response.putString("MID", params.get("MID"));
        response.putString("TXNAMOUNT", params.get("TXN_AMOUNT"));
        response.putString("CURRENCY", "INR");
        answer.fill(params, response);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionResponse(response);
            }
        });
    }
}
