/*
 * Holds one category as read from the server, with its nested sub categories; there are only
 * getters, so values come from deserialization.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

import java.util.List;

/**
 * A category, with the sub categories whose ids go in subCateIds.
 */
public class AppCategory {
    private String id;
    private String name;
    /**
     * Null when the reply carries no sub category list, so callers should check before iterating.
     */
    private List<SubCategory> subCategories;

    /**
     * Sub category ids are ints while the parent category id is a string.
     */
    public static class SubCategory {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "SubCategory{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<SubCategory> getSubCategories() {
        return subCategories;
    }

    @Override
    public String toString() {
        return "AppCategory{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", subCategories=" + subCategories +
                '}';
    }
}
