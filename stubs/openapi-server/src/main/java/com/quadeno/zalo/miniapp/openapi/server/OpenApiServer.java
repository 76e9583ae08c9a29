/*
 * Replacement for the mini-app open API server, which can't be had: a small local HTTP server (the
 * JDK's com.sun.net.httpserver) for the 001_sdk client, its tests and its example. It checks the key
 * and id headers (the first key an id uses stays that id's key) and keeps in memory, per app, what
 * the clients send; every reply is built from that state as {err, msg, data}, err 0 on success and
 * non-zero for a bad request, an unknown path or app, or a bad key. Only the endpoints the SDK calls.
 */
package com.quadeno.zalo.miniapp.openapi.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class OpenApiServer {
    // Gson leaves out null members, so a reply never carries a key whose value is null.
    private static final Gson GSON = new Gson();
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILE = Pattern.compile("filename=\"([^\"]*)\"");

    private final HttpServer http;
    // categories with the business types they allow, and sub categories with their permits
    private final JsonArray categories;
    private final Map<String, String> keys = new HashMap<>();
    private final Map<Long, App> apps = new LinkedHashMap<>();
    private long nextId = 1;

    private static class App {
        String owner;
        JsonObject info;
        JsonObject setting;
        JsonObject oa;
        String pending;
        JsonArray versions = new JsonArray(), permissions = new JsonArray(), channels = new JsonArray(),
                links = new JsonArray(), domains = new JsonArray(), files = new JsonArray(),
                ownerRequests = new JsonArray(), businessRequests = new JsonArray();
        List<Long> hits = new ArrayList<>();
    }

    private static class Part {
        String name;
        String file;
        byte[] data;

        String text() {
            return new String(data, UTF_8);
        }
    }

    /** Starts serving on localhost at port (0 picks a free one). */
    public OpenApiServer(int port) throws IOException {
        try (Reader in = new InputStreamReader(getClass().getResourceAsStream("categories.json"), UTF_8)) {
            categories = JsonParser.parseReader(in).getAsJsonArray();
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        OpenApiServer server = new OpenApiServer(Integer.parseInt(args[0]));
        System.out.println("Open API replacement server on http://localhost:" + server.getPort());
    }

    private void handle(HttpExchange ex) throws IOException {
        JsonObject reply;
        try {
            reply = route(ex);
        } catch (RuntimeException | IOException e) { // a missing field, a wrong number, a broken zip or body
            reply = error(-1, "bad request: " + e);
        }
        byte[] out = GSON.toJson(reply).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private JsonObject route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean partner = path.startsWith("/partners/") || path.startsWith("/v2/");
        String key = ex.getRequestHeaders().getFirst(partner ? "X-Partner-Api-Key" : "X-Api-Key");
        String id = ex.getRequestHeaders().getFirst(partner ? "X-Partner-Id" : "X-Zalo-AppID");
        if (key == null || !key.startsWith("Bearer ") || blank(key.substring(7)) || blank(id))
            return error(-3, "missing key or id");
        if (!keys.computeIfAbsent(id, k -> key).equals(key))
            return error(-3, "wrong key for " + id);
        String[] s = (partner ? path.substring(path.indexOf('/', 1)) : path).split("/");
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (s.length < 2 || !s[1].equals("apps"))
            return error(-2, "unknown path " + path);
        if (s.length == 2 || !s[2].matches("\\d+"))
            return collection(ex.getRequestMethod() + " " + (s.length > 2 ? s[2] : ""), id, q, body);
        App app = apps.get(Long.parseLong(s[2]));
        if (app == null || !id.equals(partner ? app.owner : str(app.info, "zaloAppId")))
            return error(-2, "unknown app " + s[2]);
        app.hits.add(System.currentTimeMillis());
        JsonObject in;
        switch (ex.getRequestMethod() + " " + (s.length > 3 ? s[3] : "")) {
            case "GET app-info":
                return ok(app.info);
            case "PUT app-info": {
                in = json(body);
                JsonObject cat = category(str(in, "category"));
                if (cat == null || !subsOf(cat, in.getAsJsonArray("subCateIds")))
                    return error(-1, "unknown category or subCateIds");
                app.info.add("appCategory", cat.get("id"));
                app.info.add("subCateIds", in.get("subCateIds"));
                return error(0, "Category updated");
            }
            case "POST upload": {
                Part file = part(parts(type, body), "file");
                String entry = file == null ? null : entrypoint(file.data);
                if (entry == null)
                    return error(-1, "file must be a zip archive with an index.html");
                JsonObject v = obj("versionId", nextId++, "name", q.get("name"), "description", q.get("description"),
                        "status", "DEVELOPMENT", "entrypoint", entry);
                app.versions.add(v);
                return ok(v);
            }
            case "GET versions":
                return ok(obj("total", app.versions.size(), "versions", page(app.versions, q)));
            case "POST request-publish": {
                JsonObject v = find(app.versions, "versionId", str(json(body), "versionId"));
                if (v == null || app.pending != null)
                    return error(-1, v == null ? "unknown versionId" : "version " + app.pending + " is waiting for review");
                app.pending = str(v, "versionId");
                v.addProperty("status", "REVIEWING");
                return error(0, "Publish requested");
            }
            case "POST cancel-request-publish": {
                JsonObject v = find(app.versions, "versionId", app.pending);
                if (v == null)
                    return error(-1, "no publish request to cancel");
                app.pending = null;
                v.addProperty("status", "DEVELOPMENT");
                return error(0, "Publish request cancelled");
            }
            case "POST publish": {
                JsonObject v = find(app.versions, "versionId", str(json(body), "versionId"));
                if (v == null)
                    return error(-1, "unknown versionId");
                if (str(v, "versionId").equals(app.pending))
                    app.pending = null;
                v.addProperty("status", "PUBLISHED");
                return error(0, "Published");
            }
            case "GET permissions":
                return ok(obj("total", app.permissions.size(), "permissions", app.permissions));
            case "POST request-permission": {
                in = json(body);
                JsonArray done = new JsonArray();
                for (JsonElement e : in.getAsJsonArray("permissions")) {
                    JsonObject p = e.getAsJsonObject();
                    if (p.get("permissionId").getAsInt() > 0 && find(app.permissions, "permissionId", str(p, "permissionId")) == null) {
                        app.permissions.add(obj("permissionId", p.get("permissionId"), "consentText", p.get("consentText"),
                                "note", in.get("note"), "status", "PENDING"));
                        done.add(p.get("permissionId"));
                    }
                }
                return ok(obj("successPermissions", done));
            }
            case "GET payment-channels":
                return ok(obj("paymentChannels", app.channels));
            case "POST payment-channels": {
                JsonObject ch = obj("status", "ACTIVE");
                String bad = channel(app, ch, parts(type, body));
                if (bad != null)
                    return error(-1, bad);
                ch.addProperty("id", nextId++);
                app.channels.add(ch);
                return ok(ch);
            }
            case "PUT payment-channels": {
                JsonObject ch = s.length > 4 ? find(app.channels, "id", s[4]) : null;
                String bad = ch == null ? "unknown channel" : channel(app, ch, parts(type, body));
                return bad != null ? error(-1, bad) : ok(ch);
            }
            case "GET payment-setting":
                return ok(obj("paymentSetting", app.setting));
            case "PUT payment-setting":
                app.setting = json(body);
                return ok(obj("paymentSetting", app.setting));
            case "POST qrcode-short-links": {
                String url = str(json(body), "originUrl");
                if (url == null || !url.matches("https?://\\S+"))
                    return error(-1, "originUrl must be an http(s) URL");
                long linkId = nextId++;
                JsonObject link = obj("id", linkId, "originUrl", url,
                        "shortUrl", "http://" + ex.getRequestHeaders().getFirst("Host") + "/s/" + Long.toString(linkId, 36));
                app.links.add(link);
                return ok(link);
            }
            case "GET qrcode-short-links":
                return ok(obj("total", app.links.size(), "shortLinks", page(app.links, q)));
            case "GET api-domains":
                return ok(obj("apiDomains", app.domains));
            case "POST api-domains": {
                in = json(body);
                String domain = str(in, "domain");
                if (blank(domain) || find(app.domains, "domain", domain) != null)
                    return error(-1, "domain is blank or already added");
                JsonObject d = obj("id", nextId++, "domain", domain, "status", str(in, "status") != null ? str(in, "status") : "ACTIVE",
                        "lastUpdated", System.currentTimeMillis());
                app.domains.add(d);
                return ok(d);
            }
            case "PUT api-domains": {
                in = json(body);
                JsonObject d = find(app.domains, "id", str(in, "id"));
                if (d == null || blank(str(in, "status")))
                    return error(-1, "unknown id or blank status");
                d.add("status", in.get("status"));
                d.addProperty("lastUpdated", System.currentTimeMillis());
                return ok(d);
            }
            case "GET business-profile":
                return ok(obj("typeOfBusiness", app.info.get("typeOfBusiness"), "kybData", app.info.get("kybData")));
            case "PUT business-profile":
                for (Map.Entry<String, JsonElement> e : json(body).entrySet())
                    if (e.getKey().matches("typeOfBusiness|kybData"))
                        app.info.add(e.getKey(), e.getValue());
                return error(0, "Business profile updated");
            case "POST validate-oa": {
                in = json(body);
                for (App other : apps.values())
                    if (other != app && other.info.has("oaInfo") && other.info.getAsJsonObject("oaInfo").get("oaId").equals(in.get("oaId")))
                        return error(-1, "the OA is linked to another app");
                app.oa = obj("oaId", in.get("oaId"), "userId", in.get("userId"));
                return ok(app.oa);
            }
            case "POST verify-oa":
                if (app.oa == null || !app.oa.get("oaId").equals(json(body).get("oaId")))
                    return error(-1, "validate the OA first");
                app.info.add("oaInfo", app.oa);
                app.info.addProperty("verifyStatus", "VERIFIED");
                return error(0, "OA verified");
            case "GET document-request": {
                int n = app.businessRequests.size();
                return ok(obj("ownerRequests", app.ownerRequests, "businessRequests", app.businessRequests,
                        "additionalRequests", new JsonArray(),
                        "businessStatus", n == 0 ? "NOT_SUBMITTED" : str(app.businessRequests.get(n - 1).getAsJsonObject(), "reviewStatus")));
            }
            case "POST document-file": {
                Part file = part(parts(type, body), "file");
                if (file == null || file.file == null)
                    return error(-1, "file is required");
                JsonObject f = obj("fileId", String.valueOf(nextId++), "fileName", file.file, "size", file.data.length);
                app.files.add(f);
                return ok(f);
            }
            case "POST business-document-request": {
                JsonArray files = new JsonArray();
                for (JsonElement e : json(body).getAsJsonArray("businessDocuments")) {
                    JsonObject d = e.getAsJsonObject();
                    if (find(app.files, "fileId", str(d, "fileId")) == null)
                        return error(-1, "unknown fileId " + str(d, "fileId"));
                    files.add(obj("name", d.get("fileName"), "documentType", d.get("documentType"),
                            "documentTypeId", d.get("documentTypeId"), "subCategoryId", d.get("subCategoryId"), "isNew", true));
                }
                JsonObject doc = document(app, id, files);
                app.businessRequests.add(doc);
                return ok(obj("businessDocumentResults", doc));
            }
            case "POST owner-document-request": {
                // the i-th "ownerDocumentFiles" part is described by the part "ownerDocumentFiles[i]_Meta"
                List<Part> parts = parts(type, body);
                JsonArray files = new JsonArray();
                int i = 0;
                for (Part p : parts) {
                    if (p.name.equals("documentFiles")) {
                        files.addAll(JsonParser.parseString(p.text()).getAsJsonArray());
                    } else if (p.name.equals("ownerDocumentFiles")) {
                        Part meta = part(parts, "ownerDocumentFiles[" + i++ + "]_Meta");
                        JsonObject f = meta == null ? new JsonObject() : JsonParser.parseString(meta.text()).getAsJsonObject();
                        f.addProperty("name", p.file);
                        f.addProperty("isNew", true);
                        files.add(f);
                    }
                }
                if (files.size() == 0)
                    return error(-1, "no owner documents");
                JsonObject doc = document(app, id, files);
                app.ownerRequests.add(doc);
                return ok(obj("ownerDocumentResults", doc));
            }
            case "GET stats": {
                // counts the requests this server took for the app between startTime and endTime (ms)
                long from = Long.parseLong(q.get("startTime")), to = Long.parseLong(q.get("endTime"));
                JsonObject d = new JsonObject();
                q.forEach(d::addProperty);
                d.addProperty("total", app.hits.stream().filter(t -> t >= from && t <= to).count());
                return ok(d);
            }
            default:
                return error(-2, "unknown path " + path);
        }
    }

    /** The paths under /apps that name no app. */
    private JsonObject collection(String op, String id, Map<String, String> q, byte[] body) {
        switch (op) {
            case "GET ": {
                JsonArray list = new JsonArray();
                for (App a : apps.values())
                    if (a.owner.equals(id) && (!q.containsKey("zaloAppId") || q.get("zaloAppId").equals(str(a.info, "zaloAppId"))))
                        list.add(a.info);
                return ok(obj("total", list.size(), "apps", page(list, q)));
            }
            case "POST ": {
                JsonObject in = json(body), cat = category(str(in, "appCategory"));
                String name = str(in, "appName"), subIds = str(in, "subCateIds");
                JsonArray subs = new JsonArray();
                if (!blank(subIds))
                    for (String sub : subIds.split(","))
                        subs.add(Integer.parseInt(sub.trim()));
                if (blank(name) || nameTaken(name) || cat == null || !subsOf(cat, subs))
                    return error(-1, "appName is blank or taken, or appCategory or subCateIds is unknown");
                App a = new App();
                a.owner = id;
                a.info = obj("appId", nextId, "appName", name, "description", in.get("appDescription"),
                        "appCategory", cat.get("id"), "subCateIds", subs, "appLogoUrl", in.get("appLogoUrl"),
                        "appCoverUrl", in.get("coverUrl"), "browsable", Boolean.parseBoolean(str(in, "browsable")),
                        "zaloAppId", in.get("zaloAppId"), "typeOfBusiness", in.get("typeOfBusiness"), "verifyStatus", "UNVERIFIED");
                apps.put(nextId++, a);
                return ok(a.info);
            }
            case "GET categories": {
                JsonArray list = new JsonArray();
                for (JsonElement c : categories)
                    if (!q.containsKey("businessType")
                            || c.getAsJsonObject().getAsJsonArray("businessTypes").contains(new JsonPrimitive(q.get("businessType"))))
                        list.add(c);
                return ok(obj("categories", list));
            }
            case "POST validate-name":
                return nameTaken(str(json(body), "name")) ? error(-1, "name is already used") : error(0, "name is available");
            case "POST permits": {
                // the sub categories asked for, else those of appId, else all of the category
                JsonObject in = json(body), cat = category(str(in, "categoryId"));
                App a = in.has("appId") ? apps.get(in.get("appId").getAsLong()) : null;
                if (cat == null || in.has("appId") && (a == null || !a.owner.equals(id)))
                    return error(-1, "unknown categoryId or appId");
                JsonArray wanted = in.has("subCategoryIds") ? in.getAsJsonArray("subCategoryIds")
                        : a != null ? a.info.getAsJsonArray("subCateIds") : null;
                JsonArray permits = new JsonArray();
                for (JsonElement e : cat.getAsJsonArray("subCategories")) {
                    JsonObject sub = e.getAsJsonObject();
                    if (wanted == null || wanted.contains(sub.get("id")))
                        permits.add(obj("subCategoryId", sub.get("id"), "name", sub.get("name"), "permits", sub.get("permits")));
                }
                return ok(obj("permits", permits));
            }
            default:
                return error(-2, "unknown path /apps/" + op);
        }
    }

    /** Copies a channel form into ch; returns what is wrong with it, or null. */
    private static String channel(App app, JsonObject ch, List<Part> parts) {
        JsonObject in = new JsonObject();
        for (Part p : parts)
            in.addProperty(p.name, p.file != null ? p.file : p.text()); // a thumbnail is kept by its file name
        in.remove("channelId");
        if (in.has("miniAppId") && in.remove("miniAppId").getAsLong() != app.info.get("appId").getAsLong())
            return "miniAppId does not match the path";
        for (Map.Entry<String, JsonElement> e : in.entrySet())
            ch.add(e.getKey(), e.getValue());
        String method = str(ch, "method"), name = str(ch, "displayName");
        if (blank(method) || !str(ch, "status").matches("ACTIVE|INACTIVE"))
            return "method is blank or status is not ACTIVE or INACTIVE";
        ch.addProperty("isCustom", method.equals("CUSTOM"));
        ch.addProperty("isSandbox", method.endsWith("_SANDBOX") || "true".equals(str(ch, "isSandbox")));
        ch.addProperty("name", name != null ? name : method);
        return null;
    }

    private JsonObject document(App app, String ownerId, JsonArray files) {
        return obj("id", nextId++, "appId", app.info.get("appId"), "documentFiles", files, "reviewStatus", "PENDING",
                "ownerId", ownerId, "createdAt", Instant.now().toString());
    }

    private JsonObject category(String id) {
        for (JsonElement c : categories)
            if (c.getAsJsonObject().get("id").getAsString().equals(id))
                return c.getAsJsonObject();
        return null;
    }

    private static boolean subsOf(JsonObject cat, JsonArray subs) {
        JsonArray ids = new JsonArray();
        for (JsonElement e : cat.getAsJsonArray("subCategories"))
            ids.add(e.getAsJsonObject().get("id"));
        for (JsonElement e : subs)
            if (!ids.contains(e))
                return false;
        return true;
    }

    private boolean nameTaken(String name) {
        for (App a : apps.values())
            if (str(a.info, "appName").equalsIgnoreCase(name))
                return true;
        return false;
    }

    /** The shortest path to an index.html in the zip, or null when there is none. */
    private static String entrypoint(byte[] zip) throws IOException {
        String entry = null;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; )
                if ((e.getName().equals("index.html") || e.getName().endsWith("/index.html"))
                        && (entry == null || e.getName().length() < entry.length()))
                    entry = e.getName();
        }
        return entry;
    }

    private static List<Part> parts(String type, byte[] body) {
        String boundary = "--" + type.replaceAll(".*boundary=([^;]+).*", "$1");
        List<Part> parts = new ArrayList<>();
        for (String chunk : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = chunk.indexOf("\r\n\r\n");
            if (head < 0)
                continue; // the preamble and the closing "--"
            Part p = new Part();
            Matcher name = NAME.matcher(chunk.substring(0, head)), file = FILE.matcher(chunk.substring(0, head));
            p.name = name.find() ? name.group(1) : "";
            p.file = file.find() ? file.group(1) : null;
            p.data = chunk.substring(head + 4, chunk.length() - 2).getBytes(ISO_8859_1);
            parts.add(p);
        }
        return parts;
    }

    private static Part part(List<Part> parts, String name) {
        for (Part p : parts)
            if (p.name.equals(name))
                return p;
        return null;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null)
            for (String kv : raw.split("&")) {
                String[] pair = kv.split("=", 2); // a null value goes out as a bare name
                q.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
            }
        return q;
    }

    private static JsonArray page(JsonArray all, Map<String, String> q) {
        int offset = Integer.parseInt(q.getOrDefault("offset", "0")), limit = Integer.parseInt(q.getOrDefault("limit", "0"));
        JsonArray out = new JsonArray();
        for (int i = offset; i < all.size() && (limit <= 0 || i < offset + limit); i++)
            out.add(all.get(i));
        return out;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list)
            if (value != null && value.equals(str(e.getAsJsonObject(), key)))
                return e.getAsJsonObject();
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static JsonObject json(byte[] body) {
        return JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** An object of key, value pairs; a value may be a String, Number, Boolean, JsonElement or null. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = error(0, "Success");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject error(int err, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("err", err);
        reply.addProperty("msg", msg);
        return reply;
    }
}
