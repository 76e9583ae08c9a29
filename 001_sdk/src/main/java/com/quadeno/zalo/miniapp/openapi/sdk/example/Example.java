/*
 * Runs one full mini app flow against the server given on the command line, in a fixed order where
 * each step feeds the next: list categories, create an app in the first one, zip a one-page
 * archive and deploy it, list versions, then ask for publish review. The app id from the create
 * reply and the version id from the deploy reply arrive as strings and are parsed to longs for
 * later requests. EndPoint.BASE_URL is a shared static field, so assigning it affects every client
 * in the process. Any failure throws straight out of main.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.example;

import com.quadeno.zalo.miniapp.openapi.sdk.client.PartnerClient;
import com.quadeno.zalo.miniapp.openapi.sdk.common.EndPoint;
import com.quadeno.zalo.miniapp.openapi.sdk.models.CreateMiniAppRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.CreateMiniAppResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.DeployMiniAppRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.DeployMiniAppResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.ListCategoriesResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.ListVersionsRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.RequestPublishMiniAppRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Creates a mini app, deploys a small archive, lists the versions and requests publish, printing
 * each reply. Usage: Example baseUrl partnerApiKey partnerId, e.g. against stubs/openapi-server:
 * Example http://localhost:8099 my-key my-partner
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // Fewer than three arguments makes one of these array reads throw
        // ArrayIndexOutOfBoundsException before any request is sent.
        EndPoint.BASE_URL = args[0];
        PartnerClient client = new PartnerClient(args[1], args[2]);

        ListCategoriesResponse categories = client.listCategories();
        System.out.println(categories);

        CreateMiniAppRequest create = new CreateMiniAppRequest();
        // The current time in milliseconds makes the name differ on every run, so repeated runs do
        // not reuse one name.
        create.setAppName("Example " + System.currentTimeMillis());
        create.setAppDescription("Made by the SDK example");
        // Takes the first category blindly; an empty category list makes get(0) throw
        // IndexOutOfBoundsException.
        create.setAppCategory(categories.getCategories().get(0).getId());
        CreateMiniAppResponse app = client.createMiniApp(create);
        System.out.println(app);

        File archive = File.createTempFile("example", ".zip");
        // The temp archive is removed when the JVM exits, not right after the upload.
        archive.deleteOnExit();
        // try-with-resources closes the stream, which finishes the zip before the file is handed
        // to deploy; uploading while it is still open would send an unfinished archive.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<html><body>Hello</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        DeployMiniAppRequest deploy = new DeployMiniAppRequest();
        // The create reply's appId is a string while the request needs a long; a null or
        // non-numeric id, as on a failed create, makes parseLong throw NumberFormatException.
        deploy.setMiniAppId(Long.parseLong(app.getAppId()));
        deploy.setName("1.0.0");
        deploy.setDescription("First version");
        deploy.setFile(archive);
        DeployMiniAppResponse deployed = client.deployMiniApp(deploy);
        System.out.println(deployed);

        ListVersionsRequest versions = new ListVersionsRequest();
        versions.setMiniAppId(deploy.getMiniAppId());
        // Offset is left at its default 0, so this asks for the first ten versions.
        versions.setLimit(10);
        System.out.println(client.listVersionsMiniApp(versions));

        RequestPublishMiniAppRequest publish = new RequestPublishMiniAppRequest();
        publish.setMiniAppId(deploy.getMiniAppId());
        // The new version's id comes from the deploy reply and is parsed the same way, so a failed
        // deploy stops the run here.
        publish.setVersionId(Long.parseLong(deployed.getVersionId()));
        publish.setDescription("Please review");
        System.out.println(client.requestPublishMiniApp(publish));
    }
}
