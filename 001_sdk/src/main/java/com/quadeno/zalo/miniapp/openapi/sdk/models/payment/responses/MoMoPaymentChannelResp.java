package com.quadeno.zalo.miniapp.openapi.sdk.models.payment.responses;

import com.quadeno.zalo.miniapp.openapi.sdk.models.PaymentChannel;

/**
 * MoMo channel; it carries the common PaymentChannel fields.
 */
public class MoMoPaymentChannelResp extends PaymentChannel {
}
