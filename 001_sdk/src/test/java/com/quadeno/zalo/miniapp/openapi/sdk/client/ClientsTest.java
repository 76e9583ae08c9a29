/*
 * Tests the three client classes at their edges. It covers argument checks in constructors and
 * before sending, which stats fields reach the server per client and type, routing through a
 * proxy, and refusals of wrong keys and other partners' apps. Most tests use the shared client and
 * server from ServerTestBase. One swaps the static EndPoint.BASE_URL and restores it in finally.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.client;

import com.google.gson.JsonObject;
import com.quadeno.zalo.miniapp.openapi.sdk.common.EndPoint;
import com.quadeno.zalo.miniapp.openapi.sdk.enums.PaymentMethod;
import com.quadeno.zalo.miniapp.openapi.sdk.models.CreateQRCodeShortUrlRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.ListMiniAppsRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.ListMiniAppsResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.ListPaymentChannelRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.ListVersionsRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.StatsRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.StatsResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.StatsType;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apps.request.ValidateOARequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.documents.request.SubmitBusinessDocumentsRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.documents.request.UploadDocumentFileRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.payment.CODPaymentChannel;
import org.junit.Test;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class ClientsTest extends ServerTestBase {

    @Test
    public void clientsRefuseABlankKeyOrId() throws Exception {
        // Empty and null both fail, shown on the key for some clients and on the id for others.
        assertThrows(IllegalArgumentException.class, () -> new PartnerClient("", "partner"));
        assertThrows(IllegalArgumentException.class, () -> new PartnerClient("key", null));
        assertThrows(IllegalArgumentException.class, () -> new OpenAPIV2Client(null, "partner"));
        assertThrows(IllegalArgumentException.class, () -> new OpenAPIClient("key", ""));

        // The no-argument constructor is allowed. The blank checks then run at call time, key
        // first, then app id.
        OpenAPIClient open = new OpenAPIClient();
        StatsRequest stats = stats(createApp("Blank", "900"), StatsType.OVERVIEW);
        assertEquals("X-Api-Key should not be blank",
                assertThrows(IllegalArgumentException.class, () -> open.getStats(stats)).getMessage());
        open.setApiKey("open-key");
        assertEquals("X-Zalo-AppID should not be blank",
                assertThrows(IllegalArgumentException.class, () -> open.getStats(stats)).getMessage());
        // The id must match createApp's second argument; 901 below works and 902 is refused.
        open.setZaloAppId(900);
        assertEquals(0, open.getStats(stats).getError());
    }

    @Test
    public void everyClientGetsStats() throws Exception {
        long appId = createApp("Stats", "901");
        StatsRequest traffic = stats(appId, StatsType.ACCESS_TRAFFIC);
        traffic.setUtmSource("zalo");
        // Judged by the returned data, an empty os and an unset step are both left out.
        traffic.setOs("");
        JsonObject data = client.getStats(traffic).getData();
        // ACCESS_TRAFFIC appears in the data as the string access-traffic.
        assertEquals("access-traffic", data.get("type").getAsString());
        assertEquals("zalo", data.get("utmSource").getAsString());
        assertFalse(data.has("os"));
        assertFalse(data.has("step"));
        assertTrue(data.get("total").getAsInt() >= 1);

        StatsRequest zdn = stats(appId, StatsType.ZDN);
        zdn.setStep(3600);
        zdn.setUtmSource("zalo");
        // For ZDN the data holds step but no utmSource, though utmSource was set.
        data = new OpenAPIV2Client("key", "partner").getStats(zdn).getData();
        assertEquals("3600", data.get("step").getAsString());
        assertFalse(data.has("utmSource"));

        assertEquals(0, new OpenAPIClient("open-key", "901").getStats(stats(appId, StatsType.AGE)).getError());
        // On refusal the error is nonzero and data stays null.
        StatsResponse other = new OpenAPIClient("open-key", "902").getStats(stats(appId, StatsType.AGE));
        assertNotEquals(0, other.getError());
        assertNull(other.getData());
    }

    @Test
    public void setProxySendsThroughTheProxyUntilCleared() throws Exception {
        // BASE_URL is a mutable static shared by every client, so it is saved here and put back in
        // finally.
        String base = EndPoint.BASE_URL;
        EndPoint.BASE_URL = "http://localhost:1"; // nothing listens here, so only the proxy can answer
        try {
            PartnerClient proxied = new PartnerClient("key", "partner");
            proxied.setProxy("localhost", server.getPort());
            assertEquals(0, proxied.listCategories().getError());
            // Clearing the proxy sends the call to the dead address, so it fails with IOException.
            proxied.setProxy(null, 0);
            assertThrows(IOException.class, proxied::listCategories);
        } finally {
            EndPoint.BASE_URL = base;
        }
    }

    @Test
    public void serverRefusesAWrongKeyAnUnknownAppAndOthersApps() throws Exception {
        // An unknown key gets a nonzero error and no app list.
        ListMiniAppsResponse wrongKey = new PartnerClient("other-key", "partner").listMiniApps(new ListMiniAppsRequest());
        assertNotEquals(0, wrongKey.getError());
        assertNull(wrongKey.getApps());

        ListVersionsRequest versions = new ListVersionsRequest();
        versions.setMiniAppId(createApp("Mine", null));
        assertNotEquals(0, new PartnerClient("key2", "partner2").listVersionsMiniApp(versions).getError());
        // Adding 1000 aims at an app id this test never created.
        versions.setMiniAppId(versions.getMiniAppId() + 1000);
        assertNotEquals(0, client.listVersionsMiniApp(versions).getError());
    }

    @Test
    public void requestsBreakingTheClientsRulesAreNotSent() {
        // Each case below is refused by the client with IllegalArgumentException. This one has no
        // app id.
        assertThrows(IllegalArgumentException.class, () -> client.listPaymentChannels(new ListPaymentChannelRequest()));
        CODPaymentChannel cod = new CODPaymentChannel();
        cod.setMiniAppId(1);
        // Create is refused while the channel has no method; update is refused even after the
        // method is set.
        assertThrows(IllegalArgumentException.class, () -> client.createPaymentChannel(cod));
        cod.setMethod(PaymentMethod.COD);
        assertThrows(IllegalArgumentException.class, () -> client.updatePaymentChannel(cod));
        UploadDocumentFileRequest upload = new UploadDocumentFileRequest();
        upload.setMiniAppId(1);
        upload.setFile(new File("missing.pdf"));
        // A path with no file behind it.
        assertThrows(IllegalArgumentException.class, () -> client.uploadDocumentFile(upload));
        SubmitBusinessDocumentsRequest business = new SubmitBusinessDocumentsRequest();
        business.setMiniAppId(1);
        assertThrows(IllegalArgumentException.class, () -> client.submitBusinessDocuments(business));
        assertThrows(IllegalArgumentException.class, () -> client.createQRCodeShortUrl(new CreateQRCodeShortUrlRequest(1, "")));
        ValidateOARequest oa = new ValidateOARequest();
        oa.setMiniAppId(1);
        // Only the app id is set; DocumentsTest also sets oaId and userId before a call that
        // succeeds.
        assertThrows(IllegalArgumentException.class, () -> client.validateOA(oa));
    }

    private static StatsRequest stats(long appId, StatsType type) {
        StatsRequest request = new StatsRequest();
        request.setMiniAppId(appId);
        request.setType(type);
        // Puts the end time a minute ahead, so activity from this run falls inside the window.
        request.setEndTime(System.currentTimeMillis() + 60000);
        return request;
    }
}
