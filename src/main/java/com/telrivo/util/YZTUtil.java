/*
 * Reads a list of branch library codes from a JSON config on the classpath. For each branch it
 * gets a token from a remote open API, then pushes that branch's activities, their sessions and
 * the readers' registrations under that token. Each activity's sessions go out in one request, and
 * the arrangement ids that come back are matched to the local sessions by position. Each
 * registration for a session is then posted with that session's id. Counts build up on each
 * branch's PLibcodeBean and failed requests are printed per branch. Exceptions are caught per
 * activity, per branch and for the whole run, so a failure ends only the scope it occurs in.
 */
package com.telrivo.util;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.DateArrangeBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.PLibcodeBean;
import com.telrivo.db.ReaderActionBean;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 中台注册数据同步
 */
public class YZTUtil {
	/**
	 * The private constructor keeps callers from instantiating this class, so they reach it only
	 * through the static method.
	 */
	private YZTUtil() {
	}

	/**
	 * Runs the whole sync and returns one bean per configured branch, holding its name and
	 * counters. If reading or parsing the config fails, the list comes back empty. If the failure
	 * happens partway through building it, the list holds the branches added so far.
	 */
	public static List<PLibcodeBean> tbAction() {
		String libraryName = NetOfficeConfig.getLibraryName();
		String nowTime = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
		List<PLibcodeBean> pLibcodeList = new ArrayList<PLibcodeBean>();
		System.out.println(nowTime + " ZTACTION 开始...");
		try {
			// The config file is looked up in the directory at the classpath root rather than read
			// as a classpath resource stream.
			String configJsonPath = YZTUtil.class.getResource("/").toURI().getPath()
					+ "data_config.json";
			System.out.println(nowTime + " configJsonPath" + configJsonPath);
			InputStream input = new FileInputStream(configJsonPath);
			StringBuilder sb = new StringBuilder();
			byte[] buffer = new byte[1024];
			int length = 0;
			// Reads the file in 1024-byte chunks and appends each chunk to one string before the
			// JSON is parsed.
			while ((length = input.read(buffer)) != -1) {
				sb.append(new String(buffer, 0, length));
			}
			String jsonString = sb.toString();
			nowTime = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
			System.out.println(nowTime + " libcode config json length:" + jsonString.length());
			JSONObject jsonObject = JSONObject.fromObject(jsonString);
			String openApiUrl = jsonObject.getString("openApiUrl");
			String actionUrl = jsonObject.getString("actionUrl");
			System.out.println(nowTime + " openApiUrl:" + openApiUrl);
			System.out.println(nowTime + " actionUrl:" + actionUrl);
			// Each entry must carry libcode, appid, secret and orgid. All four are copied onto a
			// new bean before any network call is made.
			JSONArray jsonArray = jsonObject.getJSONArray("libcodeList");
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject object = (JSONObject) jsonArray.get(i);
				System.out.println("libcode:" + object.getString("libcode"));
				System.out.println("appid:" + object.getString("appid"));
				// The secret is stored on the bean but masked in the log.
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
				try {
					// The branch name is loaded here so it can appear in the log and on the
					// returned bean.
					pLibcodeBean.setName(DAOFactory.getPLibcode().getName(
							libcode));
					String limit = "libcode = '" + libcode + "'";
					// Only when the library name is GZST are activities narrowed to the child
					// categories. If that id list is empty, the filter is left off and every
					// activity of the branch is taken.
					if (libraryName.equals("GZST")) {
						String childCategoryIdsStr = CommonUtil
								.getAllChildCategoryIdsStr();
						if (childCategoryIdsStr.length() != 0) {
							limit += " AND category_id IN ("
									+ childCategoryIdsStr + ")";
						}
					}
					Collection specialBeans = DAOFactory
							.getIntegralActSpecialDAO()
							.getSpecialBeansByLimitBySort(limit, "id", "ASC");
					nowTime = DateUtil.formatTime(DateUtil
							.getCurrentCNTimestamp());
					System.out
							.println(nowTime
									+ " =======================================");
					System.out.println(nowTime + " 分馆代码："
							+ libcode
							+ " 分馆名称："
							+ pLibcodeBean.getName());
					System.out.println(nowTime + " 活动记录数量："
							+ specialBeans.size());
					// The token request passes appId and secret as query parameters. The next log
					// line prints the same URL with the secret masked.
					String libcodeUrl = openApiUrl + "/getToken?appId="
							+ pLibcodeBean.getAppid() + "&secret="
							+ pLibcodeBean.getSecret();
					System.out.println(nowTime + " 分馆 openApiUrl："
							+ openApiUrl + "/getToken?appId="
							+ pLibcodeBean.getAppid() + "&secret=******");
					String tokenJson = HttpClientUtil.getHttpContentSSL(libcodeUrl);
					System.out
							.println(nowTime + " 分馆 tokenJson：******");
					JSONObject tokenJsonObject = JSONObject
							.fromObject(tokenJson);
					// The token sits inside the response's data object. This single token is
					// reused for every activity and registration POST of the branch.
					tokenJsonObject = tokenJsonObject.getJSONObject("data");
					String token = tokenJsonObject.getString("token");
					System.out.println(nowTime + " 分馆 token：******");
					// These failure lists are local to one branch and are printed once all its
					// activities are done.
					Collection errorSpecialBeans = new ArrayList();
					Collection errorEnterForBeans = new ArrayList();
					// The total is the number of activities found, so it also counts activities
					// that later throw and add to neither successNum nor errorNum.
					pLibcodeBean.setTotalNum(specialBeans.size());
					int row = 0;
					for (Iterator specialIter = specialBeans.iterator(); specialIter
							.hasNext();) {
						IntegralActSpecialBean specialBean = (IntegralActSpecialBean) specialIter
								.next();
						// Each listed activity is reloaded by id, so the fields below come from
						// getBean rather than from the list query.
						specialBean = DAOFactory.getIntegralActSpecialDAO()
								.getBean(specialBean.getId());
						row++;
						try {
							// ageTag becomes 1 when either age bound is positive. For example,
							// ages 0 to 12 give 1, while 0 and 0 give 0.
							int ageTag = 0;
							if (specialBean.getEndAge() > 0
									|| specialBean.getStartAge() > 0) {
								ageTag = 1;
							}
							String lableName = specialBean.getPlaybillPicTag();
							if (lableName == null) {
								lableName = "";
							}
							// The label is cut to 15 characters, so a 20-character tag keeps only
							// its first 15.
							if (lableName.length() > 15) {
								lableName = lableName.substring(0, 15);
							}
							String categoryName = CommonUtil.getActionCategoryName(specialBean.getCategoryId());
							// Empty category names and sites are replaced with a fixed placeholder
							// text rather than sent blank.
							if (categoryName.length() == 0) {
								categoryName = "空";
							}
							String siteAddress = specialBean.getActionSite();
							if (siteAddress == null) {
								siteAddress = "";
							}
							if (siteAddress.length() == 0) {
								siteAddress = "空";
							}

							JSONObject activity = new JSONObject();
							activity.put("ageEndNum", specialBean.getEndAge());
							activity.put("ageStartNum",specialBean.getStartAge());
							activity.put("ageTag", ageTag);
							activity.put("classifyName", categoryName);
							// With no playbill picture, the cover points at a default image under
							// actionUrl; otherwise it points at the picture under /presentpic/.
							activity.put("coverImg",
									specialBean.getPlaybillPic() == null ? (actionUrl + "/web/images/nopicture.jpg")
											: (actionUrl + "/presentpic/" + specialBean.getPlaybillPic())); 
							activity.put("describe",
									specialBean.getSpecialDesc() == null ? " "
											: specialBean.getSpecialDesc());
							activity.put("labelName", lableName);
							// orgid must be a numeric string. If it is not, Long.parseLong throws,
							// the catch below logs it, and the activity is skipped without being
							// counted as a success or an error.
							activity.put("orgId",Long.parseLong(pLibcodeBean.getOrgid()));
							activity.put("principalName", " ");
							activity.put("principalPhone", " ");
							activity.put("registerAuditTag",specialBean.getIsNeedAuditing());
							activity.put("registerTag", 1);
							activity.put("siteAddress", siteAddress);
							activity.put("siteName", siteAddress);
							activity.put("siteX", 0);
							activity.put("siteY", 0);
							activity.put("smsTag", 0);
							activity.put("subhead", " ");
							String title = specialBean.getName();
							if (title == null) {
								title = "";
							}
							// Titles are capped at 49 characters.
							if (title.length() > 49) {
								title = title.substring(0, 49);
							}
							activity.put("title", title);
							activity.put("topTag", specialBean.getIsShowTop());

							// 场次
							JSONArray dateArray = new JSONArray();
							// Every stored session of the activity becomes one entry in
							// dateArrangeList, in id order. This order matters later, when ids
							// returned by the API are matched back by position.
							Collection dateArrangeBeans = DAOFactory
									.getDateArrangeDAO()
									.getBeansByLimit(
											"id ASC",
											"special_id = "
													+ specialBean.getId());
							for (Iterator dateArrangeIter = dateArrangeBeans
									.iterator(); dateArrangeIter.hasNext();) {
								DateArrangeBean dateArrangeBean = (DateArrangeBean) dateArrangeIter
										.next();
								String placeName = CommonUtil
										.getArrangeDepartName(dateArrangeBean
												.getId());
								placeName = placeName.trim();
								if (placeName.length() == 0) {
									placeName = "空";
								}
								JSONObject dateArrangeJson = new JSONObject();
								dateArrangeJson
										.put("activityEndTime",
												DateUtil.formatTime(CommonUtil
														.getArrangeActionActEndTime(dateArrangeBean
																.getId())));
								dateArrangeJson
										.put("activityStartTime",
												DateUtil.formatTime(CommonUtil
														.getArrangeActionActStartTime(dateArrangeBean
																.getId())));
								// The three advance values are sent as a fixed 1 for every
								// session.
								dateArrangeJson.put(
										"advanceRegisterDay", 1);
								dateArrangeJson.put(
										"advanceRegisterEndHour", 1);
								dateArrangeJson.put(
										"advanceSigninMinutes", 1);
								dateArrangeJson.put("placeName",
										placeName);
								dateArrangeJson.put("quotaNum",
										dateArrangeBean.getEnterForLimitNum());
								dateArray.add(dateArrangeJson);
							}
							// 没有场次创建默认场次
							if (dateArrangeBeans.size() == 0) {
								JSONObject dateArrangeJson = new JSONObject();
								dateArrangeJson.put("activityEndTime",
										DateUtil.formatTime(specialBean.getActEndTime()));
								dateArrangeJson.put("activityStartTime",
										DateUtil.formatTime(specialBean.getActStartTime()));
								dateArrangeJson.put("advanceRegisterDay",1);
								dateArrangeJson.put("advanceRegisterEndHour",1);
								dateArrangeJson.put("advanceSigninMinutes",1);
								String placeName = specialBean.getActionSite();
								if(placeName == null){
									placeName = "";
								}
								if(placeName.length() == 0){
									placeName = "空";
								}
								dateArrangeJson.put("placeName", placeName);
								dateArrangeJson.put("quotaNum", specialBean.getEnterForLimitNum());
								dateArray.add(dateArrangeJson);
								DateArrangeBean dateArrangeBean = new DateArrangeBean();
								dateArrangeBean.setSpecialId(specialBean.getId());
								dateArrangeBeans.add(dateArrangeBean);
							}
							activity.put("dateArrangeList", dateArray);
							// The serialized activity is kept so it can be stored on the bean if
							// the API rejects it.
							String activityJson = activity.toString();
							nowTime = DateUtil.formatTime(DateUtil
									.getCurrentCNTimestamp());
							String userUrl = openApiUrl+ "/activity/multiArrange";
							String json = ZThttpClient.connectToWeb(userUrl,"POST", token, activityJson);
							JSONObject resultObject = JSONObject.fromObject(json);
							String code = resultObject.getString("code");
							String desc = resultObject.getString("desc");
							JSONObject dataObject = resultObject.getJSONObject("data");
							if (code == null) {
								code = "";
							}
							// Any response code other than "200" sends the activity to the error
							// list, and none of its registrations are pushed.
							if (code.equals("200")) {
								pLibcodeBean.setSuccessNum(pLibcodeBean
										.getSuccessNum() + 1);
								String activityId = dataObject.getString("activityId");
								JSONArray dateJsonArray = dataObject.getJSONArray("arrangeIdList");
								// 记录ztId
								for (int i = 0; i < dateJsonArray.size(); i++) {
									String ztId = (String) dateJsonArray.get(i);
									int num = 0;
									for (Iterator dateArrangeIter = dateArrangeBeans.iterator(); dateArrangeIter.hasNext();) {
										DateArrangeBean dateArrangeBean = (DateArrangeBean) dateArrangeIter.next();
										if (i == num) {
											dateArrangeBean.setZtId(ztId);
										}
										num++;
									}
								}
								System.out.println(nowTime + " special_id: "
										+ specialBean.getId() + " name:"
										+ specialBean.getName()
										+ " dateArrangeBeans size:"
										+ dateArrangeBeans.size());
								for (Iterator dateArrangeIter = dateArrangeBeans.iterator(); dateArrangeIter.hasNext();) {
									DateArrangeBean dateArrangeBean = (DateArrangeBean) dateArrangeIter.next();
									String ztIdStr = dateArrangeBean.getZtId();
									if (ztIdStr == null) {
										ztIdStr = "";
									}
									ztIdStr = ztIdStr.trim();
									// A session with no ztId is sent with subObjectId 0, so
									// Long.parseLong below still receives a number.
									if (ztIdStr.length() == 0) {
										ztIdStr = "0";
									}
									// Registrations are looked up by special id and session id,
									// and every row found is added to the branch total before any
									// is posted.
									String query = "special_id = "
											+ dateArrangeBean.getSpecialId()
											+ " AND " + "date_id = "
											+ dateArrangeBean.getId();
									Collection readerActionBeans = DAOFactory.getReaderActionDAO()
													.getBeansByLimit("id", query);
									pLibcodeBean.setTotalEnterForNum(pLibcodeBean.getTotalEnterForNum()+ readerActionBeans.size());
									for (Iterator readerActionIter = readerActionBeans.iterator(); readerActionIter.hasNext();) {
										ReaderActionBean readerActionBean = (ReaderActionBean) readerActionIter.next();
										String rdid = readerActionBean.getRdid();
										if (rdid == null) {
											rdid = "";
										}
										String createBy = readerActionBean.getRdname();
										if (createBy == null) {
											createBy = "";
										}
										// An empty reader name falls back to the reader id, as do
										// an empty id card number and an empty phone below.
										if(createBy.length() == 0){
											createBy = rdid;
										}
										// The activity name is looked up again for each
										// registration, and an empty name is sent as a single
										// space.
										String specialName = CommonUtil.getSpecialName(dateArrangeBean.getSpecialId());
										if (specialName.length() == 0) {
											specialName = " ";
										}
										// The "&mdash;" entity is turned into the real dash before
										// truncation, so it is not cut midway.
										specialName = specialName.replaceAll("&mdash;", "—");
										// The name is cut to 49 characters after the entity
										// replacement.
										if (specialName.length() > 49) {
											specialName = specialName.substring(0, 49);
										}
										String idCard = CommonUtil.getReaderIdCard(rdid);
										String mobile = CommonUtil.getReaderMobile(rdid);
										if (idCard.length() == 0) {
											idCard = rdid;
										}
										if (mobile.length() == 0) {
											mobile = rdid;
										}

										// Maps the attendance state to a sign status: 1 gives 1, 2
										// gives 2, 4 gives 3 and 0 gives 4. State 5 and any other
										// value leave 0. For example, state 4 produces signStatus
										// 3.
										int status = 0;
										if (readerActionBean.getAttendanceState() == 5) {
											status = 0;
										}

										if (readerActionBean.getAttendanceState() == 1) {
											status = 1;
										}
										if (readerActionBean.getAttendanceState() == 2) {
											status = 2;
										}
										if (readerActionBean.getAttendanceState() == 4) {
											status = 3;
										}
										if (readerActionBean.getAttendanceState() == 0) {
											status = 4;
										}

										JSONObject enterForJson = new JSONObject();
										enterForJson.put("createBy", createBy);
										enterForJson.put("createTime", DateUtil.formatTime(readerActionBean.getEnterForTime()));
										// Every registration points at the activity id returned
										// for its activity and at its session's ztId.
										enterForJson.put("objectId", Long.parseLong(activityId));
										enterForJson.put("objectTitle", specialName); 
										enterForJson.put("objectType", "activity");
										enterForJson.put("orgId", Long.parseLong(pLibcodeBean.getOrgid()));
										enterForJson.put("registerUserId", 0);  
										enterForJson.put("sourceType", "Mobile");  
										enterForJson.put("status", 1);  
										enterForJson.put("subObjectId",Long.parseLong(ztIdStr));
										enterForJson.put("userId", 0);
										enterForJson.put("userIdentityNumber",idCard);
										enterForJson.put("userPhone", mobile);
										enterForJson.put("enrollTag", 1);
										enterForJson.put("interviewStatus", 1);
										enterForJson.put("lotStatus", 1);
										enterForJson.put("reviewStatus", 1);
										enterForJson.put("signOutStatus", 0);
										enterForJson.put("signOutTime", "");
										enterForJson.put("signSourceType", 1);
										// A status of 0 is sent as null rather than as the number
										// 0.
										enterForJson.put("signStatus", status == 0 ? null : Integer.valueOf(status));
										enterForJson.put("signTime", DateUtil.formatTime(readerActionBean.getRegisterTime()));

										// Each registration is posted separately. An exception
										// here ends the remaining registrations of this activity
										// through the catch below.
										userUrl = openApiUrl+ "/register/log";
										String enterForJsonInfo = enterForJson.toString();
										String enterForResultJson = ZThttpClient.connectToWeb(userUrl,"POST", token, enterForJsonInfo);
										nowTime = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
										JSONObject result = JSONObject.fromObject(enterForResultJson);
										String code1 = result.getString("code");
										String desc1 = result.getString("desc");
										if (code1 == null) {
											code1 = "";
										}
										// Failed registrations keep the response description and
										// the request JSON on the bean so they can be printed
										// after the branch finishes.
										if (code1.equals("200")) {
											pLibcodeBean.setSuccessEnterForNum(pLibcodeBean.getSuccessEnterForNum() + 1);
										} else {
											pLibcodeBean.setErrorEnterForNum(pLibcodeBean.getErrorEnterForNum() + 1);
											readerActionBean.setAttachDesc(desc1);
											readerActionBean.setJsonInfo(enterForJsonInfo);
											errorEnterForBeans.add(readerActionBean);
										}
									}
								}
							} else {
								// A rejected activity keeps its request JSON and the response
								// description, and it adds to errorNum.
								specialBean.setJsonInfo(activityJson);
								specialBean.setNotifyDesc(desc);
								errorSpecialBeans.add(specialBean);
								pLibcodeBean.setErrorNum(pLibcodeBean.getErrorNum() + 1);
							}

						} catch (Exception e) {
							nowTime = DateUtil.formatTime(DateUtil
									.getCurrentCNTimestamp());
							System.out.println(nowTime + " 同步活动异常:" + e);
						}
					}
					// The failed activities are stored on the branch bean, and then each failed
					// activity and registration is logged with its description and JSON.
					pLibcodeBean.setErrorReaderBeans(errorSpecialBeans);
					for (Iterator specialIter = errorSpecialBeans.iterator(); specialIter.hasNext();) {
						IntegralActSpecialBean specialBean = (IntegralActSpecialBean) specialIter.next();
						nowTime = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
						System.out.println(nowTime+" 同步活动失败 备注："	+ specialBean.getNotifyDesc() + " JSON:"+ specialBean.getJsonInfo());
					}
					for (Iterator readerActionIter = errorEnterForBeans.iterator(); readerActionIter.hasNext();) {
						ReaderActionBean readerActionBean = (ReaderActionBean) readerActionIter.next();
						nowTime = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
						System.out.println(nowTime+" 同步报名失败 备注："+readerActionBean.getAttachDesc() + " JSON:"+ readerActionBean.getJsonInfo());
					}
				} catch (Exception e) {
					nowTime = DateUtil.formatTime(DateUtil
							.getCurrentCNTimestamp());
					System.out.println(nowTime + libcode + " 同步读者异常:"
							+ e);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.print("configJsonPath Exception:" + e);
		}
		// Branch beans are returned even when their sync failed, so callers read the outcome from
		// the counters.
		return pLibcodeList;
	}
}
