/*
 * Posts one fixed activity-sync payload as JSON to a remote endpoint and prints the reply. main
 * builds an activity object (one reader, two date arrangements) in requestBody, but the body it
 * sends is the literal jsonInfo string. It hands that string to ZThttpClient.connectToWebNoToken
 * with the POST method and prints the response, or the exception if anything fails.
 */
package com.telrivo.util;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class Zttb {
	
	/**
	 * Needs no arguments; every value is hard-coded.
	 */
	public static void main (String[] args){
		//开放式活动同步接口
		try {
			// Top-level fields hold the credentials, contact, title, cover image, description and
			// venue; the two lists are attached under readerDataList and dateArrangeList.
			JSONObject requestBody = new JSONObject();
			requestBody.put("orgId", "YOUR_ORG_ID");
			requestBody.put("apiPassword", "YOUR_API_PASSWORD");
			requestBody.put("principalName","");
			requestBody.put("principalPhone", "");		
			requestBody.put("title", "少儿活动测试报名");
			requestBody.put("coverImg", "http://images.example/action/presentpic/20210712102426_10688.jpg");
			requestBody.put("describe", "活动介绍");
			requestBody.put("siteName", "示例公司总部");
			requestBody.put("siteAddress", "示例市示例区示例路1号");
			JSONArray readerDataList = new JSONArray();
			    // Each reader entry carries name, mobile, ID number and a registration timestamp
			    // in "yyyy-MM-dd HH:mm:ss" form.
			    JSONObject readerData = new JSONObject();
			    readerData.put("name", "李工");
			    readerData.put("mobile", "13800000001");
			    readerData.put("idNumber", "110101199001010011");
			    readerData.put("registerTime", "2023-03-24 12:10:00");
			readerDataList.add(readerData);
			requestBody.put("readerDataList", readerDataList);
			JSONArray dateArrangeList = new JSONArray();
			    // Each arrangement pairs an activity window with a registration window; here
			    // registration ends at 12:00, before the activity starts at 12:30, and quotaNum is
			    // kept as the string "20", not a number.
			    JSONObject datearrange = new JSONObject();
			    datearrange.put("arrangeId", "1000003");
			    datearrange.put("activityStartTime", "2023-03-24 12:30:00");
			    datearrange.put("activityEndTime", "2023-03-24 14:30:00");
			    datearrange.put("advanceRegisterTime", "2023-03-23 11:30:00");
			    datearrange.put("advanceRegisterEndTime", "2023-03-24 12:00:00");
			    datearrange.put("quotaNum", "20");
			    datearrange.put("placeName", "2楼会议室");
			dateArrangeList.add(datearrange);
			   JSONObject datearrange2 = new JSONObject();
			    datearrange2.put("arrangeId", "1000004");
			    datearrange2.put("activityStartTime", "2023-03-25 12:30:00");
			    datearrange2.put("activityEndTime", "2023-03-25 14:30:00");
			    datearrange2.put("advanceRegisterTime", "2023-03-23 11:30:00");
			    datearrange2.put("advanceRegisterEndTime", "2023-03-25 12:00:00");
			    datearrange2.put("quotaNum", "10");
			    datearrange2.put("placeName", "2楼会议室3");
			dateArrangeList.add(datearrange2);
			requestBody.put("dateArrangeList", dateArrangeList);
			
			//填入登录的账号和密码 和活动参数具体如下
			String jsonInfo ="{\"orgId\":\"YOUR_ORG_ID\",\"apiPassword\":\"YOUR_API_PASSWORD\",\"principalName\":\"\",\"principalPhone\":\"\",\"title\":\"东胜，因热爱读书而受人尊重”2018年世界读书日系列活动“东图书韵”读书分享会\",\"coverImg\":\"culture_hdy110/20230427/69a95fb8-6e60-439e-988a-38629a4c0bd6.jpg\",\"describe\":\"\",\"siteName\":\"空\",\"siteAddress\":\"空\",\"readerDataList\":[{\"name\":\"王示例\",\"mobile\":\"13800000002\",\"idNumber\":\"110101199001010022\",\"arrangeId\":\"100431\",\"registerTime\":\"2018-04-16 20:41:15\"}],\"dateArrangeList\":[{\"arrangeId\":\"100431\",\"activityStartTime\":\"2018-04-22 09:40:00\",\"activityEndTime\":\"2018-04-22 11:10:00\",\"advanceRegisterTime\":\"2018-04-22 08:40:00\",\"advanceRegisterEndTime\":\"2018-04-22 09:10:00\",\"quotaNum\":\"60\",\"placeName\":\"空\"}]}";
			// The reader in jsonInfo names arrangeId "100431", the same ID as its only
			// dateArrangeList entry.
			String url="https://api.example/api/tcc-nrap-service/client-api/mb/activity/openActivitySync";

			// The request body sent is jsonInfo, not requestBody.
			String returnJson = ZThttpClient.connectToWebNoToken(url, "POST", jsonInfo);
			System.out.println("returnJson:"+returnJson);
		} catch (Exception e) {
			// Any exception is caught here and printed, so main still returns normally.
			System.out.println("Exception:"+e);
		}
	}

}
