// Stand-in for the Paytm payment SDK (billing, not served here): no payment can be made, so every
// transaction answers as unpaid (STATUS "TXN_FAILURE"), on the main looper.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {
    /**
     * Set only by code among the tests, never by the app: when true a transaction answers as paid
     * (STATUS "TXN_SUCCESS" with fresh TXNID and BANKTXNID).
     */
    public static boolean answerPaid;

    private PaytmOrder order;

    private PaytmPGService() {
    }

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    public void initialize(PaytmOrder order, Object certificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        final PaytmPaymentTransactionCallback callback) {
        final Bundle response = new Bundle();
        response.putString("MID", order.params.get("MID"));
        response.putString("ORDERID", order.params.get("ORDER_ID"));
        response.putString("TXNAMOUNT", order.params.get("TXN_AMOUNT"));
        if (answerPaid) {
            long now = System.currentTimeMillis();
            response.putString("STATUS", "TXN_SUCCESS");
            response.putString("RESPMSG", "Txn Success");
            response.putString("TXNID", "TXN" + now);
            response.putString("BANKTXNID", "BANK" + now);
        } else {
            response.putString("STATUS", "TXN_FAILURE");
            response.putString("RESPMSG", "Payment could not be completed");
            response.putString("TXNID", "");
            response.putString("BANKTXNID", "");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionResponse(response);
            }
        });
    }
}
