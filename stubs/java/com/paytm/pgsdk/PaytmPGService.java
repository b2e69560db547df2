// Stand-in for the Paytm payment SDK (billing, not served here): a plain payment page where the rider pays or
// cancels; no payment can be made, so paying answers as unpaid (STATUS "TXN_FAILURE").
package com.paytm.pgsdk;

import android.content.Context;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class PaytmPGService {
    private PaytmOrder order;

    private PaytmPGService() {
    }

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    /**
     * The certificate is ignored in this stub; only the order is kept for the later payment
     * dialog.
     */
    public void initialize(PaytmOrder order, Object certificate) {
        this.order = order;
    }

    /**
     * Both boolean flags are ignored in this stub, which shows a plain dialog instead of the SDK's
     * payment web page.
     */
    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        final PaytmPaymentTransactionCallback callback) {
        final Bundle response = new Bundle();
        response.putString("MID", order.params.get("MID"));
        response.putString("ORDERID", order.params.get("ORDER_ID"));
        response.putString("TXNAMOUNT", order.params.get("TXN_AMOUNT"));
        response.putString("STATUS", "TXN_FAILURE");
        response.putString("RESPMSG", "Payment could not be completed");
        response.putString("TXNID", "");
        response.putString("BANKTXNID", "");
        new AlertDialog.Builder(context)
                .setTitle("Paytm")
                .setMessage("Pay " + order.params.get("TXN_AMOUNT") + " for order " + order.params.get("ORDER_ID"))
                .setPositiveButton("Pay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onTransactionResponse(response);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onTransactionCancel("Transaction cancelled by the user", response);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onBackPressedCancelTransaction();
                    }
                })
                .show();
    }
}
