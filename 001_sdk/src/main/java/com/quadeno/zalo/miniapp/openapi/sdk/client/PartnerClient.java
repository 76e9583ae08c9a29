/*
 * Wraps the partner mini-app HTTP API. Each public method checks its headers and request fields,
 * then turns a request model into query parameters, a JSON body or multipart form data. It sends
 * that through the BaseClient helpers under the "/partners" path and maps the JSON reply to a
 * response model. Two parsing styles are used. The earlier methods read err and msg by hand and
 * fill typed fields from data only when err is 0. The rest hand the whole reply to JsonUtils. The
 * class declares no fields of its own, so none of its calls depends on an earlier one.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quadeno.zalo.miniapp.openapi.sdk.common.EndPoint;
import com.quadeno.zalo.miniapp.openapi.sdk.enums.BusinessType;
import com.quadeno.zalo.miniapp.openapi.sdk.enums.PaymentMethod;
import com.quadeno.zalo.miniapp.openapi.sdk.models.AppCategory;
import com.quadeno.zalo.miniapp.openapi.sdk.models.AppInfo;
import com.quadeno.zalo.miniapp.openapi.sdk.models.AppPermission;
import com.quadeno.zalo.miniapp.openapi.sdk.models.AppVersion;
import com.quadeno.zalo.miniapp.openapi.sdk.models.CancelRequestPublishMiniAppRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.CancelRequestPublishMiniAppResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.CreateMiniAppRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.CreateMiniAppResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.CreatePaymentChannelResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.CreateQRCodeShortUrlRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.CreateQRCodeShortUrlResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.DeployMiniAppRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.DeployMiniAppResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.GetPermissionsRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.GetPermissionsResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.ListCategoriesResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.ListMiniAppsRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.ListMiniAppsResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.ListPaymentChannelRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.ListPaymentChannelResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.ListPermitsRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.ListPermitsResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.ListQRCodeShortLinkRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.ListQRCodeShortLinkResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.ListVersionsRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.ListVersionsResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.PaymentChannel;
import com.quadeno.zalo.miniapp.openapi.sdk.models.PaymentSettingRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.PaymentSettingResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.PublishMiniAppRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.PublishMiniAppResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.RequestPermissionRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.RequestPermissionResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.RequestPublishMiniAppRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.RequestPublishMiniAppResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.UpdatePaymentChannelResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.UpdatePaymentSettingRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.UpdatePaymentSettingResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apidomain.request.CreateApiDomainRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apidomain.request.ListApiDomainRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apidomain.request.UpdateApiDomainRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apidomain.response.CreateApiDomainResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apidomain.response.ListApiDomainResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apidomain.response.UpdateApiDomainResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apps.request.AppInfoRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apps.request.BusinessProfileRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apps.request.UpdateAppCategoryRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apps.request.UpdateBusinessProfileRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apps.request.ValidateNameRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apps.request.ValidateOARequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apps.response.AppInfoResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apps.response.BusinessProfileResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apps.response.UpdateAppCategoryResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apps.response.UpdateBusinessProfileResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apps.response.ValidateNameResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apps.response.ValidateOAResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.documents.DocumentFile;
import com.quadeno.zalo.miniapp.openapi.sdk.models.documents.DocumentInfo;
import com.quadeno.zalo.miniapp.openapi.sdk.models.documents.request.DocumentsRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.documents.request.SubmitBusinessDocumentsRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.documents.request.SubmitOwnerDocumentsRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.documents.request.UploadDocumentFileRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.documents.request.VerifyOARequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.documents.response.DocumentsResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.documents.response.SubmitBusinessDocumentsResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.documents.response.SubmitOwnerDocumentsResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.documents.response.UploadDocumentFileResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.documents.response.VerifyOAResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.payment.CustomPaymentChannel;
import com.quadeno.zalo.miniapp.openapi.sdk.models.payment.PaymentChannelRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.payment.responses.BankPaymentChannelResp;
import com.quadeno.zalo.miniapp.openapi.sdk.models.payment.responses.CODPaymentChannelResp;
import com.quadeno.zalo.miniapp.openapi.sdk.models.payment.responses.CustomPaymentChannelResp;
import com.quadeno.zalo.miniapp.openapi.sdk.models.payment.responses.MoMoPaymentChannelResp;
import com.quadeno.zalo.miniapp.openapi.sdk.models.payment.responses.PayMEPaymentChannelResp;
import com.quadeno.zalo.miniapp.openapi.sdk.models.payment.responses.VNPayPaymentChannelResp;
import com.quadeno.zalo.miniapp.openapi.sdk.models.payment.responses.ZaloPayPaymentChannelResp;
import com.quadeno.zalo.miniapp.openapi.sdk.utils.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Partner-scoped client. It relies on BaseClient for header checks, URL building and transport,
 * and adds request shaping and reply mapping per endpoint.
 */
public class PartnerClient extends BaseClient {
    /**
     * Java requires the super call first, so the key and id reach BaseClient's constructor along
     * with the header names X-Partner-Api-Key and X-Partner-Id. Only after that is a null or empty
     * value rejected with IllegalArgumentException, and the half-built client is discarded.
     */
    public PartnerClient(String partnerApiKey, String partnerId) {
        super("/partners", "X-Partner-Api-Key", partnerApiKey, "X-Partner-Id", partnerId);
        if (partnerApiKey == null || partnerApiKey.isEmpty() || partnerId == null || partnerId.isEmpty()) {
            throw new IllegalArgumentException("partnerApiKey and partnerId should not be blank");
        }
    }

