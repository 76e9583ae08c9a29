/*
 * Adds a total count and a list of AppCategory entries to the inherited error and message.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

import java.util.List;

public class ListCategoriesResponse extends BaseResponse {
    /**
     * Set separately from the list, so it need not equal categories.size().
     */
    private int total;
    private List<AppCategory> categories;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<AppCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<AppCategory> categories) {
        this.categories = categories;
    }

    @Override
    public String toString() {
        // The list is shown only when it is non-null and the error is not negative. For example,
        // error -1 with a list, or error 0 with a null list, prints only error and message.
        if (categories != null && getError() >= 0) {
            return "ListCategoriesResponse{" +
                    "error=" + getError() +
                    ", message=" + getMessage() +
                    ", total=" + total +
                    ", categories=" + categories.toString() +
                    '}';
        } else {
            return "ListCategoriesResponse{" +
                    "error=" + getError() +
                    ", message=" + getMessage() +
                    '}';
        }
    }
}
