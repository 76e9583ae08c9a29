/*
 * Sends authenticated HTTP requests to a mini-app open API through Apache HttpClient and returns
 * each response body as a raw string. Subclasses pass the URL version segment, the header names
 * and the credentials to the constructor. getBaseUrl builds request URLs, and every send method
 * creates its own client, adds query parameters, applies the proxy config when one is set, and
 * adds headers through addHeaders. The multipart senders that open files close those streams in a
 * finally block. getStats shows the full flow: validate the credentials, build the parameters,
 * send, and map the JSON err/msg/data fields into a response object.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.client;

import com.google.gson.JsonObject;
import com.quadeno.zalo.miniapp.openapi.sdk.common.EndPoint;
import com.quadeno.zalo.miniapp.openapi.sdk.models.StatsRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.StatsResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.StatsType;
import com.quadeno.zalo.miniapp.openapi.sdk.utils.JsonUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpMessage;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Package-private base that holds the connection and credential state shared by every request
 * method; the state is mutable, so one instance carries one set of credentials and one proxy
 * setting at a time.
 */
class BaseClient {
    protected static final String SDK_SOURCE = "Java-2.4.1";

    /**
     * With a null apiKey the result is the text "Bearer null"; headerValidation is the check that
     * rejects a blank key, as getStats does before it sends anything.
     */
    protected String getApiKeyBearer() {
        return "Bearer " + apiKey;
    }

    /**
     * True only when version is exactly "/partners"; the comparison is case-sensitive, and a null
     * version gives false instead of throwing.
     */
    protected boolean isPartner() {
        return version != null && version.equals("/partners");
    }

    /**
     * apiKey is checked before identity, so when both are blank only the API key header name
     * appears in the exception message.
     */
    protected void headerValidation() {
        if (apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException(apiKeyHeaderName + " should not be blank");
        }
        if (identity == null || identity.isEmpty()) {
            throw new IllegalArgumentException(identityHeaderName + " should not be blank");
        }
    }

    /**
     * Path segment that getBaseUrl inserts right after the base URL; null or empty leaves it out.
     */
    protected String version;
    protected String apiKey;
    protected String apiKeyHeaderName;
    protected String identityHeaderName;
    protected String identity;

    /**
     * Stores the values as given without checking them; blank values are caught later, only where
     * headerValidation is called.
     */
    protected BaseClient(String version, String apiKeyHeaderName, String apiKey, String identityHeaderName, String identity) {
        this.version = version;
        this.apiKeyHeaderName = apiKeyHeaderName;
        this.apiKey = apiKey;
        this.identityHeaderName = identityHeaderName;
        this.identity = identity;
    }

    /**
     * Appends the parts in a fixed order: base URL, version, apps segment, "/" plus appId, path,
     * then "/" plus each path variable. For example, appId 42, path "/x" and variables 7 and 9
     * give BASE_URL + version + APPS + "/42/x/7/9". No slash is added before path, so path must
     * carry its own leading slash.
     */
    protected String getBaseUrl(Long appId, String path, int... pathVariables) {
        StringBuilder url = new StringBuilder(EndPoint.BASE_URL);
        if (version != null && !version.isEmpty())
            url.append(version);
        url.append(EndPoint.APPS);
        if (appId != null)
            url.append("/").append(appId);
        if (path != null && !path.isEmpty())
            url.append(path);
        for (int pathVar : pathVariables)
            url.append("/").append(pathVar);
        return url.toString();
    }

    /**
     * isUseProxy and config are only changed together, inside setProxy; each send method applies
     * config only while isUseProxy is true.
     */
    protected boolean isUseProxy = false;
    /**
     * Timeouts in milliseconds; they are read only when setProxy builds a proxy config.
     */
    protected final int CONNECTION_TIMEOUT = 2 * 1000; // 2s
    protected final int READ_TIMEOUT = 15 * 1000; // 15s
    protected RequestConfig config = null;

