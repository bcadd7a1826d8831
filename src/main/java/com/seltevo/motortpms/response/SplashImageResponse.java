/*
 * Gson target for the splash image answer: a code and a list of entries, each with an image
 * location in imgsrc.
 */
package com.seltevo.motortpms.response;

import java.util.List;

public class SplashImageResponse {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String imgsrc;

        public String getImgsrc() {
            return imgsrc;
        }
    }
}