    /**
     * Fetches one page of mini apps. Offset and limit are sent as query strings built with
     * String.valueOf. For example, offset 20 and limit 10 send offset=20 and limit=10. The reply's
     * data carries total and the apps array, which is parsed into AppInfo items.
     */
    public ListMiniAppsResponse listMiniApps(ListMiniAppsRequest request) throws Exception {
        headerValidation();

        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(request.getOffset()));
        params.put("limit", String.valueOf(request.getLimit()));
        // The zaloAppId filter is added only when isPartner() is true and the id is non-empty. A
        // null or empty id sends no filter at all rather than an empty parameter.
        if (isPartner() && request.getZaloAppId() != null && !request.getZaloAppId().isEmpty()) {
            params.put("zaloAppId", request.getZaloAppId());
        }

        String responseString = sendHttpGetRequest(getBaseUrl(null, null), params, null);

        JsonObject jsonObject = JsonUtils.fromJson(responseString, JsonObject.class);

        ListMiniAppsResponse response = new ListMiniAppsResponse();
        // The reply must carry err and msg. Both are read before any check, and Gson's get returns
        // null for a missing member, so a reply without them ends in a NullPointerException
        // instead of an error response.
        response.setError(jsonObject.get("err").getAsInt());
        response.setMessage(jsonObject.get("msg").getAsString());

        // Data is read only on success. When err is non-zero, total and apps keep the response
        // object's defaults, so callers must check getError before using them.
        if (response.getError() == 0) {
            JsonObject data = jsonObject.getAsJsonObject("data");
            response.setTotal(data.get("total").getAsInt());
            response.setApps(JsonUtils.fromJSONArray(data.getAsJsonArray("apps"), AppInfo.class));
        }

