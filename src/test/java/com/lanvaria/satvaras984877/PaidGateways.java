package com.lanvaria.satvaras984877;

import com.paytm.pgsdk.PaytmPGService;
import com.razorpay.Checkout;

/** Makes the payment stand-ins answer paid, for tests of the paid path; off() puts their unpaid answer back. */
final class PaidGateways {

    static void on() {
        Checkout.answer = listener -> listener.onPaymentSuccess("pay_test" + System.nanoTime());
        PaytmPGService.answer = (request, response) -> {
            response.putString("TXNID", "TXN" + System.nanoTime());
            response.putString("STATUS", "TXN_SUCCESS");
            response.putString("RESPCODE", "01");
            response.putString("RESPMSG", "Txn Success");
        };
    }

    static void off() {
        Checkout.answer = Checkout.UNPAID;
        PaytmPGService.answer = PaytmPGService.UNPAID;
    }

    private PaidGateways() {
    }
}
