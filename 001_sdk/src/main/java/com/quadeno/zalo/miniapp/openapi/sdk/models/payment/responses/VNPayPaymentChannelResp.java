package com.quadeno.zalo.miniapp.openapi.sdk.models.payment.responses;

import com.quadeno.zalo.miniapp.openapi.sdk.models.PaymentChannel;

/**
 * VNPay channel; it carries the common PaymentChannel fields.
 */
public class VNPayPaymentChannelResp extends PaymentChannel {
}
