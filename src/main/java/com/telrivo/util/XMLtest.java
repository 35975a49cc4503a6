/*
 * Fetches a token over HTTPS through HttpClientUtil and reads data.token from the JSON reply. It
 * then builds and prints a JSON body of activity fields and prints a URL-encoded link. Any
 * exception is swallowed without output.
 */
package com.telrivo.util;

import java.io.IOException;
import java.net.URLEncoder;

import net.sf.json.JSONObject;

public class XMLtest {

    public void LoadXml() throws IOException, Exception {
    }

    public static void main(String[] args) {
        try {
            String tokenUrl = "https://openapi.example/api/tcc-open-platform/open-api/getToken?appId=YOUR_APP_ID&secret=YOUR_SECRET";


            String tokenJson = HttpClientUtil.getHttpContentSSL(tokenUrl);
            System.out.println("returnJson:" + tokenJson);
            JSONObject tokenJsonObject = JSONObject.fromObject(tokenJson);
            tokenJsonObject = tokenJsonObject.getJSONObject("data");
            String token = "";
            if (tokenJsonObject != null) {
                token = tokenJsonObject.getString("token");
            }
            JSONObject goldJson = new JSONObject();

            goldJson.put("sellerOrgId", "780465940512485376");// 租户id
            goldJson.put("libOrgId", "780465940512485376");// 分馆Id
            goldJson.put("amount", 10);// 活动消耗金币数
            goldJson.put("rdid", "0000000000001");// 读者证号
            goldJson.put("endDate", "2024-06-01");// 结束日期
            goldJson.put("endQuantum", "00:00:00");// 时间段
            goldJson.put("mun", 1);
            System.out.println(" 分馆 goldJson：" + goldJson.toString());
            String url = "http://library.example:8092/action/mb/weixin.do?cmd=viewAction&id=3906";

            // URLEncoder encodes the whole URL as one form value: ':' becomes %3A, '/' %2F, '?'
            // %3F, '=' %3D and '&' %26, so it can be passed inside another query string.
            System.out.println("url:" + URLEncoder.encode(url, "UTF-8"));
        } catch (Exception e) {

        }
    }
}
