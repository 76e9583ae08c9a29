/*
 * Lists nine payment methods, each paired with a _SANDBOX counterpart, plus a single CUSTOM value,
 * with no attached data.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.enums;

public enum PaymentMethod {
    ZALOPAY,
    MOMO,
    ATM,
    CC,
    VNPAY,
    COD,
    BANK,
    PAYME_ATM,
    PAYME_CC,

    ZALOPAY_SANDBOX,
    MOMO_SANDBOX,
    ATM_SANDBOX,
    CC_SANDBOX,
    VNPAY_SANDBOX,
    COD_SANDBOX,
    BANK_SANDBOX,
    PAYME_ATM_SANDBOX,
    PAYME_CC_SANDBOX,

    CUSTOM
}
