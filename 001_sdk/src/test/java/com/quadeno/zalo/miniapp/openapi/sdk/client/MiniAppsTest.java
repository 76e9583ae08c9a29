/*
 * Exercises the partner client end to end against the local stub server that ServerTestBase
 * starts. It covers category listing, app creation and lookup, category updates and name checks,
 * then deploys, version paging and the publish flow, and finally requests the server must refuse.
 * All tests share one server for the class. Distinct app names and the zaloAppId filter keep their
 * assertions apart.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.client;

import com.quadeno.zalo.miniapp.openapi.sdk.enums.BusinessType;
import com.quadeno.zalo.miniapp.openapi.sdk.models.CancelRequestPublishMiniAppRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.CreateMiniAppRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.DeployMiniAppRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.DeployMiniAppResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.ListCategoriesResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.ListMiniAppsRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.ListMiniAppsResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.ListVersionsRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.ListVersionsResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.PublishMiniAppRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.RequestPublishMiniAppRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apps.AppInfoExternal;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apps.request.AppInfoRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apps.request.UpdateAppCategoryRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apps.request.ValidateNameRequest;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MiniAppsTest extends ServerTestBase {

    @Test
    public void miniApps() throws Exception {
        // The stub serves three categories in all. Filtering by INDIVIDUAL leaves only food, and
        // filtering by the string household leaves two.
        assertEquals(3, client.listCategories().getTotal());
        ListCategoriesResponse individual = client.listCategories(BusinessType.INDIVIDUAL);
        assertEquals(1, individual.getTotal());
        assertEquals("food", individual.getCategories().get(0).getId());
        assertEquals(2, client.listCategories("household").getTotal());

        long appId = createApp("Noodles", "555", 201, 202);
        createApp("Rice", null);
        // Rice has no Zalo app id, so filtering on 555 must leave only Noodles, whose sub
        // categories come back in the order given.
        ListMiniAppsRequest list = new ListMiniAppsRequest();
        list.setZaloAppId("555");
        ListMiniAppsResponse apps = client.listMiniApps(list);
        assertEquals(1, apps.getTotal());
        assertEquals(Arrays.asList(201, 202), apps.getApps().get(0).getSubCateIds());

        UpdateAppCategoryRequest category = new UpdateAppCategoryRequest();
        category.setMiniAppId(appId);
        category.setCategory("shopping");
        category.setSubCateIds(Arrays.asList(101));
        // Error 0 means success, and the app info read back below shows that both the category and
        // the sub categories were replaced.
        assertEquals(0, client.updateAppCategory(category).getError());
        AppInfoRequest info = new AppInfoRequest();
        info.setMiniAppId(appId);
        AppInfoExternal app = client.getAppInfo(info).getData();
        assertEquals("Noodles", app.getAppName());
        assertEquals("shopping", app.getAppCategory());
        assertEquals(Arrays.asList(101), app.getSubCateIds());

        ValidateNameRequest name = new ValidateNameRequest();
        name.setName("noodles");
        // The test expects the name check to ignore case: noodles clashes with the existing
        // Noodles, while Soup is free.
        assertFalse(client.validateName(name).isValid());
        name.setName("Soup");
        assertTrue(client.validateName(name).isValid());
    }

    @Test
    public void versions() throws Exception {
        long appId = createApp("Versions", null);
        // The server must report the index.html it found as the entrypoint, whether it sits under
        // dist or at the archive root.
        long first = deploy(appId, zip("dist/index.html"), "dist/index.html");
        long second = deploy(appId, zip("index.html"), "index.html");
        ListVersionsRequest list = new ListVersionsRequest();
        list.setMiniAppId(appId);
        // The test expects versions in deploy order, with the offset skipping that many: offset 1
        // starts the page at the second version, while total still counts both.
        list.setOffset(1);
        ListVersionsResponse versions = client.listVersionsMiniApp(list);
        assertEquals(2, versions.getTotal());
        assertEquals(second, versions.getVersions().get(0).getVersionId());

        RequestPublishMiniAppRequest request = new RequestPublishMiniAppRequest();
        request.setMiniAppId(appId);
        request.setVersionId(first);
        // The pending request made here is what the repeated call below collides with and what the
        // cancel then removes.
        assertEquals(0, client.requestPublishMiniApp(request).getError());
        assertNotEquals(0, client.requestPublishMiniApp(request).getError()); // one request at a time
        CancelRequestPublishMiniAppRequest cancel = new CancelRequestPublishMiniAppRequest();
        cancel.setMiniAppId(appId);
        assertEquals(0, client.cancelRequestPublishMiniApp(cancel).getError());
        // The request is already withdrawn, so nothing is left to cancel and the second cancel
        // fails.
        assertNotEquals(0, client.cancelRequestPublishMiniApp(cancel).getError());
        PublishMiniAppRequest publish = new PublishMiniAppRequest();
        publish.setMiniAppId(appId);
        publish.setVersionId(second);
        // Publishing directly needs no pending request.
        assertEquals(0, client.publishMiniApp(publish).getError());

        list.setOffset(0);
        versions = client.listVersionsMiniApp(list);
        // From offset 0, the first version stays in development and the second is the published
        // one.
        assertEquals("DEVELOPMENT", versions.getVersions().get(0).getStatus());
        assertEquals("PUBLISHED", versions.getVersions().get(1).getStatus());
    }

    @Test
    public void badAppsAndArchivesAreRefused() throws Exception {
        CreateMiniAppRequest create = new CreateMiniAppRequest();
        create.setAppName("Bad");
        create.setAppCategory("food");
        create.setSubCateIds(Arrays.asList(101)); // a shopping sub category
        // The sub category doesn't belong to food, so creation is refused without an app id.
        assertNull(client.createMiniApp(create).getAppId());
        long appId = createApp("Taken", null);
        // TAKEN differs from the existing Taken only in case; clearing the sub categories leaves
        // the name as the only conflict.
        create.setAppName("TAKEN");
        create.setSubCateIds(null);
        assertNotEquals(0, client.createMiniApp(create).getError());

        DeployMiniAppRequest deploy = new DeployMiniAppRequest();
        deploy.setMiniAppId(appId);
        // An archive holding only readme.txt has no index.html to use as entrypoint, so the deploy
        // fails and returns no version id.
        deploy.setFile(file(".zip", zip("readme.txt")));
        DeployMiniAppResponse response = client.deployMiniApp(deploy);
        assertNotEquals(0, response.getError());
        assertNull(response.getVersionId());
    }

    /**
     * Deploys one archive named v, checks the entrypoint the server found and returns the new
     * version id parsed from its string form.
     */
    private static long deploy(long appId, byte[] zip, String entrypoint) throws Exception {
        DeployMiniAppRequest request = new DeployMiniAppRequest();
        request.setMiniAppId(appId);
        request.setName("v");
        request.setFile(file(".zip", zip));
        DeployMiniAppResponse response = client.deployMiniApp(request);
        assertEquals(entrypoint, response.getEntrypoint());
        return Long.parseLong(response.getVersionId());
    }

    /**
     * Builds an in-memory zip with one single-byte entry. The stream is closed before toByteArray
     * so the zip's central directory gets written; without it the archive could not be read.
     */
    private static byte[] zip(String entry) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(1);
        }
        return out.toByteArray();
    }
}
