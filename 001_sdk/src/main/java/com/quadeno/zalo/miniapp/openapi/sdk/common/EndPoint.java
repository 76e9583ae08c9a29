/*
 * Holds the service's base URL and the slash-prefixed path segments for its resources as static
 * strings. Some are final, while the rest are plain public statics that any code can reassign.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.common;

public class EndPoint {

    /**
     * Not final, so reassigning it changes the value that every later reader sees, for example to
     * point at another host.
     */
    public static String BASE_URL = "https://openapi.mini.zalo.me";
    public static String APPS = "/apps";
    public final static String CATEGORIES = "/categories";
    public final static String DEPLOY_MINI_APP = "/upload";
    public static final String CANCEL_REQUEST_PUBLISH_MINI_APP = "/cancel-request-publish";
    public static final String DOCUMENTS = "/document-request";
    public static final String DOCUMENT_FILE = "/document-file";
    public static final String SUBMIT_BUSINESS_DOCUMENTS = "/business-document-request";
    public static final String SUBMIT_OWNER_DOCUMENTS = "/owner-document-request";

    public static String LIST_VERSION_MINI_APP = "/versions";
    public static String REQUEST_PUBLISH_MINI_APP = "/request-publish";
    public static String PUBLISH_MINI_APP = "/publish";
    public static String REQUEST_PERMISSION = "/request-permission";
    public static String GET_STATS = "/stats";
    public static String PAYMENT_CHANNELS = "/payment-channels";
    public static String PAYMENT_SETTING = "/payment-setting";
    public static String QRCODE_SHORT_LINKS = "/qrcode-short-links";
    public static String API_DOMAINS = "/api-domains";
    public static String BUSINESS_PROFILE = "/business-profile";
    /**
     * Same value as the final DOCUMENTS constant, but this one can be reassigned.
     */
    public static String DOCUMENT_REQUEST="/document-request";
    public static String APP_INFO="/app-info";
    public static String VALIDATE_NAME = "/validate-name";
    /**
     * Same value as the final SUBMIT_OWNER_DOCUMENTS constant.
     */
    public static String OWNER_DOCUMENT_REQUEST = "/owner-document-request";
    /**
     * Same value as the final SUBMIT_BUSINESS_DOCUMENTS constant.
     */
    public static String BUSINESS_DOCUMENT_REQUEST = "/business-document-request";
    public static String VERIFY_OA="/verify-oa";
    public static String VALIDATE_OA="/validate-oa";

    public static String PERMITS = "/permits";
    public static String PERMISSIONS = "/permissions";
}
