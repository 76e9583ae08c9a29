/*
 * Runs the document and business profile flows against the server from ServerTestBase, in an order
 * each step depends on. It writes and reads back the business profile. verifyOA succeeds only
 * after validateOA links the OA. A file is uploaded and then submitted by its fileId, owner
 * documents are submitted, and getDocuments reads it all back.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.client;

import com.quadeno.zalo.miniapp.openapi.sdk.models.apps.AppInfoExternal;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apps.request.AppInfoRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apps.request.BusinessProfileRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apps.request.UpdateBusinessProfileRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apps.request.ValidateOARequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.apps.response.BusinessProfileResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.documents.DocumentFile;
import com.quadeno.zalo.miniapp.openapi.sdk.models.documents.DocumentInfo;
import com.quadeno.zalo.miniapp.openapi.sdk.models.documents.request.DocumentsRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.documents.request.SubmitBusinessDocumentsRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.documents.request.SubmitOwnerDocumentsRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.documents.request.UploadDocumentFileRequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.documents.request.VerifyOARequest;
import com.quadeno.zalo.miniapp.openapi.sdk.models.documents.response.DocumentsResponse;
import com.quadeno.zalo.miniapp.openapi.sdk.models.documents.response.UploadDocumentFileResponse;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class DocumentsTest extends ServerTestBase {

    @Test
    public void businessProfileAndOfficialAccount() throws Exception {
        long appId = createApp("Profile", null);
        UpdateBusinessProfileRequest update = new UpdateBusinessProfileRequest();
        update.setMiniAppId(appId);
        update.setTypeOfBusiness("enterprise");
        // KYB data is an opaque JSON string and comes back exactly as sent.
        update.setKybData("{\"taxCode\":\"0101\"}");
        assertEquals(0, client.updateBusinessProfile(update).getError());
        BusinessProfileRequest get = new BusinessProfileRequest();
        get.setMiniAppId(appId);
        BusinessProfileResponse profile = client.getBusinessProfile(get);
        assertEquals("enterprise", profile.getData().getTypeOfBusiness());
        assertEquals("{\"taxCode\":\"0101\"}", profile.getData().getKybData());

        VerifyOARequest verify = new VerifyOARequest();
        verify.setMiniAppId(appId);
        verify.setOaId(77);
        assertNotEquals(0, client.verifyOA(verify).getError()); // not validated yet
        ValidateOARequest validate = new ValidateOARequest();
        validate.setMiniAppId(appId);
        validate.setOaId(77);
        validate.setUserId("u1");
        // Validation returns the linked OA id. After it, the same verify request succeeds and the
        // app reads as VERIFIED.
        assertEquals(77, client.validateOA(validate).getData().getOaId());
        assertEquals(0, client.verifyOA(verify).getError());
        AppInfoRequest info = new AppInfoRequest();
        info.setMiniAppId(appId);
        AppInfoExternal app = client.getAppInfo(info).getData();
        assertEquals("VERIFIED", app.getVerifyStatus());
        assertEquals("u1", app.getOaInfo().getUserId());
        // Only the app id changes, so the same OA and user are tried on a second app.
        validate.setMiniAppId(createApp("Profile 2", null));
        assertNotEquals(0, client.validateOA(validate).getError()); // linked to the first app
    }

    @Test
    public void documents() throws Exception {
        long appId = createApp("Documents", null);
        UploadDocumentFileRequest upload = new UploadDocumentFileRequest();
        upload.setMiniAppId(appId);
        upload.setFile(file(".pdf", new byte[]{1}));
        UploadDocumentFileResponse uploaded = client.uploadDocumentFile(upload);
        SubmitBusinessDocumentsRequest.BusinessDocument document = new SubmitBusinessDocumentsRequest.BusinessDocument();
        document.setFileId(uploaded.getData().getFileId());
        document.setFileName(uploaded.getData().getFileName());
        // documentTypeId and type stay null; the type is given only as a string.
        document.setDocumentType("BUSINESS_LICENSE");
        document.setSubCategoryId(201);
        SubmitBusinessDocumentsRequest business = new SubmitBusinessDocumentsRequest();
        business.setMiniAppId(appId);
        business.setBusinessDocuments(Collections.singletonList(document));
        assertEquals(0, client.submitBusinessDocuments(business).getError());
        // singletonList holds this same object, so the change reaches the request without
        // rebuilding it.
        document.setFileId("404");
        assertNotEquals(0, client.submitBusinessDocuments(business).getError()); // never uploaded

        DocumentInfo online = new DocumentInfo();
        online.setName("Licence");
        online.setUrl("https://shop.example/licence.pdf");
        online.setDocumentType("OTHER");
        SubmitOwnerDocumentsRequest owner = new SubmitOwnerDocumentsRequest();
        owner.setMiniAppId(appId);
        // Owner files carry bytes inline, while DocumentInfo entries only point to a URL.
        owner.setOwnerDocumentFiles(Collections.singletonList(ownerFile("id.png", "ID_CARD_FRONT")));
        owner.setDocumentFiles(Collections.singletonList(online));
        assertEquals(0, client.submitOwnerDocuments(owner).getError());

        DocumentsRequest get = new DocumentsRequest();
        get.setMiniAppId(appId);
        DocumentsResponse.Data documents = client.getDocuments(get).getData();
        assertEquals("PENDING", documents.getBusinessStatus());
        // The upload reply's fileName is the name getDocuments shows for the submitted file.
        assertEquals(uploaded.getData().getFileName(), documents.getBusinessRequests().get(0).getDocumentFiles().get(0).getName());
        // The URL entry comes first and the uploaded file second, though setOwnerDocumentFiles was
        // called first.
        List<DocumentsResponse.Document.DocumentFile> files = documents.getOwnerRequests().get(0).getDocumentFiles();
        assertEquals("https://shop.example/licence.pdf", files.get(0).getUrl());
        assertEquals("ID_CARD_FRONT", files.get(1).getDocumentType());
    }

    @Test
    public void ownerFilesKeepTheirMetaInOrder() throws Exception {
        SubmitOwnerDocumentsRequest owner = new SubmitOwnerDocumentsRequest();
        owner.setMiniAppId(createApp("Owner", null));
        owner.setOwnerDocumentFiles(Arrays.asList(ownerFile("front.png", "ID_CARD_FRONT"), ownerFile("back.png", "ID_CARD_BACK")));
        // The submit reply returns the stored files itself, so order and document types are
        // checked without getDocuments.
        List<DocumentsResponse.Document.DocumentFile> files =
                client.submitOwnerDocuments(owner).getData().getOwnerDocumentResults().getDocumentFiles();
        assertEquals("front.png", files.get(0).getName());
        assertEquals("ID_CARD_FRONT", files.get(0).getDocumentType());
        assertEquals("back.png", files.get(1).getName());
        assertEquals("ID_CARD_BACK", files.get(1).getDocumentType());
    }

    private static DocumentFile ownerFile(String name, String documentType) {
        DocumentFile file = new DocumentFile();
        file.setName(name);
        // The name's bytes serve as content, so each file is small and distinct.
        file.setFile(name.getBytes());
        file.setDocumentType(documentType);
        return file;
    }
}
