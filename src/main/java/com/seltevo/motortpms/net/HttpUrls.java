/*
 * Holds the server endpoint addresses for the splash image and the app update check.
 */
package com.seltevo.motortpms.net;

public class HttpUrls {

    public static final String URL_SPLASH_IMAGE = "https://api.example/api/public/index/banner/getappstart";//闪屏图

    public static final String URL_APP_UPDATE = "https://api.example/api/public/fastpms/config/update";//APP更新

}
