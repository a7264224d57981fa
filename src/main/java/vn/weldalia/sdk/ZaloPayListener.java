package vn.weldalia.sdk;

/**
 * Receives the outcome of one ZaloPaySDK.payOrder.
 */
public interface ZaloPayListener {

    void onPaymentSucceeded(String transactionId);

    void onPaymentError(ZaloPayErrorCode errorCode, int paymentErrorCode);
}
