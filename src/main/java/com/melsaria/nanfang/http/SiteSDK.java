package com.melsaria.nanfang.http;

import java.net.URLEncoder;

import org.json.JSONObject;

public class SiteSDK {
    protected SSHttpClient http = new SSHttpClient();

    public SiteSDK() {

    }

    /**
     * Returns the server's JSON reply, or null when encoding, the request or parsing throws; the
     * error is only logged.
     */
    public JSONObject postComment(String content) {
        JSONObject res = null;

        try {
            res = http.post(
                "http://www.feedback-host.example/API/Android/FeedBack/",
                new PostParameter[] {
                    new PostParameter("Content", URLEncoder.encode(content, "GB2312")),
                    new PostParameter("from", "Android")
                }).asJSONObject();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }
}
