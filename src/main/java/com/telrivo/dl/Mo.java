/*
 * Reads replies sent back to the account. mo() maps a JSON reply into MoSmsRespones with its mos
 * array typed as MoSmsResponesDetail. main posts appId, sign and number, then walks the raw mos
 * array to print each sender number and content.
 */
package com.telrivo.dl;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class Mo {
	public MoSmsRespones mo(String json) {
		MoSmsRespones moSmsRespones = null;

		// Null or empty input returns null rather than an empty object, so callers must check for
		// null.
		if (json == null || json.isEmpty())
			return moSmsRespones;
		// 多个对象映射成集合，用到了匿名内部类
		Map<String, Class> map = new HashMap<String, Class>() {
			{
				// The key names the mos property, so JsonUtil.Json2ObjMap is told which class to
				// build for each element of that array.
				put("mos",MoSmsResponesDetail.class);
			}
		};
		moSmsRespones = JsonUtil.Json2ObjMap(json, MoSmsRespones.class, map);
		return moSmsRespones;
	}

	public static void main(String args[]) {
		// 上行地址
		String msgApi = "http://sdk.gzdlinfo.cn/dlcpInterface/getMo";
		// 用户的appId
		String appId = "";
		// 用户密码
		String pwd = "";
		// 最大可查数量
		String number = "300";
		// 计算sign
		String sign = Utils.getSign(pwd);
		StringBuffer buff = new StringBuffer();
		buff.append("appId=").append(appId).append("&").append("sign=")
				.append(sign).append("&").append("number=").append(number);
		String info = buff.toString();
		System.out.println("info:" + info);
		String respones = Utils.writeToStream(msgApi, info);
		System.out.println("respones:" + respones);
		JSONObject jsonObj = JSONObject.fromObject(respones);

		// getJSONArray throws if the reply has no mos key, so an error reply stops main here.
		JSONArray personList = jsonObj.getJSONArray("mos");
		for (int i = 0; i < personList.size(); i++) {
			JSONObject jsonItem = personList.getJSONObject(i);
			String mobile = jsonItem.getString("mobile");
			String content = jsonItem.getString("content");
			if (mobile == null)
				mobile = "";
			if (content == null)
				content = "";
			// A leading country code is dropped; for example, 8613812345678 becomes 13812345678.
			if (mobile.startsWith("86")) {
				mobile = mobile.substring(2);
			}
			// 手机号
			System.out.println("mobile:" + mobile);
			// 回复短信内容
			System.out.println("content:" + content);
		}
		System.out.println("result:" + respones);
	}

}
