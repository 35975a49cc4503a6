/*
 * Sends a text message. It builds one MtSmsReqInfoDetail, turns the list into a JSON array with
 * JsonUtil, and posts appId, sign and smsData as form fields through Hutool's HttpRequest, then
 * prints the raw reply.
 */
package com.telrivo.dl;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleSendsms {

	public static void main(String[] args) {
		//短信发送请求地址
		String msgApi="http://sdk.gzdlinfo.cn/dlcpInterface/simpleSendSms";
		//用户的appId
		String appId="YOUR_APP_ID";
		//用户密码
		String pwd="YOUR_PASSWORD";
		DLMD5 md5 = new DLMD5();
     

		// Unlike GetBalance and Mo, which call Utils.getSign, this sign comes from
		// DLMD5.calcMD5toBCD applied to the password.
		String sign  =md5.calcMD5toBCD(pwd);
		
		List<MtSmsReqInfoDetail> mtSmsReqInfoDetailList = new ArrayList<MtSmsReqInfoDetail>();
		// The loop runs only for i=0, so smsData becomes a one-element JSON array.
		for(int i =0;i<1;i++){
			MtSmsReqInfoDetail mtSmsReqInfoDetail = new MtSmsReqInfoDetail();
			//---------模拟参数--------------------
			//下发短信
			String mobile="13900000000";
			mtSmsReqInfoDetail.setMobile(mobile);
			//用户自定义短信标识
			mtSmsReqInfoDetail.setCustomSmsId(String.valueOf(System.currentTimeMillis()));
			//短信内容
			String content="【示例机构】注册验证码：785421，5分钟内有效，请勿泄露。";
			mtSmsReqInfoDetail.setSmscontent(content);
			mtSmsReqInfoDetailList.add(mtSmsReqInfoDetail);
		}
		
		String smsData= JsonUtil.getJsonArray(mtSmsReqInfoDetailList);
	
		// info is built only for printing; the request itself is sent from paramMap below, so
		// encoding the form is left to HttpRequest.form.
		StringBuffer buff = new StringBuffer();
		buff.append("appId=").append(appId).
		     append("&").append("sign=").append(sign).
		     append("&").append("smsData=").append(smsData);
		     
		String info = buff.toString();
		System.out.println("info:"+info);

   		Map<String,Object> paramMap  = new HashMap();
   		paramMap.put("appId",appId);
   		paramMap.put("sign",sign);
   		paramMap.put("smsData", smsData);
   		// form() sends the map as form fields, and timeout(20000) is in milliseconds, so the call
   		// waits up to 20 seconds; execute() returns the response, and its status is not checked
   		// here.
   		HttpResponse httpResponse = HttpRequest.post(msgApi)
   				.form(paramMap)
   				.timeout(20000)
   				.execute();		
   		
   		// body() reads the reply as a string, which is printed but never parsed.
   		String result = httpResponse.body();
       
		System.out.println("result:"+result);
       
       
	}

}
