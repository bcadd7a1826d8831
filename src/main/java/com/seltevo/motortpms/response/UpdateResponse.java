/*
 * Gson target for the update check: a code and one data object holding a version string and a
 * download url.
 */
package com.seltevo.motortpms.response;

public class UpdateResponse {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String version;
        private String url;

        public String getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }
    }
}