    /**
     * A blank host or a negative port turns the proxy off and clears config, while port 0 is
     * accepted. With a proxy, the socket timeout is 2000 + 15000 = 17000 ms, the connect timeout
     * is 2000 ms and the connection request timeout is 15000 ms. Without a proxy no RequestConfig
     * is attached, so the client's defaults apply.
     */
    public void setProxy(String host, int port) {
        if (host == null || host.isEmpty() || port < 0) {
            this.isUseProxy = false;
            this.config = null;
            return;
        }
        this.isUseProxy = true;
        HttpHost proxy = new HttpHost(host, port);
        this.config = RequestConfig.custom()
                .setSocketTimeout(CONNECTION_TIMEOUT + READ_TIMEOUT)
                .setConnectTimeout(CONNECTION_TIMEOUT)
                .setConnectionRequestTimeout(READ_TIMEOUT)
                .setProxy(proxy)
                .build();
    }

    /**
     * Opens and closes a fresh client on each call. params are encoded into the query string, and
     * null params or headers are allowed. The whole body is read to a string whatever the HTTP
     * status, so callers detect errors from the body content.
     */
    protected String sendHttpGetRequest(String endpointUrl, Map<String, String> params, Map<String, String> headers) throws Exception {
        try (CloseableHttpClient httpclient = HttpClients.createDefault()) {
            URIBuilder builder = new URIBuilder(endpointUrl);
            if (params != null) {
                for (Map.Entry<String, String> pr : params.entrySet())
                    builder.addParameter(pr.getKey(), pr.getValue());
            }
            HttpGet httpGet = new HttpGet(builder.toString());
            if (isUseProxy)
                httpGet.setConfig(config);
            addHeaders(httpGet, headers);

            try (CloseableHttpResponse response = httpclient.execute(httpGet)) {
                String res = EntityUtils.toString(response.getEntity());
                response.getStatusLine();
                return res;
            }
        }
    }

    /**
     * data is serialized with toString and sent as an application/json body; a null data sends a
     * POST with no entity.
     */
    protected String sendHttpPostRequest(String endpointUrl, Map<String, String> params, JsonObject data, Map<String, String> headers) throws Exception {
        try (CloseableHttpClient httpclient = HttpClients.createDefault()) {
            URIBuilder builder = new URIBuilder(endpointUrl);
            if (params != null) {
                for (Map.Entry<String, String> pr : params.entrySet())
                    builder.addParameter(pr.getKey(), pr.getValue());
            }
            HttpPost httpPost = new HttpPost(builder.toString());
            if (isUseProxy)
                httpPost.setConfig(config);
            addHeaders(httpPost, headers);
            if (data != null) {
                httpPost.setEntity(new StringEntity(data.toString(), ContentType.APPLICATION_JSON));
            }
            try (CloseableHttpResponse response = httpclient.execute(httpPost)) {
                return EntityUtils.toString(response.getEntity());
            }
        }
    }

    /**
     * Same flow as sendHttpPostRequest except for the PUT method; a null data sends no body.
     */
    protected String sendHttpPutRequest(String endpointUrl, Map<String, String> params, JsonObject data, Map<String, String> headers) throws Exception {
        try (CloseableHttpClient httpclient = HttpClients.createDefault()) {
            URIBuilder builder = new URIBuilder(endpointUrl);
            if (params != null) {
                for (Map.Entry<String, String> pr : params.entrySet())
                    builder.addParameter(pr.getKey(), pr.getValue());
            }
            HttpPut httpPut = new HttpPut(builder.toString());
            if (isUseProxy)
                httpPut.setConfig(config);
            addHeaders(httpPut, headers);
            if (data != null) {
                httpPut.setEntity(new StringEntity(data.toString(), ContentType.APPLICATION_JSON));
            }
            try (CloseableHttpResponse response = httpclient.execute(httpPut)) {
                return EntityUtils.toString(response.getEntity());
            }
        }
    }

