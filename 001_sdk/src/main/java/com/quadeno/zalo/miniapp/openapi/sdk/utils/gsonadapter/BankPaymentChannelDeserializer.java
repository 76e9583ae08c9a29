/*
 * Turns a Gson JSON tree into a BankPaymentChannelResp by copying each known key through its
 * setter, the bank fields first and then the common channel fields. Keys not listed are ignored,
 * and an absent key leaves its field as the constructor set it.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.utils.gsonadapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.quadeno.zalo.miniapp.openapi.sdk.enums.Status;
import com.quadeno.zalo.miniapp.openapi.sdk.models.payment.responses.BankPaymentChannelResp;

import java.lang.reflect.Type;

public class BankPaymentChannelDeserializer implements JsonDeserializer<BankPaymentChannelResp> {

    @Override
    public BankPaymentChannelResp deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Throws IllegalStateException when the element is not a JSON object, such as an array or
        // JSON null.
        JsonObject obj = json.getAsJsonObject();
        BankPaymentChannelResp channel = new BankPaymentChannelResp();

        // has is true for a key whose value is JSON null, so such a key reaches getAsString, which
        // then throws.
        if (obj.has("accountName")) {
            channel.setAccountName(obj.get("accountName").getAsString());
        }
        if (obj.has("notifyUrl")) {
            channel.setNotifyUrl(obj.get("notifyUrl").getAsString());
        }
        if (obj.has("content")) {
            channel.setContent(obj.get("content").getAsString());
        }
        if (obj.has("accountNumber")) {
            channel.setAccountNumber(obj.get("accountNumber").getAsString());
        }
        if (obj.has("bankName")) {
            channel.setBankName(obj.get("bankName").getAsString());
        }

        if (obj.has("method")) {
            channel.setMethod(obj.get("method").getAsString());
        }
        if (obj.has("status")) {
            // valueOf needs the exact constant name and throws IllegalArgumentException for any
            // other text.
            channel.setStatus(Status.valueOf(obj.get("status").getAsString()));
        }
        // A JSON string here is read with Boolean.parseBoolean, so "yes" becomes false.
        if (obj.has("isCustom")) {
            channel.setCustom(obj.get("isCustom").getAsBoolean());
        }
        if (obj.has("name")) {
            channel.setName(obj.get("name").getAsString());
        }
        if (obj.has("thumbnail")) {
            channel.setThumbnail(obj.get("thumbnail").getAsString());
        }
        if (obj.has("isSandbox")) {
            channel.setSandbox(obj.get("isSandbox").getAsBoolean());
        }
        // A number is truncated, so 3.7 gives 3, while a string such as "12" is parsed and
        // non-numeric text throws NumberFormatException.
        if (obj.has("id")) {
            channel.setId(obj.get("id").getAsInt());
        }

        return channel;
    }
}
