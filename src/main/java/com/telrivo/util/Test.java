/*
 * Sends one SMS request from main to a remote HTTP interface. A single MtSmsReqInfoDetail is
 * serialised with JsonUtil, encrypted with EncryptTools under the secret key and hex-encoded. It
 * is then posted as a form with the app id and a sign computed by Utils.getSign from the same key,
 * and the raw response body is printed. Errors in either block are only printed.
 */
package com.telrivo.util;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

import com.telrivo.dl.EncryptTools;
import com.telrivo.dl.JsonUtil;
import com.telrivo.dl.MtSmsReqInfoDetail;
import com.telrivo.dl.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

public class Test {

    public static void main(String arg[]) {

        String timeStr = "1978-10-09 12:10:10";


        try {

            System.out.println("抱歉，当前用户尚未绑定读者证!");

        } catch (Exception e) {
            System.out.println("Exception:" + e);
        }
        try {



            List<String> list = new ArrayList();
            list.add("13800000000");

            List<MtSmsReqInfoDetail> mtSmsReqInfoDetailList = new ArrayList<MtSmsReqInfoDetail>();
            MtSmsReqInfoDetail mtSmsReqInfoDetail = new MtSmsReqInfoDetail();
            mtSmsReqInfoDetail.setMobile("13800000000");
            // The current time in milliseconds serves as the custom id, so two requests built in
            // the same millisecond would share it.
            mtSmsReqInfoDetail.setCustomSmsId(String.valueOf(System.currentTimeMillis()));

            mtSmsReqInfoDetail.setSmscontent("这是图书馆短信通知消息！");

            mtSmsReqInfoDetail.setSchtime("");
            mtSmsReqInfoDetail.setExtendedCode("");


            mtSmsReqInfoDetailList.add(mtSmsReqInfoDetail);

            JSONArray.fromObject(mtSmsReqInfoDetailList);
            String secrectKey = "YOUR_SECRET_KEY";
            byte[] b = new byte[0];
            b = EncryptTools.encrypt(JsonUtil.getJsonArray(mtSmsReqInfoDetailList), secrectKey);
            // The encrypted bytes are turned into hex text so they can travel as an ordinary form
            // field.
            String smsData = EncryptTools.parseByte2HexStr(b);
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("appId", "YOUR_APP_ID");
            paramMap.put("sign", Utils.getSign(secrectKey));
            paramMap.put("smsData", smsData);
            // Hutool's timeout is in milliseconds, so the request gives up after 20 seconds.
            HttpResponse httpResponse = HttpRequest.post("http://sdk.gzdlinfo.cn/dlcpInterface/sendSms")
                    .form(paramMap).timeout(20000).execute();
            String bodyStr = httpResponse.body();
            System.out.println("bodyStr:" + bodyStr);


        } catch (Exception e) {
            System.out.println("Exception:" + e);
        }
    }

}
