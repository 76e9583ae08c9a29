/*
 * Wraps a Data object that holds a list of QRCodeShortLinkInfo entries and a total. toString
 * includes the Data part only when it is non-null and the error is not negative.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.models;

import java.util.List;

public class ListQRCodeShortLinkResponse extends BaseResponse {

    /**
     * It has no access modifier, so code in the same package can read and write it directly as
     * well as through the accessors.
     */
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private List<QRCodeShortLinkInfo> shortLinks;
        /**
         * Set separately from the list, so it need not match the list's size.
         */
        private int total;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<QRCodeShortLinkInfo> getShortLinks() {
            return shortLinks;
        }

        public void setShortLinks(List<QRCodeShortLinkInfo> shortLinks) {
            this.shortLinks = shortLinks;
        }

        @Override
        public String toString() {
            return "{" +
                    "shortLinks=" + shortLinks +
                    ", total=" + total +
                    '}';
        }
    }

    @Override
    public String toString() {
        // For example, error 0 with null data, or error -2 with data, prints only error and
        // message.
        if (data != null && getError() >= 0) {
            return "ListQRCodeShortLinkResponse{" +
                    "error=" + getError() +
                    ", message=" + getMessage() +
                    ", data=" + data.toString() +
                    '}';
        } else {
            return "ListQRCodeShortLinkResponse{" +
                    "error=" + getError() +
                    ", message=" + getMessage() +
                    '}';
        }
    }
}
