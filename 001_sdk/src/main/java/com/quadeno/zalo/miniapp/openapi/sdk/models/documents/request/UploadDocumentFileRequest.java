/*
 * Pairs a mini app id with a local file to upload for that app, with no check that the file exists
 * or is readable.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.documents.request;

import java.io.File;

public class UploadDocumentFileRequest {
    private long miniAppId;
    private File file;

    public long getMiniAppId() {
        return miniAppId;
    }

    public void setMiniAppId(long miniAppId) {
        this.miniAppId = miniAppId;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Prints only the file's name, not its path, so the output does not show which directory the
     * file came from; a missing file prints the literal null.
     */
    @Override
    public String toString() {
        return "UploadDocumentFileRequest{" +
                "miniAppId=" + miniAppId +
                ", file=" + (file != null ? file.getName() : "null") +
                '}';
    }
}