        return response;
    }

    /**
     * The cast selects the String overload. A bare null would be ambiguous between the
     * BusinessType and String versions and would not compile.
     */
    public ListCategoriesResponse listCategories() throws Exception {
        return listCategories((String) null);
    }

    public ListCategoriesResponse listCategories(BusinessType businessType) throws Exception {
        // The enum is sent as its getValue wire form. A null enum falls through to the unfiltered
        // request instead of throwing.
        return listCategories(businessType != null ? businessType.getValue() : null);
    }

    /**
     * Shared implementation for all three overloads. A null or empty businessType sends no query
     * parameter, so every category is requested.
     */
    public ListCategoriesResponse listCategories(String businessType) throws Exception {
        headerValidation();

        Map<String, String> params = new HashMap<>();
        if (businessType != null && !businessType.isEmpty()) {
            params.put("businessType", businessType);
        }

        String responseString = sendHttpGetRequest(getBaseUrl(null, EndPoint.CATEGORIES), params, null);
        JsonObject jsonObject = JsonUtils.fromJson(responseString, JsonObject.class);

        ListCategoriesResponse response = new ListCategoriesResponse();
        response.setError(jsonObject.get("err").getAsInt());
        response.setMessage(jsonObject.get("msg").getAsString());

        if (response.getError() == 0) {
            JsonObject data = jsonObject.getAsJsonObject("data");

            response.setCategories(JsonUtils.fromJSONArray(data.getAsJsonArray("categories"), AppCategory.class));
            // Total is derived from the size of the parsed list, not read from a server field. For
            // example, three entries in categories give total 3.
            response.setTotal(response.getCategories().size());
        }

        return response;
    }

    /**
     * POSTs a new mini app as a JSON body to the base path with no app id. Name, description,
     * category and the two image URLs are always added, and a null value becomes JSON null through
     * Gson's addProperty.
     */
    public CreateMiniAppResponse createMiniApp(CreateMiniAppRequest request) throws Exception {
        headerValidation();

        JsonObject data = new JsonObject();
        data.addProperty("appName", request.getAppName());
        data.addProperty("appDescription", request.getAppDescription());
        data.addProperty("appCategory", request.getAppCategory());
        data.addProperty("appLogoUrl", request.getAppLogoUrl());
        data.addProperty("coverUrl", request.getCoverUrl());
        // Browsable travels as the text "true" or "false" rather than a JSON boolean.
        data.addProperty("browsable", String.valueOf(request.isBrowsable()));

        // Sub-category ids are joined into one comma-separated string. For example, [3, 17, 42]
        // becomes "3,17,42". A null or empty list omits the field entirely.
        if (request.getSubCateIds() != null && !request.getSubCateIds().isEmpty()) {
            List<String> subCateIdStrings = new ArrayList<>();
            for (Integer id : request.getSubCateIds()) {
                subCateIdStrings.add(String.valueOf(id));
            }
            data.addProperty("subCateIds", String.join(",", subCateIdStrings));
        }

        // zaloAppId and typeOfBusiness are sent only for partner callers, and only when non-empty.
        if (isPartner() && request.getZaloAppId() != null && !request.getZaloAppId().isEmpty()) {
            data.addProperty("zaloAppId", request.getZaloAppId());
        }

        if (isPartner() && request.getTypeOfBusiness() != null && !request.getTypeOfBusiness().isEmpty()) {
            data.addProperty("typeOfBusiness", request.getTypeOfBusiness());
        }

        String responseString = sendHttpPostRequest(getBaseUrl(null, null), null, data, null);

        JsonObject jsonObject = JsonUtils.fromJson(responseString, JsonObject.class);

        CreateMiniAppResponse response = new CreateMiniAppResponse();
        response.setError(jsonObject.get("err").getAsInt());
        response.setMessage(jsonObject.get("msg").getAsString());

        // Each data field is copied only if present, so a field the server leaves out stays unset
        // on the response.
        if (response.getError() == 0) {
            JsonObject dataResponse = jsonObject.getAsJsonObject("data");

            if (dataResponse.has("appId")) {
                response.setAppId(dataResponse.get("appId").getAsString());
            }
            if (dataResponse.has("appName")) {
                response.setAppName(dataResponse.get("appName").getAsString());
            }

            if (dataResponse.has("zaloAppId")) {
                response.setZaloAppId(dataResponse.get("zaloAppId").getAsString());
            }

            if (dataResponse.has("appLogoUrl")) {
                response.setAppLogoUrl(dataResponse.get("appLogoUrl").getAsString());
            }

        }

        return response;
    }

    /**
     * Uploads the build file as the multipart part "file", with name and description as text
     * fields, to the deploy endpoint of the given mini app.
     */
    public DeployMiniAppResponse deployMiniApp(DeployMiniAppRequest request) throws Exception {
        headerValidation();

        Map<String, String> params = new HashMap<>();
        params.put("name", request.getName());
        params.put("description", request.getDescription());

        Map<String, File> files = new HashMap<>();
        files.put("file", request.getFile());

        String responseString = sendHttpUploadRequest(getBaseUrl(request.getMiniAppId(), EndPoint.DEPLOY_MINI_APP), files, params, null);

        JsonObject jsonObject = JsonUtils.fromJson(responseString, JsonObject.class);

        DeployMiniAppResponse response = new DeployMiniAppResponse();
        response.setError(jsonObject.get("err").getAsInt());
        response.setMessage(jsonObject.get("msg").getAsString());

        // Only parse data if error == 0
        if (response.getError() == 0) {
            JsonObject data = jsonObject.getAsJsonObject("data");
            // versionId and entrypoint are each optional inside data. A missing one leaves its
            // response field unset instead of failing the call.
            if (data.has("versionId")) {
                response.setVersionId(data.get("versionId").getAsString());
            }

            if (data.has("entrypoint")) {
                response.setEntrypoint(data.get("entrypoint").getAsString());
            }
        }

        return response;
    }

    /**
     * Same paging shape as listMiniApps, but scoped to one mini app through the id in the URL. The
     * reply's data gives total and a versions array of AppVersion.
     */
    public ListVersionsResponse listVersionsMiniApp(ListVersionsRequest request) throws Exception {
        headerValidation();

        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(request.getOffset()));
        params.put("limit", String.valueOf(request.getLimit()));

        String responseString = sendHttpGetRequest(getBaseUrl(request.getMiniAppId(), EndPoint.LIST_VERSION_MINI_APP), params, null);

        JsonObject jsonObject = JsonUtils.fromJson(responseString, JsonObject.class);

        ListVersionsResponse response = new ListVersionsResponse();
        response.setError(jsonObject.get("err").getAsInt());
        response.setMessage(jsonObject.get("msg").getAsString());

        if (response.getError() == 0) {
            JsonObject data = jsonObject.getAsJsonObject("data");

            response.setTotal(data.get("total").getAsInt());
            response.setVersions(JsonUtils.fromJSONArray(data.getAsJsonArray("versions"), AppVersion.class));
        }

        return response;
    }

    /**
     * The versionId is passed through String.valueOf, so a numeric id goes out as a JSON string.
     * Only err and msg are read back, with no data.
     */
    public RequestPublishMiniAppResponse requestPublishMiniApp(RequestPublishMiniAppRequest request) throws Exception {
        headerValidation();

        JsonObject data = new JsonObject();
        data.addProperty("versionId", String.valueOf(request.getVersionId()));
        data.addProperty("description", request.getDescription());

        String responseString = sendHttpPostRequest(getBaseUrl(request.getMiniAppId(), EndPoint.REQUEST_PUBLISH_MINI_APP), null, data, null);

        JsonObject jsonObject = JsonUtils.fromJson(responseString, JsonObject.class);

        RequestPublishMiniAppResponse response = new RequestPublishMiniAppResponse();
        response.setError(jsonObject.get("err").getAsInt());
        response.setMessage(jsonObject.get("msg").getAsString());

        return response;
    }

    /**
     * Sends only the version to publish, again as a string. The reply is reduced to err and msg.
     */
    public PublishMiniAppResponse publishMiniApp(PublishMiniAppRequest request) throws Exception {
        headerValidation();

        JsonObject data = new JsonObject();
        data.addProperty("versionId", String.valueOf(request.getVersionId()));

        String responseString = sendHttpPostRequest(getBaseUrl(request.getMiniAppId(), EndPoint.PUBLISH_MINI_APP), null, data, null);

        JsonObject jsonObject = JsonUtils.fromJson(responseString, JsonObject.class);

        PublishMiniAppResponse response = new PublishMiniAppResponse();
        response.setError(jsonObject.get("err").getAsInt());
        response.setMessage(jsonObject.get("msg").getAsString());
        
        return response;
    }

    /**
     * The body is an empty JSON object, so the mini app id in the URL is the only input the server
     * receives.
     */
    public CancelRequestPublishMiniAppResponse cancelRequestPublishMiniApp(CancelRequestPublishMiniAppRequest request) throws Exception {
        headerValidation();
        JsonObject data = new JsonObject();

        String responseString = sendHttpPostRequest(getBaseUrl(request.getMiniAppId(), EndPoint.CANCEL_REQUEST_PUBLISH_MINI_APP), null, data, null);

        JsonObject jsonObject = JsonUtils.fromJson(responseString, JsonObject.class);

        CancelRequestPublishMiniAppResponse response = new CancelRequestPublishMiniAppResponse();
        response.setError(jsonObject.get("err").getAsInt());
        response.setMessage(jsonObject.get("msg").getAsString());

        return response;
    }

    /**
     * A plain GET with no parameters. On success, data holds total and a permissions array parsed
     * into the nested PermissionItem type.
     */
    public GetPermissionsResponse getAppPermissions(GetPermissionsRequest request) throws Exception {
        headerValidation();
        String responseString = sendHttpGetRequest(getBaseUrl(request.getMiniAppId(), EndPoint.PERMISSIONS), null, null);

        JsonObject jsonObject = JsonUtils.fromJson(responseString, JsonObject.class);

        GetPermissionsResponse response = new GetPermissionsResponse();
        response.setError(jsonObject.get("err").getAsInt());
        response.setMessage(jsonObject.get("msg").getAsString());

        if (response.getError() == 0) {
            JsonObject data = jsonObject.getAsJsonObject("data");
            response.setTotal(data.get("total").getAsInt());
            response.setPermissions(JsonUtils.fromJSONArray(data.getAsJsonArray("permissions"), GetPermissionsResponse.PermissionItem.class));
        }

        return response;
    }

    /**
     * Each AppPermission becomes an object holding permissionId and consentText, kept in list
     * order. The note is added beside the array.
     */
    public RequestPermissionResponse requestAppPermission(RequestPermissionRequest request) throws Exception {
        headerValidation();

        JsonObject data = new JsonObject();

        JsonArray permissions = new JsonArray();
        // The list is iterated directly, so getPermissions must not return null. An empty list
        // sends an empty permissions array.
        for (AppPermission permission : request.getPermissions()) {
            JsonObject permissionObject = new JsonObject();
            permissionObject.addProperty("permissionId", permission.getPermissionId());
            permissionObject.addProperty("consentText", permission.getConsentText());
            permissions.add(permissionObject);
        }

        data.add("permissions", permissions);
        data.addProperty("note", request.getNote());

        String responseString = sendHttpPostRequest(getBaseUrl(request.getMiniAppId(), EndPoint.REQUEST_PERMISSION), null, data, null);

        JsonObject jsonObject = JsonUtils.fromJson(responseString, JsonObject.class);

        RequestPermissionResponse response = new RequestPermissionResponse();
        response.setError(jsonObject.get("err").getAsInt());
        response.setMessage(jsonObject.get("msg").getAsString());

        if (response.getError() == 0) {
            JsonObject dataResponse = jsonObject.getAsJsonObject("data");
            // successPermissions is parsed as a list of Integer ids.
            response.setSuccessPermissions(JsonUtils.fromJSONArray(dataResponse.getAsJsonArray("successPermissions"), Integer.class));
        }

        return response;
    }

    /**
     * Rejects a miniAppId of zero or below before any network call. Each returned channel is
     * parsed into the concrete class that fits its method.
     */
    public ListPaymentChannelResponse listPaymentChannels(ListPaymentChannelRequest request) throws Exception {
        headerValidation();
        if (request.getMiniAppId() <= 0) {
            throw new IllegalArgumentException("miniAppId is invalid");
        }
        String rsp = sendHttpGetRequest(getBaseUrl(request.getMiniAppId(), EndPoint.PAYMENT_CHANNELS), null, null);
        JsonObject jsonObject = JsonUtils.fromJson(rsp, JsonObject.class);

        ListPaymentChannelResponse response = new ListPaymentChannelResponse();
        response.setError(jsonObject.get("err").getAsInt());
        response.setMessage(jsonObject.get("msg").getAsString());

        if (response.getError() == 0) {
            JsonObject dataResponse = jsonObject.getAsJsonObject("data");
            JsonArray paymentChannelsArray = dataResponse.getAsJsonArray("paymentChannels");
            List<PaymentChannel> paymentChannels = new ArrayList<>();

            // Each channel is handled twice. First it is read as a generic object to get its
            // method string. Then it is serialized back to text and parsed into the class getClazz
            // picks. For example, an entry with method "MOMO_SANDBOX" becomes a
            // MoMoPaymentChannelResp.
            for (JsonElement element : paymentChannelsArray) {
                String methodStr = element.getAsJsonObject().get("method").getAsString();
                Class<? extends PaymentChannel> clazz = getClazz(methodStr);
                PaymentChannel channel = JsonUtils.fromJson(element.toString(), clazz);
                paymentChannels.add(channel);
            }
            // Channels are wrapped in a Data holder set on the response, rather than set on the
            // response directly as the other list methods do.
            ListPaymentChannelResponse.Data data = new ListPaymentChannelResponse.Data();
            data.setPaymentChannels(paymentChannels);

            response.setData(data);
        }

        return response;
    }

    /**
     * Maps a method string to a PaymentChannel response class. Matching uses the exact enum
     * constant name, so "momo" in lower case would not match MOMO and would fall back to the
     * custom class.
     */
    private static Class<? extends PaymentChannel> getClazz(String methodStr) {
        PaymentMethod method;

        try {
            method = PaymentMethod.valueOf(methodStr);
        } catch (IllegalArgumentException | NullPointerException e) {
            return CustomPaymentChannelResp.class;
        }

        // Each live constant shares its class with its sandbox twin, and ZaloPayPaymentChannelResp
        // also covers CC and ATM. The default branch catches any enum constant not listed here.
        switch (method) {
            case ZALOPAY:
            case ZALOPAY_SANDBOX:
            case CC:
            case CC_SANDBOX:
            case ATM:
            case ATM_SANDBOX:
                return ZaloPayPaymentChannelResp.class;
            case MOMO:
            case MOMO_SANDBOX:
                return MoMoPaymentChannelResp.class;
            case PAYME_CC:
            case PAYME_CC_SANDBOX:
            case PAYME_ATM:
            case PAYME_ATM_SANDBOX:
                return PayMEPaymentChannelResp.class;
            case COD:
            case COD_SANDBOX:
                return CODPaymentChannelResp.class;
            case BANK:
            case BANK_SANDBOX:
                return BankPaymentChannelResp.class;
            case VNPAY:
            case VNPAY_SANDBOX:
                return VNPayPaymentChannelResp.class;
            default:
                return CustomPaymentChannelResp.class;
        }
    }

    /**
     * Requires a positive miniAppId and a non-null method. The form data comes from
     * getPaymentChannelFormData and goes out as a multipart request to the channel list endpoint.
     */
    public CreatePaymentChannelResponse createPaymentChannel(PaymentChannelRequest request) throws Exception {
        headerValidation();
        if (request.getMiniAppId() <= 0) {
            throw new IllegalArgumentException("miniAppId is invalid");
        }
        if (request.getMethod() == null) {
            throw new IllegalArgumentException("method should not be blank");
        }
        Map<String, Object> formData = getPaymentChannelFormData(request);
        String rsp = sendMultipartRequest(getBaseUrl(request.getMiniAppId(), EndPoint.PAYMENT_CHANNELS), formData, null, null);
        // The whole reply is mapped by JsonUtils, so err, msg and any data depend on the response
        // class's own field mapping rather than hand parsing.
        return JsonUtils.fromJson(rsp, CreatePaymentChannelResponse.class);
    }

    /**
     * Requires a positive miniAppId and channelId. The channel id is passed to getBaseUrl as an
     * extra argument after the endpoint, and the same form data goes out as a multipart PUT.
     */
    public UpdatePaymentChannelResponse updatePaymentChannel(PaymentChannelRequest request) throws Exception {
        headerValidation();
        if (request.getMiniAppId() <= 0) {
            throw new IllegalArgumentException("miniAppId is invalid");
        }
        if (request.getChannelId() <= 0) {
            throw new IllegalArgumentException("channelId is invalid");
        }

        Map<String, Object> formData = getPaymentChannelFormData(request);
        String rsp = sendMultipartPutRequest(getBaseUrl(request.getMiniAppId(), EndPoint.PAYMENT_CHANNELS, request.getChannelId()), null, formData, null);
        return JsonUtils.fromJson(rsp, UpdatePaymentChannelResponse.class);
    }

    /**
     * Reads the payment setting of one mini app after the id check. The reply is mapped whole into
     * PaymentSettingResponse.
     */
    public PaymentSettingResponse getPaymentSetting(PaymentSettingRequest request) throws Exception {
        headerValidation();
        if (request.getMiniAppId() <= 0) {
            throw new IllegalArgumentException("miniAppId is invalid");
        }
        String rsp = sendHttpGetRequest(getBaseUrl(request.getMiniAppId(), EndPoint.PAYMENT_SETTING), null, null);
        return JsonUtils.fromJson(rsp, PaymentSettingResponse.class);
    }

    /**
     * Both callback URLs are always sent, and a null URL becomes JSON null.
     */
    public UpdatePaymentSettingResponse updatePaymentSetting(UpdatePaymentSettingRequest request) throws Exception {
        headerValidation();
        if (request.getMiniAppId() <= 0) {
            throw new IllegalArgumentException("miniAppId is invalid");
        }
        JsonObject data = new JsonObject();
        data.addProperty("callbackUrl", request.getCallbackUrl());
        data.addProperty("sandboxCallbackUrl", request.getSandboxCallbackUrl());
        // The status is sent as its enum constant name, and name() is called on it directly, so
        // getStatus must not be null.
        data.addProperty("status", request.getStatus().name());
        String rsp = sendHttpPutRequest(getBaseUrl(request.getMiniAppId(), EndPoint.PAYMENT_SETTING), null, data, null);
        return JsonUtils.fromJson(rsp, UpdatePaymentSettingResponse.class);
    }

    /**
     * Flattens the request into a map with JsonUtils.toMap, so every serialized field becomes a
     * form field. Only for a CustomPaymentChannel is a non-empty thumbnail path string swapped for
     * a File. For example, "/tmp/logo.png" becomes new File("/tmp/logo.png"), while an absent or
     * empty thumbnail is left as it was.
     */
    private static Map<String, Object> getPaymentChannelFormData(PaymentChannelRequest request) {
        Map<String, Object> formData = JsonUtils.toMap(request);
        if (request instanceof CustomPaymentChannel) {
            // The cast expects toMap to have stored thumbnail as a String. The empty default keeps
            // an absent key from reaching isEmpty as null.
            String thumbnail = (String) formData.getOrDefault("thumbnail", "");
            if (!thumbnail.isEmpty()) {
                formData.put("thumbnail", new File(thumbnail));
            }
        }
        return formData;
    }

    /**
     * Both miniAppId and a non-empty originalUrl are required. Note that the body key is
     * originUrl, not originalUrl.
     */
    public CreateQRCodeShortUrlResponse createQRCodeShortUrl(CreateQRCodeShortUrlRequest request) throws Exception {
        headerValidation();
        if (request.getMiniAppId() <= 0) {
            throw new IllegalArgumentException("miniAppId is invalid");
        }
        if (request.getOriginalUrl() == null || request.getOriginalUrl().isEmpty()) {
            throw new IllegalArgumentException("originalUrl should not be blank");
        }
        JsonObject data = new JsonObject();
        data.addProperty("originUrl", request.getOriginalUrl());
        String rsp = sendHttpPostRequest(getBaseUrl(request.getMiniAppId(), EndPoint.QRCODE_SHORT_LINKS), null, data, null);
        return JsonUtils.fromJson(rsp, CreateQRCodeShortUrlResponse.class);
    }

    /**
     * Paged like the other list calls, with offset and limit sent as query strings. The reply is
     * mapped whole by JsonUtils.
     */
    public ListQRCodeShortLinkResponse listQRCodeShortLink(ListQRCodeShortLinkRequest request) throws Exception {
        headerValidation();
        if (request.getMiniAppId() <= 0) {
            throw new IllegalArgumentException("miniAppId is invalid");
        }

        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(request.getOffset()));
        params.put("limit", String.valueOf(request.getLimit()));

        String rsp = sendHttpGetRequest(getBaseUrl(request.getMiniAppId(), EndPoint.QRCODE_SHORT_LINKS), params, null);
        return JsonUtils.fromJson(rsp, ListQRCodeShortLinkResponse.class);
    }

    /**
     * A plain GET on the API domain list of one mini app. Only the id is checked.
     */
    public ListApiDomainResponse listAPIDomain(ListApiDomainRequest request) throws Exception {
        headerValidation();
        if (request.getMiniAppId() <= 0) {
            throw new IllegalArgumentException("miniAppId is invalid");
        }
        String rsp = sendHttpGetRequest(getBaseUrl(request.getMiniAppId(), EndPoint.API_DOMAINS), null, null);
        return JsonUtils.fromJson(rsp, ListApiDomainResponse.class);
    }

    /**
     * The miniAppId travels twice, once in the URL and once in the body, together with the domain
     * and its status.
     */
    public CreateApiDomainResponse createApiDomain(CreateApiDomainRequest request) throws Exception {
        headerValidation();
        if (request.getMiniAppId() <= 0) {
            throw new IllegalArgumentException("miniAppId is invalid");
        }
        JsonObject data = new JsonObject();
        data.addProperty("domain", request.getDomain());
        data.addProperty("status", request.getStatus());
        data.addProperty("miniAppId", request.getMiniAppId());
        String rsp = sendHttpPostRequest(getBaseUrl(request.getMiniAppId(), EndPoint.API_DOMAINS), null, data, null);
        return JsonUtils.fromJson(rsp, CreateApiDomainResponse.class);
    }

    /**
     * The domain's id travels in the body, not in the URL. The PUT goes to the same API_DOMAINS
     * path that create uses, with status and miniAppId alongside.
     */
    public UpdateApiDomainResponse updateApiDomain(UpdateApiDomainRequest request) throws Exception {
        headerValidation();
        if (request.getMiniAppId() <= 0) {
            throw new IllegalArgumentException("miniAppId is invalid");
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", request.getStatus());
        data.addProperty("miniAppId", request.getMiniAppId());
        data.addProperty("id", request.getId());
        String rsp = sendHttpPutRequest(getBaseUrl(request.getMiniAppId(), EndPoint.API_DOMAINS), null, data, null);
        return JsonUtils.fromJson(rsp, UpdateApiDomainResponse.class);
    }

    /**
     * Reads app info for one mini app after the id check. The reply is mapped whole into
     * AppInfoResponse.
     */
    public AppInfoResponse getAppInfo(AppInfoRequest request) throws Exception {
        headerValidation();
        if (request.getMiniAppId() <= 0) {
            throw new IllegalArgumentException("miniAppId is invalid");
        }

        String responseString = sendHttpGetRequest(getBaseUrl(request.getMiniAppId(), EndPoint.APP_INFO), null, null);

        return JsonUtils.fromJson(responseString, AppInfoResponse.class);
    }

    /**
     * Needs a non-empty name and no mini app id. The name is POSTed to the VALIDATE_NAME endpoint
     * on the base path.
     */
    public ValidateNameResponse validateName(ValidateNameRequest request) throws Exception {
        headerValidation();

        if (request.getName() == null || request.getName().isEmpty()) {
            throw new IllegalArgumentException("name should not be blank");
        }

        JsonObject data = new JsonObject();
        data.addProperty("name", request.getName());

        String responseString = sendHttpPostRequest(getBaseUrl(null, EndPoint.VALIDATE_NAME), null, data, null);

        ValidateNameResponse response = JsonUtils.fromJson(responseString, ValidateNameResponse.class);
        // Valid is derived from the error code alone: any err of zero or above counts as valid.
        // For example, err 0 gives true and err -5 gives false. The message is not consulted.
        response.setValid(response.getError() >= 0);
        
        return response;
    }

    /**
     * A plain GET of one mini app's business profile after the id check.
     */
    public BusinessProfileResponse getBusinessProfile(BusinessProfileRequest request) throws Exception {
        headerValidation();
        if (request.getMiniAppId() <= 0) {
            throw new IllegalArgumentException("miniAppId is invalid");
        }

        String responseString = sendHttpGetRequest(getBaseUrl(request.getMiniAppId(), EndPoint.BUSINESS_PROFILE), null, null);

        return JsonUtils.fromJson(responseString, BusinessProfileResponse.class);
    }

    /**
     * Both a non-empty category and a non-empty subCateIds list are required. Unlike
     * createMiniApp, the ids go out as a JSON number array, so [3, 17] stays [3,17], and the PUT
     * targets the APP_INFO endpoint.
     */
    public UpdateAppCategoryResponse updateAppCategory(UpdateAppCategoryRequest request) throws Exception {
        headerValidation();
        if (request.getMiniAppId() <= 0) {
            throw new IllegalArgumentException("miniAppId is invalid");
        }
        if (request.getCategory() == null || request.getCategory().isEmpty()) {
            throw new IllegalArgumentException("category is required");
        }

        if (request.getSubCateIds() == null || request.getSubCateIds().isEmpty()) {
            throw new IllegalArgumentException("subCateIds is required");
        }

        JsonObject data = new JsonObject();
        data.addProperty("category", request.getCategory());

        JsonArray subCateIdsArray = new JsonArray();
        for (Integer id : request.getSubCateIds()) {
            subCateIdsArray.add(id);
        }
        data.add("subCateIds", subCateIdsArray);

        String rsp = sendHttpPutRequest(
                getBaseUrl(request.getMiniAppId(), EndPoint.APP_INFO),
                null,
                data,
                null
        );

        return JsonUtils.fromJson(rsp, UpdateAppCategoryResponse.class);
    }

    /**
     * Lists the documents of one mini app after the id check. The reply is mapped whole into
     * DocumentsResponse.
     */
    public DocumentsResponse getDocuments(DocumentsRequest request) throws Exception {
        headerValidation();
        if (request.getMiniAppId() <= 0) {
            throw new IllegalArgumentException("miniAppId is invalid");
        }

        String responseString = sendHttpGetRequest(getBaseUrl(request.getMiniAppId(), EndPoint.DOCUMENTS), null, null);

        return JsonUtils.fromJson(responseString, DocumentsResponse.class);
    }

    /**
     * The file must be non-null and must exist on disk before any request is made. It is sent as
     * the single part "file" with no text fields.
     */
    public UploadDocumentFileResponse uploadDocumentFile(UploadDocumentFileRequest request) throws Exception {
        headerValidation();
        if (request.getMiniAppId() <= 0) {
            throw new IllegalArgumentException("miniAppId is invalid");
        }
        if (request.getFile() == null || !request.getFile().exists()) {
            throw new IllegalArgumentException("file is invalid or does not exist");
        }

        Map<String, File> files = new HashMap<>();
        files.put("file", request.getFile());

        String responseString = sendHttpUploadRequest(getBaseUrl(request.getMiniAppId(), EndPoint.DOCUMENT_FILE), files, null, null);

        return JsonUtils.fromJson(responseString, UploadDocumentFileResponse.class);
    }

    /**
     * Needs a positive miniAppId and at least one business document. Each document becomes one
     * JSON object in the businessDocuments array, in list order.
     */
    public SubmitBusinessDocumentsResponse submitBusinessDocuments(SubmitBusinessDocumentsRequest request) throws Exception {
        headerValidation();
        if (request.getMiniAppId() <= 0) {
            throw new IllegalArgumentException("miniAppId is invalid");
        }
        if (request.getBusinessDocuments() == null || request.getBusinessDocuments().isEmpty()) {
            throw new IllegalArgumentException("businessDocuments should not be empty");
        }

        JsonObject data = new JsonObject();

        JsonArray businessDocumentsArray = new JsonArray();
        for (SubmitBusinessDocumentsRequest.BusinessDocument doc : request.getBusinessDocuments()) {
            JsonObject docObject = new JsonObject();
            docObject.addProperty("fileId", doc.getFileId());
            docObject.addProperty("fileName", doc.getFileName());

            // The type field is added only when non-empty, so a blank type is omitted rather than
            // sent as "".
            if (doc.getType() != null && !doc.getType().isEmpty()) {
                docObject.addProperty("type", doc.getType());
            }

            // documentTypeId takes precedence. When both are set, only the id is sent, and when
            // neither is set, no document type field appears.
            if (doc.getDocumentTypeId() != null) {
                docObject.addProperty("documentTypeId", doc.getDocumentTypeId());
            } else if (doc.getDocumentType() != null) {
                docObject.addProperty("documentType", doc.getDocumentType());
            }

            // subCategoryId is added for every document, unlike type and the document type fields,
            // which are conditional.
            docObject.addProperty("subCategoryId", doc.getSubCategoryId());

            businessDocumentsArray.add(docObject);
        }
        data.add("businessDocuments", businessDocumentsArray);

        String responseString = sendHttpPostRequest(getBaseUrl(request.getMiniAppId(), EndPoint.SUBMIT_BUSINESS_DOCUMENTS), null, data, null);

        return JsonUtils.fromJson(responseString, SubmitBusinessDocumentsResponse.class);
    }

    /**
     * Builds one multipart request from two sources. The first is byte-array files, each with an
     * optional name field and a metadata field. The second is already-hosted documents, sent as a
     * JSON array string. Either source may be null and is then skipped.
     */
    public SubmitOwnerDocumentsResponse submitOwnerDocuments(SubmitOwnerDocumentsRequest request) throws Exception {
        headerValidation();
        if (request.getMiniAppId() <= 0) {
            throw new IllegalArgumentException("miniAppId is invalid");
        }

        // Prepare files as byte arrays, kept in the order of their ownerDocumentFiles[i]_Meta indexes
        Map<String, byte[]> files = new LinkedHashMap<>();

        // Prepare params for form fields
        Map<String, String> params = new HashMap<>();

        // Add ownerDocumentFiles as file parts and their metadata
        if (request.getOwnerDocumentFiles() != null) {
            // The index counts only documents that carry a file, so skipped entries leave no gap.
            // For example, with files at list positions 0 and 2, they are sent as
            // ownerDocumentFiles[0]_File and ownerDocumentFiles[1]_File, and their _Meta keys
            // match.
            int index = 0;
            for (DocumentFile doc : request.getOwnerDocumentFiles()) {
                if (doc.getFile() != null) {
                    // Add file as byte array
                    files.put("ownerDocumentFiles[" + index + "]_File", doc.getFile());

                    // Add name if available (directly as text field)
                    if (doc.getName() != null && !doc.getName().isEmpty()) {
                        // The name goes into params under the same key as the file part,
                        // ownerDocumentFiles[i]_File, rather than under a separate name key.
                        params.put("ownerDocumentFiles[" + index + "]_File", doc.getName());
                    }

                    // Add metadata as JSON string
                    if (doc.getDocumentType() != null && !doc.getDocumentType().isEmpty()) {
                        // Metadata is sent only when documentType is non-empty, and subCategoryId
                        // is then optional inside it. For example, documentType "PASSPORT" with
                        // subCategoryId 5 gives {"documentType":"PASSPORT","subCategoryId":5}.
                        JsonObject metadata = new JsonObject();
                        metadata.addProperty("documentType", doc.getDocumentType());

                        if (doc.getSubCategoryId() != null) {
                            metadata.addProperty("subCategoryId", doc.getSubCategoryId());
                        }

                        // Add metadata as JSON string
                        params.put("ownerDocumentFiles[" + index + "]_Meta", metadata.toString());
                    }

                    index++;
                }
            }
        }

        // Hosted documents are serialized into one string field. Every entry is tagged with type
        // OWNER_LICENSE regardless of its own documentType.
        if (request.getDocumentFiles() != null) {
            JsonArray documentFilesArray = new JsonArray();
            for (DocumentInfo doc : request.getDocumentFiles()) {
                JsonObject docInfo = new JsonObject();
                docInfo.addProperty("documentType", doc.getDocumentType());
                docInfo.addProperty("name", doc.getName());
                docInfo.addProperty("url", doc.getUrl());
                docInfo.addProperty("type", "OWNER_LICENSE");

                if (doc.getSubCategoryId() != null) {
                    docInfo.addProperty("subCategoryId", doc.getSubCategoryId());
                }

                documentFilesArray.add(docInfo);
            }

            params.put("documentFiles", documentFilesArray.toString());
        }

        // The file parts and all text fields go out together in a single byte-based upload to the
        // owner documents endpoint.
        String responseString = sendHttpUploadByteRequest(getBaseUrl(request.getMiniAppId(), EndPoint.SUBMIT_OWNER_DOCUMENTS), files, params, null);

        return JsonUtils.fromJson(responseString, SubmitOwnerDocumentsResponse.class);
    }

    /**
     * Both miniAppId and oaId must be positive, checked in one test with one message. userId is
     * sent as given, with no check.
     */
    public ValidateOAResponse validateOA(ValidateOARequest request) throws Exception {
        headerValidation();
        if (request.getMiniAppId() <= 0 || request.getOaId() <= 0) {
            throw new IllegalArgumentException("miniappId and oaId should not be blank");
        }

        JsonObject data = new JsonObject();
        data.addProperty("oaId", request.getOaId());
        data.addProperty("userId", request.getUserId());

        String responseString = sendHttpPostRequest(getBaseUrl(request.getMiniAppId(), EndPoint.VALIDATE_OA), null, data, null);

        return JsonUtils.fromJson(responseString, ValidateOAResponse.class);
    }

    /**
     * Only the mini app id is checked here. oaId goes into the body as given.
     */
    public VerifyOAResponse verifyOA(VerifyOARequest request) throws Exception {
        headerValidation();
        if (request.getMiniAppId() <= 0) {
            throw new IllegalArgumentException("miniAppId is invalid");
        }

        JsonObject data = new JsonObject();
        data.addProperty("oaId", request.getOaId());

        String responseString = sendHttpPostRequest(getBaseUrl(request.getMiniAppId(), EndPoint.VERIFY_OA), null, data, null);

        return JsonUtils.fromJson(responseString, VerifyOAResponse.class);
    }

    /**
     * Only non-null fields are added, so a request with neither typeOfBusiness nor kybData sends
     * an empty JSON object. kybData is sent as a single property value.
     */
    public UpdateBusinessProfileResponse updateBusinessProfile(UpdateBusinessProfileRequest request) throws Exception {
        headerValidation();
        if (request.getMiniAppId() <= 0) {
            throw new IllegalArgumentException("miniAppId is invalid");
        }

        JsonObject data = new JsonObject();

        if (request.getTypeOfBusiness() != null) {
            data.addProperty("typeOfBusiness", request.getTypeOfBusiness());
        }

        if (request.getKybData() != null) {
            data.addProperty("kybData", request.getKybData());
        }

        String rsp = sendHttpPutRequest(getBaseUrl(request.getMiniAppId(), EndPoint.BUSINESS_PROFILE), null, data, null);

        return JsonUtils.fromJson(rsp, UpdateBusinessProfileResponse.class);
    }

    /**
     * categoryId is required and the mini app is optional. The POST goes to the PERMITS path with
     * no app id in the URL.
     */
    public ListPermitsResponse listPermits(ListPermitsRequest request) throws Exception {
        headerValidation();
        if (request.getCategoryId() == null || request.getCategoryId().isEmpty()) {
            throw new IllegalArgumentException("categoryId should not be blank");
        }

        JsonObject data = new JsonObject();

        // A positive miniAppId is sent in the body under the key appId. Zero or below omits it.
        if (request.getMiniAppId() > 0) {
            data.addProperty("appId", request.getMiniAppId());
        }

        data.addProperty("categoryId", request.getCategoryId());

        // Sub-category ids become a JSON number array. For example, [4, 9] is sent as
        // "subCategoryIds":[4,9]. A null or empty list omits the field.
        if (request.getSubCategoryIds() != null && !request.getSubCategoryIds().isEmpty()) {
            JsonArray subCategoryIdsArray = new JsonArray();
            for (Integer id : request.getSubCategoryIds()) {
                subCategoryIdsArray.add(id);
            }
            data.add("subCategoryIds", subCategoryIdsArray);
        }

        String responseString = sendHttpPostRequest(getBaseUrl(null, EndPoint.PERMITS), null, data, null);

        JsonObject jsonObject = JsonUtils.fromJson(responseString, JsonObject.class);

        ListPermitsResponse response = new ListPermitsResponse();

        // A null parse result becomes error -1 with a fixed message and returns at once. This is
        // the only path where no field of the reply is read.
        if (jsonObject == null) {
            response.setError(-1);
            response.setMessage("Invalid response from server");
            return response;
        }

        // A missing err or msg is replaced by -1 or "Unknown error" instead of throwing. With err
        // absent, the error is -1, so data is never read.
        if (jsonObject.get("err") != null) {
            response.setError(jsonObject.get("err").getAsInt());
        } else {
            response.setError(-1);
        }

        if (jsonObject.get("msg") != null) {
            response.setMessage(jsonObject.get("msg").getAsString());
        } else {
            response.setMessage("Unknown error");
        }

        // Permits are set only on err 0, when data is an object holding permits. Otherwise the
        // list stays unset.
        if (response.getError() == 0 && jsonObject.has("data")) {
            JsonObject dataResponse = jsonObject.getAsJsonObject("data");
            if (dataResponse != null && dataResponse.has("permits")) {
                response.setPermits(JsonUtils.fromJSONArray(
                        dataResponse.getAsJsonArray("permits"),
                        ListPermitsResponse.PermitCategory.class
                ));
            }
        }

        return response;
    }
}
