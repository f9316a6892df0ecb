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

    /** Tells the paying activity how its payment went. */
    public interface Answer {
        void to(PaymentResultListener listener);
    }

    /** The stand-in's own answer: the payment was not done. */
    public static final Answer UNPAID = new Answer() {
        @Override
        public void to(PaymentResultListener listener) {
            listener.onPaymentError(0, "Payment not done: no payment gateway in this build");
        }
    };

    // Only tests put another answer here; the app never does.
    public static Answer answer = UNPAID;

    public void open(Activity activity, JSONObject options) {
        final PaymentResultListener listener = (PaymentResultListener) activity;
        final Answer given = answer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                given.to(listener);
            }
        });
    }
}
