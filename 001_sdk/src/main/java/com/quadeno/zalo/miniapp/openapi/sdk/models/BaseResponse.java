/*
 * Base envelope that every reply class extends, holding the error code and message that Gson maps
 * from the short JSON keys.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope every reply carries: err is 0 on success, msg says what happened.
 */
public class BaseResponse {
    /**
     * When the reply lacks err, the int keeps its default 0 and so reads as success.
     */
    @SerializedName("err")
    private int error;
    @SerializedName("msg")
    private String message;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // getClass().getSimpleName() makes a subclass without its own toString print its own name
        // rather than BaseResponse.
        return getClass().getSimpleName() + "{" +
                "error=" + error +
                ", message=" + message +
                '}';
    }
}
