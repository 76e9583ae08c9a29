/*
 * Reply model for a bank channel. It adds five strings to the PaymentChannel fields it inherits.
 * JsonUtils registers BankPaymentChannelDeserializer for this exact class, so Gson reads it
 * through that adapter instead of its default field mapping.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.payment.responses;

import com.quadeno.zalo.miniapp.openapi.sdk.models.PaymentChannel;

/**
 * Bank transfer channel: the account money is sent to, the transfer content and the notify URL.
 * Read by BankPaymentChannelDeserializer.
 */
public class BankPaymentChannelResp extends PaymentChannel {

    private String accountName;
    /**
     * A String, so leading zeros survive; AppSettingsTest expects 0123456789 back unchanged.
     */
    private String accountNumber;
    private String bankName;
    private String content;
    private String notifyUrl;

    @Override
    public String toString() {
        // Labels itself BankPaymentChannel, without Resp. It reads the inherited fields directly,
        // so they must stay visible to subclasses.
        return "BankPaymentChannel{" +
            "accountName='" + accountName + '\'' +
            ", accountNumber='" + accountNumber + '\'' +
            ", bankName='" + bankName + '\'' +
            ", content='" + content + '\'' +
            ", notifyUrl='" + notifyUrl + '\'' +
            ", method=" + method +
            ", status=" + status +
            ", isCustom=" + isCustom +
            ", name='" + name + '\'' +
            ", thumbnail='" + thumbnail + '\'' +
            ", isSandbox=" + isSandbox +
            '}';
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }
}
