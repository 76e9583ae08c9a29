/*
 * Drives the SDK client from ServerTestBase against its server, one test per area: permissions and
 * permits, payment channels and the payment setting, QR short links, and API domains. Each test
 * makes an app with createApp and sends that id in every request. Assertions read fields from the
 * typed replies, so they also check that the SDK's JSON reading matches what the server sends.
 * This includes choosing the right channel subclass per method.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.client;

import com.quadeno.zalo.miniapp.openapi.sdk.common.EndPoint;
import com.quadeno.zalo.miniapp.openapi.sdk.enums.PaymentMethod;
import com.quadeno.zalo.miniapp.openapi.sdk.enums.Status;
import com.quadeno.zalo.miniapp.openapi.sdk.models.AppPermission;
import com.quadeno.zalo.miniapp.openapi.sdk.models.CreateQRCodeShortUrlRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.GetPermissionsRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.GetPermissionsResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.ListPaymentChannelRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.ListPermitsRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.ListPermitsResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.ListQRCodeShortLinkRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.ListQRCodeShortLinkResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.PaymentChannel;
import com.quadeno.zalo.miniapp.openapi.sdk.models.PaymentSettingRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.RequestPermissionRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.UpdatePaymentSettingRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apidomain.ApiDomain;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apidomain.request.CreateApiDomainRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apidomain.request.ListApiDomainRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apidomain.request.UpdateApiDomainRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apidomain.response.CreateApiDomainResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.payment.CustomPaymentChannel;
import com.quadeno.zalo.miniapp.openapi.sdk.models.payment.PaymentChannelRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.payment.ZaloPayPaymentChannel;
import com.quadeno.zalo.miniapp.openapi.sdk.models.payment.responses.BankPaymentChannelResp;
import com.quadeno.zalo.miniapp.openapi.sdk.models.payment.responses.CustomPaymentChannelResp;
import com.quadeno.zalo.miniapp.openapi.sdk.models.payment.responses.ZaloPayPaymentChannelResp;
import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class AppSettingsTest extends ServerTestBase {

    /** The SDK has no bank request class; this one sends the fields BankPaymentChannelResp reads. */
    static class BankChannel extends PaymentChannelRequest {
        /**
         * Nothing in Java reads these. They matter only as serialized request fields, and the test
         * expects accountNumber back from the list call.
         */
        private final String accountNumber = "0123456789";
        private final String bankName = "vietcombank";

        BankChannel() {
            // The constructor fixes the method, so this channel needs no setMethod call.
            super(PaymentMethod.BANK);
        }
    }

    @Test
    public void permissions() throws Exception {
        // 201 matches the sub category the second listPermits call expects for this app.
        long appId = createApp("Permissions", null, 201);
        RequestPermissionRequest request = new RequestPermissionRequest();
        request.setMiniAppId(appId);
        request.setPermissions(Arrays.asList(permission(1), permission(2)));
        assertEquals(Arrays.asList(1, 2), client.requestAppPermission(request).getSuccessPermissions());
        request.setPermissions(Arrays.asList(permission(2), permission(3)));
        // The request list is replaced, not appended. 2 was granted by the first call, so only 3
        // counts as new.
        assertEquals(Collections.singletonList(3), client.requestAppPermission(request).getSuccessPermissions());
        GetPermissionsRequest get = new GetPermissionsRequest();
        get.setMiniAppId(appId);
        GetPermissionsResponse permissions = client.getAppPermissions(get);
        // The total is 3, not 4, so asking twice for permission 2 adds no duplicate. Index 2 is
        // permission 3 only while the reply keeps id order.
        assertEquals(3, permissions.getTotal());
        assertEquals("consent 3", permissions.getPermissions().get(2).getConsentText());

        // With no app id, permits are looked up by category and the given sub category ids.
        ListPermitsResponse permits = client.listPermits(new ListPermitsRequest("shopping", Collections.singletonList(102)));
        assertEquals(Arrays.asList("BUSINESS_LICENSE", "BUSINESS_REGISTRATION"), permits.getPermits().get(0).getPermits());
        // With null ids the answer comes from the app's sub categories, hence the single 201.
        permits = client.listPermits(new ListPermitsRequest(appId, "food", null)); // the app's own sub categories
        assertEquals(1, permits.getPermits().size());
        assertEquals(201, permits.getPermits().get(0).getSubCategoryId());
    }

    @Test
    public void paymentChannelsAndSetting() throws Exception {
        long appId = createApp("Payments", null);
        ZaloPayPaymentChannel zaloPay = new ZaloPayPaymentChannel();
        // The sandbox method is what makes the listed channel report isSandbox true.
        zaloPay.setMethod(PaymentMethod.ZALOPAY_SANDBOX);
        zaloPay.setMerchantAppId("2553");
        CustomPaymentChannel custom = new CustomPaymentChannel();
        custom.setDisplayName("Voucher");
        custom.setThumbnail(file(".png", new byte[]{1}));
        // Created in a fixed order; the list assertions index channels 0, 1 and 2 by that same
        // order.
        for (PaymentChannelRequest channel : Arrays.asList(zaloPay, new BankChannel(), custom)) {
            channel.setMiniAppId(appId);
            assertEquals(0, client.createPaymentChannel(channel).getError());
        }
        ListPaymentChannelRequest list = new ListPaymentChannelRequest();
        list.setMiniAppId(appId);
        // Entries are typed PaymentChannel. Each is a subclass chosen by its method, so a wrong
        // pick fails the casts below with ClassCastException.
        List<PaymentChannel> channels = client.listPaymentChannels(list).getData().getPaymentChannels();
        assertEquals("2553", ((ZaloPayPaymentChannelResp) channels.get(0)).getMerchantAppId());
        assertTrue(channels.get(0).isSandbox());
        assertEquals("0123456789", ((BankPaymentChannelResp) channels.get(1)).getAccountNumber());
        CustomPaymentChannelResp voucher = (CustomPaymentChannelResp) channels.get(2);
        // The thumbnail was sent as a File but comes back as a string equal to that file's name.
        assertEquals(custom.getThumbnail().getName(), voucher.getThumbnail());
        assertEquals("Voucher", voucher.getName());

        File thumbnail = file(".png", new byte[]{2});
        // Reuses the create request as an update. The listed channel id picks the existing
        // channel, and the changed name, thumbnail and status overwrite it.
        custom.setChannelId(voucher.getId());
        custom.setDisplayName("Gift card");
        custom.setThumbnail(thumbnail);
        custom.setStatus(Status.INACTIVE);
        PaymentChannel updated = client.updatePaymentChannel(custom).getData();
        assertEquals("Gift card", updated.getName());
        assertEquals(thumbnail.getName(), updated.getThumbnail());
        assertEquals(Status.INACTIVE, updated.getStatus());

        UpdatePaymentSettingRequest setting = new UpdatePaymentSettingRequest();
        setting.setMiniAppId(appId);
        setting.setCallbackUrl("https://shop.example/callback");
        setting.setStatus(Status.ACTIVE);
        assertEquals(0, client.updatePaymentSetting(setting).getError());
        PaymentSettingRequest get = new PaymentSettingRequest();
        get.setMiniAppId(appId);
        assertEquals("https://shop.example/callback", client.getPaymentSetting(get).getData().getPaymentSetting().getCallbackUrl());
    }

    @Test
    public void qrCodeShortLinks() throws Exception {
        long appId = createApp("Links", null);
        String shortUrl = client.createQRCodeShortUrl(new CreateQRCodeShortUrlRequest(appId, "https://shop.example/1")).getData().getShortUrl();
        assertTrue(shortUrl, shortUrl.startsWith(EndPoint.BASE_URL + "/s/"));
        client.createQRCodeShortUrl(new CreateQRCodeShortUrlRequest(appId, "https://shop.example/2"));
        // A blank URL is refused by the client, but this non-blank, non-URL value reaches the
        // server and fails there. It is not counted in the total below.
        assertNotEquals(0, client.createQRCodeShortUrl(new CreateQRCodeShortUrlRequest(appId, "shop")).getError());
        ListQRCodeShortLinkRequest list = new ListQRCodeShortLinkRequest();
        list.setMiniAppId(appId);
        // Offset 1 skips the first link. The total still reports both, and the first returned link
        // is the second URL.
        list.setOffset(1);
        ListQRCodeShortLinkResponse links = client.listQRCodeShortLink(list);
        assertEquals(2, links.getData().getTotal());
        assertEquals("https://shop.example/2", links.getData().getShortLinks().get(0).getOriginUrl());
    }

    @Test
    public void apiDomains() throws Exception {
        long appId = createApp("Domains", null);
        CreateApiDomainRequest create = new CreateApiDomainRequest();
        create.setMiniAppId(appId);
        create.setDomain("api.shop.example");
        CreateApiDomainResponse created = client.createApiDomain(create);
        assertEquals("ACTIVE", created.getData().getStatus());
        assertNotEquals(0, client.createApiDomain(create).getError()); // already added
        UpdateApiDomainRequest update = new UpdateApiDomainRequest();
        update.setMiniAppId(appId);
        update.setId(created.getData().getId());
        update.setStatus("INACTIVE");
        assertEquals(0, client.updateApiDomain(update).getError());
        ListApiDomainRequest list = new ListApiDomainRequest();
        list.setMiniAppId(appId);
        List<ApiDomain> domains = client.listAPIDomain(list).getData().getApiDomains();
        assertEquals(1, domains.size());
        // One domain only, so the refused duplicate added nothing, and the status change was kept.
        assertEquals("INACTIVE", domains.get(0).getStatus());
    }

    /**
     * The consent text is built from the id, so "consent 3" identifies permission 3.
     */
    private static AppPermission permission(int id) {
        AppPermission permission = new AppPermission();
        permission.setPermissionId(id);
        permission.setConsentText("consent " + id);
        return permission;
    }
}
