// Stand-in for the Razorpay checkout SDK's result listener (com.razorpay): Razorpay
// is a billing service that is not rebuilt here; see Checkout.
package com.razorpay;

public interface PaymentResultListener {

    void onPaymentSuccess(String razorpayPaymentID);

    void onPaymentError(int code, String response);
}
