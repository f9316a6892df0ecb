// Stand-in for the Razorpay checkout SDK (com.razorpay): a billing service that is
// not rebuilt here (the real one needs a merchant key and talks to the payment
// company's servers); it always answers unpaid. open() reports onPaymentError to
// the activity (a PaymentResultListener) on the main looper.
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {

    // Only tests set this: when true, open() reports onPaymentSuccess with a
    // generated payment id. The app never sets it, so a normal run can never be paid.
    public static boolean answerPaid = false;

    private static final int PAYMENT_NOT_DONE = 0;

    public void open(Activity activity, JSONObject options) {
        final PaymentResultListener listener = (PaymentResultListener) activity;
        final boolean paid = answerPaid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    listener.onPaymentSuccess("pay_" + Long.toString(System.currentTimeMillis(), 36));
                } else {
                    listener.onPaymentError(PAYMENT_NOT_DONE, "Payment not done: no payment gateway in this build");
                }
            }
        });
    }
}
