/*
 * Holds the reply that lists which permits each sub category needs: the envelope plus one
 * PermitCategory per sub category.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

import java.util.List;

/**
 * The permits each sub category needs.
 */
public class ListPermitsResponse extends BaseResponse {
    /**
     * The outer and nested classes both name a field permits; they are unrelated classes, not
     * parent and child, so Gson reads both without conflict.
     */
    private List<PermitCategory> permits;

    /**
     * A sub category with the document types it needs.
     */
    public static class PermitCategory {
        /**
         * An int, the same type as the sub category ids in AppCategory.
         */
        private int subCategoryId;
        private String name;
        /**
         * Plain strings naming document types; null when the key is absent.
         */
        private List<String> permits;

        public int getSubCategoryId() {
            return subCategoryId;
        }

        public String getName() {
            return name;
        }

        public List<String> getPermits() {
            return permits;
        }

        @Override
        public String toString() {
            return "PermitCategory{" +
                    "subCategoryId=" + subCategoryId +
                    ", name='" + name + '\'' +
                    ", permits=" + permits +
                    '}';
        }
    }

    public List<PermitCategory> getPermits() {
        return permits;
    }

    public void setPermits(List<PermitCategory> permits) {
        this.permits = permits;
    }

    @Override
    public String toString() {
        // Nested entries print through PermitCategory.toString.
        return "ListPermitsResponse{" +
                "error=" + getError() +
                ", message=" + getMessage() +
                ", permits=" + permits +
                '}';
    }
}
