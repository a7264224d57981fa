package vn.weldalia.sdk;

/**
 * Outcomes of a ZaloPay payment. SUCCESS is the "code" that the ZaloPay app returns for a paid
 * order; no value is 0, so a result with no code is never taken for success.
 */
public enum ZaloPayErrorCode {
    SUCCESS(1),
    USER_CANCEL(4),
    INVALID_RESPONSE(-1),
    PAYMENT_ERROR(-2),
    EXCEPTION_PARSING_RESPONSE(-3),
    ZALO_PAY_NOT_INSTALLED(-4);

    private final int value;

    ZaloPayErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
