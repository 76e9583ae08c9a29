/*
 * Supplies the inherited client with the names X-Api-Key and X-Zalo-AppID plus their values, from
 * a constructor or the setters.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.client;

public class OpenAPIClient extends BaseClient {

    public void setZaloAppId(long zaloAppId) {
        // Stored as a decimal string: 123 becomes "123".
        this.identity = String.valueOf(zaloAppId);
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public OpenAPIClient() {
        super("", "X-Api-Key","", "X-Zalo-AppID", "");
    }

    public OpenAPIClient(String apiKey, String zaloAppId) {
        super("", "X-Api-Key", apiKey, "X-Zalo-AppID", zaloAppId);
        // Checked only after super, which Java requires to run first; null or empty input throws.
        if (apiKey == null || apiKey.isEmpty() || zaloAppId == null || zaloAppId.isEmpty()) {
            throw new IllegalArgumentException("apiKey and zaloAppId should not be blank");
        }
    }
}