    /**
     * files must not be null, because it is iterated directly. Each opened stream is recorded in
     * fileStreams before the request, so the finally block closes all of them even when a later
     * file fails to open or execute throws. Entries mapped to null are skipped.
     */
    protected String sendHttpUploadRequest(String endpointUrl, Map<String, File> files, Map<String, String> params, Map<String, String> headers) throws Exception {
        List<InputStream> fileStreams = new ArrayList<>();
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            URIBuilder builder = new URIBuilder(endpointUrl);
            if (params != null) {
                for (Map.Entry<String, String> pr : params.entrySet())
                    builder.addParameter(pr.getKey(), pr.getValue());
            }
            HttpPost uploadFile = new HttpPost(builder.toString());
            if (isUseProxy)
                uploadFile.setConfig(config);
            addHeaders(uploadFile, headers);

            MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
            for (String key : files.keySet()) {
                // The key comes from keySet, so the lookup is null only when the key is explicitly
                // mapped to null.
                File value = files.getOrDefault(key, null);
                if (value != null) {
                    InputStream fileStream = Files.newInputStream(value.toPath());
                    fileStreams.add(fileStream);
                    entityBuilder.addBinaryBody(
                            key,
                            fileStream,
                            ContentType.MULTIPART_FORM_DATA,
                            value.getName()
                    );
                }
            }
            uploadFile.setEntity(entityBuilder.build());

            try (CloseableHttpResponse response = httpClient.execute(uploadFile)) {
                return EntityUtils.toString(response.getEntity());
            }
        } finally {
            for (InputStream fileStream : fileStreams)
                fileStream.close();
        }
    }

    /**
     * Send HTTP upload request with byte[] files (for ownerDocumentFiles from memory)
     */
    protected String sendHttpUploadByteRequest(String endpointUrl, Map<String, byte[]> files,
            Map<String, String> params, Map<String, String> headers) throws Exception {
        // Unlike the other senders, params are not put on the query string here; they go into the
        // multipart body or become filenames for the byte parts.
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            URIBuilder builder = new URIBuilder(endpointUrl);

            HttpPost uploadFile = new HttpPost(builder.toString());
            if (isUseProxy)
                uploadFile.setConfig(config);
            addHeaders(uploadFile, headers);

            // Build multipart entity with byte arrays
            MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();

            // Remaining plain params, used as filenames keyed by file field name
            java.util.HashMap<String, String> textParams = new java.util.HashMap<>();

            // Add text parameters first
            if (params != null) {
                // Params must be processed before files, because the files loop reads the
                // filenames collected into textParams here.
                for (Map.Entry<String, String> pr : params.entrySet()) {
                    String key = pr.getKey();
                    String value = pr.getValue();

                    // Handle special JSON fields
                    if ("documentFiles".equals(key)) {
                        // The documentFiles value is sent as a text part labelled
                        // application/json, and its content is passed on unchanged.
                        entityBuilder.addTextBody(key, value, ContentType.APPLICATION_JSON);
                    } else if (key.endsWith("_Meta")) {
                        // Metadata fields (e.g. ownerDocumentFiles0_Meta)
                        entityBuilder.addTextBody(key, value,
                                ContentType.create(ContentType.TEXT_PLAIN.getMimeType(), StandardCharsets.UTF_8));
                    } else {
                        // Store as field naming (e.g., ownerDocumentFiles0 → "My Document.pdf")
                        textParams.put(key, value);
                    }
                }
            }

            // Add byte array files
            if (files != null) {
                for (Map.Entry<String, byte[]> entry : files.entrySet()) {
                    String key = entry.getKey(); // e.g., "ownerDocumentFiles0"
                    byte[] value = entry.getValue();

                    // For example, the file key "ownerDocumentFiles0" with the param
                    // "ownerDocumentFiles0" set to "My Document.pdf" yields the part filename "My
                    // Document.pdf" with type application/pdf. Without that param the filename is
                    // the key itself, which has no extension, so the type falls back to
                    // application/octet-stream. Null byte arrays are skipped.
                    if (value != null) {
                        // Get the filename from the param map, falling back to the key
                        String filename = textParams.getOrDefault(key, key);
                        // Detect Content-Type from filename
                        ContentType contentType = getContentTypeFromFilename(filename);

                        // Only ownerDocumentFiles* entries are sent, all under the "ownerDocumentFiles" field
                        if (key.startsWith("ownerDocumentFiles")) {
                            // Every matching entry reuses the same field name, so the server
                            // receives repeated parts under one name, in the map's iteration
                            // order. Keys without the prefix are dropped without an error.
                            // Byte-array streams hold no external resource, which is why this
                            // method has no finally cleanup.
                            entityBuilder.addBinaryBody(
                                    "ownerDocumentFiles",
                                    new ByteArrayInputStream(value),
                                    contentType,
                                    filename);
                        }
                    }
                }
            }

            uploadFile.setEntity(entityBuilder.build());

            try (CloseableHttpResponse response = httpClient.execute(uploadFile)) {
                return EntityUtils.toString(response.getEntity());
            }
        }
    }

    /**
     * Detect ContentType from filename extension
     */
    private ContentType getContentTypeFromFilename(String filename) {
        // A null or empty filename falls back to a generic binary type.
        if (filename == null || filename.isEmpty()) {
            return ContentType.APPLICATION_OCTET_STREAM;
        }
        // Lowercasing lets ".PDF" match ".pdf". Only the last extension counts, so "a.pdf.zip"
        // maps to application/zip, and any unlisted extension maps to octet-stream.
        String lower = filename.toLowerCase();
        if (lower.endsWith(".pdf")) return ContentType.create("application/pdf");
        if (lower.endsWith(".png")) return ContentType.create("image/png");
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return ContentType.create("image/jpeg");
        if (lower.endsWith(".gif")) return ContentType.create("image/gif");
        if (lower.endsWith(".zip")) return ContentType.create("application/zip");
        return ContentType.APPLICATION_OCTET_STREAM;
    }

    /**
     * Caller headers are added first and the three fixed headers after. addHeader appends rather
     * than replaces, so a caller header with the same name as a fixed one is sent twice instead of
     * overriding it.
     */
    private void addHeaders(HttpMessage httpMessage, Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
                httpMessage.addHeader(headerEntry.getKey(), headerEntry.getValue());
            }
        }
        httpMessage.addHeader(apiKeyHeaderName, getApiKeyBearer());
        httpMessage.addHeader(identityHeaderName, identity);
        httpMessage.addHeader("x-sdk-source", SDK_SOURCE);
    }

    /**
     * formData must not be null. File values become binary parts whose streams are closed in
     * finally, any other non-null value becomes a UTF-8 text part through toString, and null
     * values are skipped.
     */
    protected String sendMultipartRequest(String endPoint, Map<String, Object> formData, Map<String, String> params, Map<String, String> headers) throws Exception {
        List<InputStream> fileStreams = new ArrayList<>();
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            URIBuilder builder = new URIBuilder(endPoint);
            if (params != null) {
                for (Map.Entry<String, String> pr : params.entrySet())
                    builder.addParameter(pr.getKey(), pr.getValue());
            }
            HttpPost post = new HttpPost(builder.toString());
            if (isUseProxy)
                post.setConfig(config);
            addHeaders(post, headers);

            MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
            for (String key : formData.keySet()) {
                Object value = formData.getOrDefault(key, null);
                if (value != null) {
                    if (value instanceof File) {
                        File file = (File) value;
                        InputStream fileStream = Files.newInputStream(file.toPath());
                        fileStreams.add(fileStream);
                        entityBuilder.addBinaryBody(
                                key,
                                fileStream,
                                ContentType.MULTIPART_FORM_DATA,
                                file.getName()
                        );
                    } else {
                        entityBuilder.addTextBody(
                                key,
                                value.toString(),
                                ContentType.create(ContentType.TEXT_PLAIN.getMimeType(), StandardCharsets.UTF_8)
                        );
                    }
                }
            }
            post.setEntity(entityBuilder.build());

            try (CloseableHttpResponse response = httpClient.execute(post)) {
                return EntityUtils.toString(response.getEntity());
            }
        } finally {
            for (InputStream fileStream : fileStreams)
                fileStream.close();
        }
    }

    /**
     * Same part-building rules as sendMultipartRequest, sent as PUT; note that params come before
     * formData in this signature, the opposite order from sendMultipartRequest.
     */
    protected String sendMultipartPutRequest(String endpointUrl, Map<String, String> params,
            Map<String, Object> formData, Map<String, String> headers) throws Exception {
        List<InputStream> fileStreams = new ArrayList<>();
        try (CloseableHttpClient httpclient = HttpClients.createDefault()) {
            URIBuilder builder = new URIBuilder(endpointUrl);
            if (params != null) {
                for (Map.Entry<String, String> pr : params.entrySet())
                    builder.addParameter(pr.getKey(), pr.getValue());
            }
            HttpPut httpPut = new HttpPut(builder.toString());
            if (isUseProxy)
                httpPut.setConfig(config);
            addHeaders(httpPut, headers);

            MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
            for (String key : formData.keySet()) {
                Object value = formData.getOrDefault(key, null);
                if (value != null) {
                    if (value instanceof File) {
                        File file = (File) value;
                        InputStream fileStream = Files.newInputStream(file.toPath());
                        fileStreams.add(fileStream);
                        entityBuilder.addBinaryBody(
                                key,
                                fileStream,
                                ContentType.MULTIPART_FORM_DATA,
                                file.getName());
                    } else {
                        entityBuilder.addTextBody(
                                key,
                                value.toString(),
                                ContentType.create(ContentType.TEXT_PLAIN.getMimeType(), StandardCharsets.UTF_8));
                    }
                }
            }
            httpPut.setEntity(entityBuilder.build());

            try (CloseableHttpResponse response = httpclient.execute(httpPut)) {
                return EntityUtils.toString(response.getEntity());
            }
        } finally {
            for (InputStream fileStream : fileStreams)
                fileStream.close();
        }
    }

    /**
     * request must be non-null and carry a type. For ACCESS_TRAFFIC the additional params are
     * merged after type, startTime and endTime, so a key with one of those names replaces the
     * value set above. For ZDN a step parameter is added.
     */
    public StatsResponse getStats(StatsRequest request) throws Exception {
        headerValidation();
        if (request.getType() == null)
            throw new IllegalArgumentException("StatsType should not be blank");
        Map<String, String> params = new HashMap<>();
        params.put("type", request.getType().getName());
        params.put("startTime", String.valueOf(request.getStartTime()));
        params.put("endTime", String.valueOf(request.getEndTime()));
        if (request.getType().equals(StatsType.ACCESS_TRAFFIC))
            params.putAll(request.getAdditionalParams());
        if (request.getType().equals(StatsType.ZDN))
            params.put("step", String.valueOf(request.getStep()));
        // No extra headers are passed; addHeaders still supplies the API key, identity and SDK
        // source headers.
        String responseString = sendHttpGetRequest(getBaseUrl(request.getMiniAppId(), EndPoint.GET_STATS), params, null);
        JsonObject jsonObject = JsonUtils.fromJson(responseString, JsonObject.class);
        StatsResponse response = new StatsResponse();
        // The response JSON must contain err and msg, otherwise get returns null and the
        // conversion throws. data is copied only when err is 0, so on an error response getData
        // keeps whatever default StatsResponse has.
        response.setError(jsonObject.get("err").getAsInt());
        response.setMessage(jsonObject.get("msg").getAsString());
        if (response.getError() == 0) {
            response.setData(jsonObject.getAsJsonObject("data"));
        }
        return response;
    }
}
