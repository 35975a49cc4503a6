/*
 * Reads a JSON config of branch libraries, then for each branch loads every temporary reader
 * record from the database and posts them one by one to a remote open API's user sync endpoint.
 * The config gives the API base URL and, per branch, the libcode, appid, secret and orgid that
 * become PLibcodeBean entries. Each branch first gets a token from getToken, which is refetched
 * during the reader loop once enough time has passed since initTime. Every reader ends as a
 * success or an error on its branch bean, and failed readers keep a remark and the JSON tried.
 */
package com.telrivo.util;

import com.telrivo.db.DAOFactory;
import com.telrivo.db.PLibcodeBean;
import com.telrivo.db.ReaderBean;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ZTTmpReaderUtil {
	private ZTTmpReaderUtil() {
	}

	/**
	 * Used only for logging: the password value is replaced by asterisks, while the JSON actually
	 * posted keeps the hashed password. Null in gives null out.
	 */
	private static String maskPassword(String json) {
		if (json == null) {
			return null;
		}
		JSONObject logJson = JSONObject.fromObject(json);
		if (logJson.containsKey("password")) {
			logJson.put("password", "******");
		}
		return logJson.toString();
	}

	public static List<PLibcodeBean> tbReader() {
		String nowTime = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
		// initTime is shared by all branches and reset only on a refresh, so the interval counts
		// from the start of the run or the last refresh.
		Timestamp initTime = DateUtil.getCurrentCNTimestamp();
		// 分馆list
		List<PLibcodeBean> pLibcodeList = new ArrayList<PLibcodeBean>();
		System.out.println(nowTime + " ZTTmpREADER " + "开始...");
		try {
			String configJsonPath = ZTTmpReaderUtil.class.getResource("/").toURI().getPath() + "data_config.json";
			System.out.println(nowTime + " configJsonPath" + configJsonPath);
			// 解析json
			InputStream input = new FileInputStream(configJsonPath);
			StringBuilder sb = new StringBuilder();
			byte[] bytes = new byte[1024];
			for (int n = input.read(bytes); n != -1; n = input.read(bytes)) {
				sb.append(new String(bytes, 0, n));
			}
			String jsonString = sb.toString();
			nowTime = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
			System.out.println(nowTime + " libcode config json length:" + jsonString.length());
			JSONObject jsonObject = JSONObject.fromObject(jsonString);
			// 获取openApiUrl
			String openApiUrl = jsonObject.getString("openApiUrl");
			System.out.println(nowTime + " openApiUrl:" + openApiUrl);
			// 获取libcodeList
			JSONArray jsonArray = jsonObject.getJSONArray("libcodeList");
			// All entries are parsed before any sync starts, so a missing key in any entry throws
			// to the outer catch and no branch is synced.
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject object = (JSONObject) jsonArray.get(i);
				System.out.println("libcode:" + object.getString("libcode"));
				System.out.println("appid:" + object.getString("appid"));
				System.out.println("secret:******");
				System.out.println("orgid:" + object.getString("orgid"));

				PLibcodeBean pLibcodeBean = new PLibcodeBean();
				pLibcodeBean.setLibcode(object.getString("libcode"));
				pLibcodeBean.setAppid(object.getString("appid"));
				pLibcodeBean.setSecret(object.getString("secret"));
				pLibcodeBean.setOrgid(object.getString("orgid"));
				pLibcodeList.add(pLibcodeBean);
			}
			System.out.println(nowTime + " libcode size:" + pLibcodeList.size());
			for (PLibcodeBean pLibcodeBean : pLibcodeList) {
				String libcode = pLibcodeBean.getLibcode();
				// A failure in the name lookup, the query, the token fetch or a refresh is caught
				// at the end of this block and the next branch still runs. That bean keeps the
				// counts reached so far and gets no error list.
				try {
					pLibcodeBean.setName(DAOFactory.getPLibcode().getName(libcode));
					String limit = "rdlib = '" + libcode + "'";
					// The count is used as the page size from offset 0, so one query loads all of
					// the branch's temporary readers, oldest creationdate first.
					int total = DAOFactory.getReaderDAO().getNumberOfTmpReaderBeansByLimit(limit);
					Collection<ReaderBean> readerBeans = DAOFactory.getReaderDAO().getTmpReaderBeansByLimit(0, total,
							"creationdate", "ASC", limit);
					nowTime = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
					System.out.println(nowTime + " =======================================");
					System.out.println(nowTime + " 分馆代码：" + libcode + " 分馆名称：" + pLibcodeBean.getName());
					System.out.println(nowTime + " 读者数量：" + readerBeans.size());
					String libcodeUrl = openApiUrl + "/getToken?appId=" + pLibcodeBean.getAppid() + "&secret="
							+ pLibcodeBean.getSecret();
					System.out.println(nowTime + " 分馆 openApiUrl：" + openApiUrl + "/getToken?appId="
							+ pLibcodeBean.getAppid() + "&secret=******");
					String tokenJson = HttpClientUtil.doGet(libcodeUrl);
					System.out.println(nowTime + " 分馆 tokenJson：******");
					JSONObject tokenJsonObject = JSONObject.fromObject(tokenJson);
					tokenJsonObject = tokenJsonObject.getJSONObject("data");
					String token = tokenJsonObject.getString("token");
					System.out.println(nowTime + " 分馆 token：******");
					Collection<ReaderBean> errorReaderBeans = new ArrayList<ReaderBean>();
					// Each reader below adds exactly one to successNum or errorNum, unless a
					// failed token refresh ends the branch early.
					pLibcodeBean.setTotalNum(readerBeans.size());
					int row = 0;
					for (Iterator<ReaderBean> readerIter = readerBeans.iterator(); readerIter.hasNext();) {
						ReaderBean readerBean = readerIter.next();
						String rdsort5 = readerBean.getRdsort5();
						if (rdsort5 == null)
							rdsort5 = "";
						// The default 1 equals the code of the second label, so a null, empty or
						// unknown rdsort5 is sent as 1. The seven known labels map to 0 through 6
						// in order.
						int education = 1;
						if (rdsort5.equals("小学"))
							education = 0;
						if (rdsort5.equals("初中"))
							education = 1;
						if (rdsort5.equals("高中"))
							education = 2;
						if (rdsort5.equals("大专"))
							education = 3;
						if (rdsort5.equals("本科"))
							education = 4;
						if (rdsort5.equals("硕士"))
							education = 5;
						if (rdsort5.equals("博士"))
							education = 6;
						// The trimmed login id is the mobile number when it has 11 characters.
						// Otherwise rdphone is used if it has 11 characters, and if neither does,
						// the reader is rejected below.
						String mobile = readerBean.getRdloginid();
						if (mobile == null)
							mobile = "";
						mobile = mobile.trim();
						if (mobile.length() != 11) {
							String rdphone = readerBean.getRdphone();
							if (rdphone == null)
								rdphone = "";
							rdphone = rdphone.trim();
							if (rdphone.length() == 11) {
								mobile = rdphone;
							}
						}
						row++;
						Timestamp currentTime = DateUtil.getCurrentCNTimestamp();
						double times = DateUtil.getSecondInRange(initTime.getTime(), currentTime.getTime());
						// 更新token
						if (times > 7000) {
							initTime = currentTime;
							libcodeUrl = openApiUrl + "/getToken?appId=" + pLibcodeBean.getAppid() + "&secret="
									+ pLibcodeBean.getSecret();
							tokenJson = HttpClientUtil.doGet(libcodeUrl);
							tokenJsonObject = JSONObject.fromObject(tokenJson);
							tokenJsonObject = tokenJsonObject.getJSONObject("data");
							token = tokenJsonObject.getString("token");
						}
						try {
							JSONObject readerJson = new JSONObject();
							// appid and orgid must be numeric strings. A NumberFormatException
							// from either lands in the catch below and counts the reader as an
							// error.
							readerJson.put("appId", Long.parseLong(pLibcodeBean.getAppid()));
							// A date that formats to an empty string is sent as empty; otherwise "
							// 00:00:00" is appended to the formatted date.
							readerJson.put("birthdate",
									DateUtil.formatDate(readerBean.getRdborndate()).length() == 0 ? ""
											: DateUtil.formatDate(readerBean.getRdborndate()) + " 00:00:00");
							readerJson.put("education", education);
							readerJson.put("email", readerBean.getRdemail() == null ? "" : readerBean.getRdemail());
							readerJson.put("gender", readerBean.getRdsex());
							readerJson.put("headPic", "");
							readerJson.put("idCard", readerBean.getRdcertify() == null ? "" : readerBean.getRdcertify());
							readerJson.put("mobilePhone", mobile);
							readerJson.put("nation", readerBean.getRdnation() == null ? "" : readerBean.getRdnation());
							readerJson.put("nativePlace",
									readerBean.getRdnative() == null ? "" : readerBean.getRdnative());
							readerJson.put("nickName", "");
							readerJson.put("occupation", readerBean.getRdsort2() == null ? "" : readerBean.getRdsort2());
							readerJson.put("orgId", Long.parseLong(pLibcodeBean.getOrgid()));
							readerJson.put("password", MD5.MD5Encode(readerBean.getRdpasswd()));
							readerJson.put("qq", "");
							readerJson.put("realName", readerBean.getRdname());
							readerJson.put("status", 1);
							readerJson.put("userType", 0);
							readerJson.put("wechat", "");
							readerJson.put("wechatOpenid", "");
							readerJson.put("workUnit", readerBean.getRdunit() == null ? "" : readerBean.getRdunit());

							nowTime = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
							String readerJsonInfo = readerJson.toString();
							// The check runs after the JSON is built so the stored jsonInfo shows
							// what would have been sent. Such readers are never posted.
							if (mobile.length() != 11) {
								readerBean.setRdremark("读者手机号码不合法！");
								readerBean.setJsonInfo(readerJsonInfo);
								errorReaderBeans.add(readerBean);
								pLibcodeBean.setErrorNum(pLibcodeBean.getErrorNum() + 1);
								continue;
							}
							System.out.println(nowTime + " 同步读者JSON:" + maskPassword(readerJsonInfo));
							String userUrl = openApiUrl + "/user/syncUser";
							Map<String, String> headMap3 = new HashMap<String, String>();
							headMap3.put("Content-Type", "application/json;charset=UTF-8");
							headMap3.put("ACCESS-TOKEN", token);
							// The reply must be a JSON object with code and desc keys; otherwise
							// parsing throws and the reader is counted as an error in the catch.
							String json = ZThttpClient.connectToWeb(userUrl, "POST", token, readerJsonInfo);
							System.out.println(nowTime + " 同步读者 " + readerBean.getRdid() + ":" + json);
							JSONObject resultObject = JSONObject.fromObject(json);
							String code = resultObject.getString("code");
							String desc = resultObject.getString("desc");
							if (code == null)
								code = "";
							// Only a code of exactly "200" counts as success; any other code
							// stores desc as the remark.
							if (code.equals("200")) {
								pLibcodeBean.setSuccessNum(pLibcodeBean.getSuccessNum() + 1);
							} else {
								readerBean.setRdremark(desc);
								readerBean.setJsonInfo(readerJsonInfo);
								errorReaderBeans.add(readerBean);
								pLibcodeBean.setErrorNum(pLibcodeBean.getErrorNum() + 1);
							}
						} catch (Exception e) {
							nowTime = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
							System.out.println(nowTime + " 同步注册读者异常:" + e);
							readerBean.setRdremark(String.valueOf(e));
							errorReaderBeans.add(readerBean);
							pLibcodeBean.setErrorNum(pLibcodeBean.getErrorNum() + 1);
						}
					}
					pLibcodeBean.setErrorReaderBeans(errorReaderBeans);
					for (Iterator<ReaderBean> readerIter = errorReaderBeans.iterator(); readerIter.hasNext();) {
						ReaderBean readerBean = readerIter.next();
						System.out.println(
								nowTime + " 同步注册读者失败 备注：" + readerBean.getRdremark() + " JSON:"
										+ maskPassword(readerBean.getJsonInfo()));
					}
				} catch (Exception e) {
					nowTime = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
					System.out.println(nowTime + libcode + " 同步注册读者异常:" + e);
				}
			}
			return pLibcodeList;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.print("configJsonPath Exception:" + e);
		}

		return pLibcodeList;
	}
}
