/*
 * Configures the base client with a "/v2" prefix and the partner key and id under header names,
 * and rejects null or empty credentials.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.client;

public class OpenAPIV2Client extends BaseClient {
    public OpenAPIV2Client(String partnerApiKey, String partnerId) {
        super("/v2",
                "X-Partner-Api-Key", partnerApiKey,
                "X-Partner-Id", partnerId
        );

        // This check runs only after the base constructor has already received both values.
        if (partnerApiKey == null || partnerApiKey.isEmpty() || partnerId == null || partnerId.isEmpty()) {
            throw new IllegalArgumentException("partnerApiKey and partnerId should not be blank");
        }
    }
}
