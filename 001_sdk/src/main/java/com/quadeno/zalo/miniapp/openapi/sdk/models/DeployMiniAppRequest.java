/*
 * Carries what a version upload needs, the target app, the version's name and note, and the
 * archive file; it only stores values.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

import java.io.File;

/**
 * Uploads the archive in file as a new version named name.
 */
public class DeployMiniAppRequest {
    /**
     * A long, so an app id received as a string must be parsed before it is set here.
     */
    private long miniAppId;
    private String name;
    private String description;
    /**
     * A path to a file on disk; Example fills it with a temp zip holding one index.html.
     */
    private File file;

    public long getMiniAppId() {
        return miniAppId;
    }

    public void setMiniAppId(long miniAppId) {
        this.miniAppId = miniAppId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
