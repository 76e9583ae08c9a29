/*
 * Holds the reply to a name check: the envelope plus a valid flag.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models.apps.response;

import com.quadeno.zalo.miniapp.openapi.sdk.models.BaseResponse;

/**
 * valid is set by the client from the error code.
 */
public class ValidateNameResponse extends BaseResponse {
    /**
     * A boolean that defaults to false, so it reads false until setValid runs, even when err is 0.
     */
    private boolean valid;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    public String toString() {
        return "ValidateNameResponse{" +
                "error=" + getError() +
                ", message=" + getMessage() +
                ", valid=" + valid +
                '}';
    }
}
