/*
 * Shared setup for client tests: one stub server per test class, one PartnerClient aimed at it
 * through the static base URL, and helpers that create apps and temp files.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.client;

import com.quadeno.zalo.miniapp.openapi.sdk.common.EndPoint;
import com.quadeno.zalo.miniapp.openapi.sdk.models.CreateMiniAppRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.CreateMiniAppResponse;
import com.quadeno.zalo.miniapp.openapi.server.OpenApiServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * Starts stubs/openapi-server on a free local port and points EndPoint.BASE_URL at it.
 */
public abstract class ServerTestBase {
    static OpenApiServer server;
    static PartnerClient client;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 leaves the server to pick a free port, which getPort reads back.
        server = new OpenApiServer(0);
        // BASE_URL is static, so this setting holds for the whole JVM until it is set again.
        EndPoint.BASE_URL = "http://localhost:" + server.getPort();
        client = new PartnerClient("key", "partner");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A new app named name in category food. */
    static long createApp(String name, String zaloAppId, Integer... subCateIds) throws Exception {
        CreateMiniAppRequest request = new CreateMiniAppRequest();
        request.setAppName(name);
        request.setAppCategory("food");
        // With no sub category ids given, Arrays.asList yields an empty list, not null.
        request.setSubCateIds(Arrays.asList(subCateIds));
        request.setZaloAppId(zaloAppId);
        CreateMiniAppResponse response = client.createMiniApp(request);
        // On failure, the assertion shows the server's message.
        assertEquals(response.getMessage(), 0, response.getError());
        return Long.parseLong(response.getAppId());
    }

    static File file(String suffix, byte[] content) throws IOException {
        File file = File.createTempFile("sdk", suffix);
        // deleteOnExit removes the file when the JVM exits, not when the test ends.
        file.deleteOnExit();
        Files.write(file.toPath(), content);
        return file;
    }
}
