/*
 * Syncs local activity records and their reader registrations to a remote open API, one branch
 * library at a time, and returns one PLibcodeBean per branch holding the sync counts. It first
 * reads data_config.json from the classpath root to get the API base URLs and each branch's
 * libcode, appid, secret and orgid. For each branch it looks up the branch name, selects its
 * activities, fetches a token, and then posts every activity with its date arrangements. Only
 * after an activity post returns code 200 does it post that activity's registrations, using the
 * activity and arrangement ids from that reply. Failures are caught per activity, per branch and
 * for the whole run, logged, and counted on the branch bean.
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
 * ZT活动同步
 * ZTActionUtil.
 */
public class ZTActionUtil {

	/**
	 * Every member is static, so the constructor is private and the class is never instantiated.
	 */
	private ZTActionUtil() {

	}

	/**
	 * tbAction:同步活动. <br/>
	 * 通过data_config.json配置机构信息
	 * @return 各分馆的同步结果
	 */
    public static List<PLibcodeBean> tbAction() {
		
		// Read once up front; it is compared against "GZST" inside the branch loop to decide
		// whether activities are also filtered by child category.
		final String libraryName=NetOfficeConfig.getLibraryName(); 
        
        String nowTime=DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
		// Returned in every case, including after an exception, so callers get whatever branches
		// were parsed before a failure, or an empty list.
		final List<PLibcodeBean> pLibcodeList = new ArrayList<PLibcodeBean>();
		System.out.println(nowTime+" "+"ZTACTION 开始...");
		
		try {
			// 获取同步机构配置文件
			String configJsonPath = ZTActionUtil.class.getResource("/").toURI().getPath()+"data_config.json";
			System.out.println(nowTime+" "+"configJsonPath"+configJsonPath);
			// The config file is resolved as a file path under the classpath root directory, not
			// read as a classpath resource stream.
			InputStream inputStream = new FileInputStream(configJsonPath);
            int length = 0;
            StringBuilder builder = new StringBuilder();
            byte[] bytes = new byte[1024];
            while((length = inputStream.read(bytes))!=-1){
            	// Each chunk of up to 1024 bytes is turned into text with the platform default
            	// charset.
            	builder.append(new String(bytes, 0, length));
            }
            String jsonString=builder.toString();
            
            nowTime=DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
    		System.out.println(nowTime+" "+"libcode config json length:"+jsonString.length());
			// The config must have openApiUrl, actionUrl and a libcodeList array; json-lib's
			// getString throws when a key is missing, which ends the whole run in the outer catch.
			JSONObject json = JSONObject.fromObject(jsonString); // jsonString为一个json格式的字符串
			
			String openApiUrl = json.getString("openApiUrl");
			String actionUrl = json.getString("actionUrl");
			
			System.out.println(nowTime+" "+"openApiUrl:"+openApiUrl);
			System.out.println(nowTime+" "+"actionUrl:"+actionUrl);
			
			JSONArray jsonArray =json.getJSONArray("libcodeList");
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				System.out.println("libcode:" + jsonObject.getString("libcode"));
				System.out.println("appid:" + jsonObject.getString("appid"));
				// The secret is stored on the bean below but masked in the log.
				System.out.println("secret:" + "***");
				System.out.println("orgid:" + jsonObject.getString("orgid"));
				PLibcodeBean pLibcodeBean=new PLibcodeBean();
				pLibcodeBean.setLibcode(jsonObject.getString("libcode"));
				pLibcodeBean.setAppid(jsonObject.getString("appid"));
				pLibcodeBean.setSecret(jsonObject.getString("secret"));
				pLibcodeBean.setOrgid(jsonObject.getString("orgid"));
				pLibcodeList.add(pLibcodeBean);
			}
			
			System.out.println(nowTime+" "+"libcode size:"+pLibcodeList.size());
			
			// Each branch has its own try block, so an exception in one branch is logged and the
			// loop moves on to the next.
			for (PLibcodeBean pLibcodeBean : pLibcodeList) {
				final String libcode = pLibcodeBean.getLibcode();
				try {
					pLibcodeBean.setName(DAOFactory.getPLibcode().getName(libcode));
					// Builds a WHERE fragment; for libcode A01 this gives libcode = 'A01'.
					String limit = "libcode = '" + libcode + "'";
					//GZST：存在子类别时按子类别id过滤
                    if (libraryName.equals("GZST")) {
                        String ccids = CommonUtil.getAllChildCategoryIdsStr();
                        // When category ids are returned, e.g. "3,5", the limit becomes libcode =
                        // 'A01' AND category_id IN (3,5); an empty string leaves the libcode-only
                        // filter.
                        if (ccids.length() != 0) {
                            limit = limit + " AND category_id IN (" + ccids + ")";
                        }
                    }
					// Activities come back ordered by id ascending, which fixes the order they are
					// posted in.
					Collection<IntegralActSpecialBean> integralActSpecialBeans = DAOFactory.getIntegralActSpecialDAO().getSpecialBeansByLimitBySort(limit, "id", "ASC");

					nowTime=DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
					String libcodeName=pLibcodeBean.getName();
					System.out.println(nowTime+" "+"=======================================");
					System.out.println(nowTime+" "+"分馆代码："+libcode+" 分馆名称："+libcodeName);
					System.out.println(nowTime+" "+"活动记录数量："+integralActSpecialBeans.size());
					
					//获取分馆Token
					String getTokenUrl=openApiUrl+"/getToken?appId="+pLibcodeBean.getAppid()+"&secret="+pLibcodeBean.getSecret();
					System.out.println(nowTime+" "+"分馆 openApiUrl："+openApiUrl+"/getToken?appId="+pLibcodeBean.getAppid()+"&secret=***");
					// The token reply must have the shape {"data":{"token":...}}; if a key is
					// missing the exception skips the whole branch before any activity is posted.
					String getTokenJson=HttpClientUtil.getHttpContentSSL(getTokenUrl);
					System.out.println(nowTime+" "+"分馆 tokenJson："+"***");
					JSONObject getTokenJSONObject = JSONObject.fromObject(getTokenJson);
					getTokenJSONObject=getTokenJSONObject.getJSONObject("data");
					String token=getTokenJSONObject.getString("token");
					System.out.println(nowTime+" "+"分馆 token："+"***");
					
					
					// Failed activity posts and failed registration posts are gathered per branch
					// and logged after all its activities are done.
					Collection<IntegralActSpecialBean> errorSpecialBeans=new ArrayList<IntegralActSpecialBean>();
					Collection<ReaderActionBean> errorEnterForBeans=new ArrayList<ReaderActionBean>();
					// totalNum counts every selected activity, whatever its outcome; successNum
					// plus errorNum can be lower when an activity throws.
					pLibcodeBean.setTotalNum(integralActSpecialBeans.size());
					
					int i=0;
					for (Iterator iterator = integralActSpecialBeans.iterator(); iterator
							.hasNext();) {
						IntegralActSpecialBean integralActSpecialBean = 
								(IntegralActSpecialBean) iterator.next();
						// The listed record is reloaded by id, and this reloaded bean is the one
						// read, annotated and collected on failure.
						integralActSpecialBean=DAOFactory.getIntegralActSpecialDAO().getBean(integralActSpecialBean.getId());
						
						i++;
						// An exception before the reply code is checked leaves the activity
						// counted in neither successNum nor errorNum; it is only logged.
						try {
							int ageTag=0;
							// ageTag is 1 when either bound is positive, e.g. start 0 and end 12
							// gives 1; both 0 gives 0.
							if ((integralActSpecialBean.getEndAge()>0)||(integralActSpecialBean.getStartAge()>0)) {
								ageTag=1;
							}
							String lableName=integralActSpecialBean.getPlaybillPicTag();
							if (lableName==null) {
								lableName="";
							}
							// The label is cut to its first 15 characters.
							if (lableName.length()>15) {
								lableName=lableName.substring(0, 15);
							}
							
							
							// An empty category name is sent as the placeholder "空", the same
							// placeholder used below for an empty site and place.
							String categoryName=CommonUtil.getActionCategoryName(integralActSpecialBean.getCategoryId());
							if (categoryName.length()==0) {
								categoryName="空";
							}
							
							String siteAddress=integralActSpecialBean.getActionSite();
							if (siteAddress==null) {
								siteAddress="";
							}
							if (siteAddress.length()==0) {
								siteAddress="空";
							}
							
							JSONObject actionJson=new JSONObject();
							actionJson.put("ageEndNum", integralActSpecialBean.getEndAge());
							actionJson.put("ageStartNum", integralActSpecialBean.getStartAge());
							actionJson.put("ageTag", ageTag);
							actionJson.put("classifyName", categoryName);
							// coverImg is actionUrl plus /presentpic/ and the stored file name, or
							// actionUrl plus /web/images/nopicture.jpg when no picture is set.
							actionJson.put("coverImg", integralActSpecialBean.getPlaybillPic()==null?(actionUrl+"/web/images/nopicture.jpg") :(actionUrl+"/presentpic/"+integralActSpecialBean.getPlaybillPic()));
							actionJson.put("describe", integralActSpecialBean.getSpecialDesc()==null?" ":integralActSpecialBean.getSpecialDesc());
							actionJson.put("labelName", lableName);
							// A non-numeric orgid throws NumberFormatException here, so every
							// activity of that branch lands in the per-activity catch.
							actionJson.put("orgId", Long.parseLong(pLibcodeBean.getOrgid()));
							actionJson.put("principalName", " ");
							actionJson.put("principalPhone", " ");
							actionJson.put("registerAuditTag", integralActSpecialBean.getIsNeedAuditing());
							actionJson.put("registerTag", 1);
							actionJson.put("siteAddress", siteAddress);
							actionJson.put("siteName", siteAddress);
							actionJson.put("siteX", 0);
							actionJson.put("siteY", 0);
							actionJson.put("smsTag", 0);
							actionJson.put("subhead", " ");
							
							String specialName=integralActSpecialBean.getName();
							if (specialName==null) {
								specialName="";
							}
							// The title is cut to 49 characters.
							if (specialName.length()>49) {
								specialName=specialName.substring(0, 49);
							}
							actionJson.put("title", specialName);
							actionJson.put("topTag", integralActSpecialBean.getIsShowTop());
							
							
							//组装时间数组
							JSONArray dateJsonArray =new JSONArray(); 
							// Arrangements are read in id order; that order matters because the
							// reply's arrangeIdList is matched to them by position.
							Collection<DateArrangeBean> dateArrangeBeans=DAOFactory.getDateArrangeDAO().getBeansByLimit("id ASC", "special_id = "+integralActSpecialBean.getId());
							for (Iterator iterator2 = dateArrangeBeans.iterator(); iterator2
									.hasNext();) {
								DateArrangeBean dateArrangeBean = (DateArrangeBean) iterator2
										.next();
								
								String placeName=CommonUtil.getArrangeDepartName(dateArrangeBean.getId());
								placeName=placeName.trim();
								if (placeName.length()==0) {
									placeName="空";
								}
								
								JSONObject dateArrangeJson=new JSONObject();
								// Start and end times come from CommonUtil lookups by arrangement
								// id, not from fields on the arrangement bean.
								dateArrangeJson.put("activityEndTime", DateUtil.formatTime(CommonUtil.getArrangeActionActEndTime(dateArrangeBean.getId())));
								dateArrangeJson.put("activityStartTime", DateUtil.formatTime(CommonUtil.getArrangeActionActStartTime(dateArrangeBean.getId())));
								dateArrangeJson.put("advanceRegisterDay", 1);
								dateArrangeJson.put("advanceRegisterEndHour", 1);
								dateArrangeJson.put("advanceSigninMinutes", 1);
								dateArrangeJson.put("placeName", placeName);
								dateArrangeJson.put("quotaNum", dateArrangeBean.getEnterForLimitNum());
								dateJsonArray.add(dateArrangeJson);
							}
							
							// With no stored arrangements, one entry is built from the activity's
							// own times, site and quota, so the payload always carries at least
							// one arrangement.
							if (dateArrangeBeans.size()==0) {
								JSONObject dateArrangeJson=new JSONObject();
								dateArrangeJson.put("activityEndTime", DateUtil.formatTime(integralActSpecialBean.getActEndTime()));
								dateArrangeJson.put("activityStartTime", DateUtil.formatTime(integralActSpecialBean.getActStartTime()));
								dateArrangeJson.put("advanceRegisterDay", 1);
								dateArrangeJson.put("advanceRegisterEndHour", 1);
								dateArrangeJson.put("advanceSigninMinutes", 1);
								String placeName=integralActSpecialBean.getActionSite();
								if (placeName==null) {
									placeName="";
								}
								if (placeName.length()==0) {
									placeName="空";
								}
								dateArrangeJson.put("placeName", placeName);
								dateArrangeJson.put("quotaNum", integralActSpecialBean.getEnterForLimitNum());
								dateJsonArray.add(dateArrangeJson);
								
								// An unsaved bean with only specialId set is added so that the
								// registration loop below still runs once for this activity.
								DateArrangeBean dateArrangeBean=new DateArrangeBean();
								dateArrangeBean.setSpecialId(integralActSpecialBean.getId());
								dateArrangeBeans.add(dateArrangeBean);
							}
							
							
							
							
							actionJson.put("dateArrangeList", dateJsonArray);							
							String jsonInfo = actionJson.toString();
							nowTime=DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
							
							
							String url=openApiUrl+"/activity/multiArrange";
							String authorization=token;
							String code="";
							String desc="";
							// The token is sent as the authorization value on the activity post.
							String responseJson=ZThttpClient.connectToWeb(url, "POST", authorization, jsonInfo);
							JSONObject jsonObject = JSONObject.fromObject(responseJson);
							code = jsonObject.getString("code");
							desc = jsonObject.getString("desc");
							JSONObject jsonObject2 = jsonObject.getJSONObject("data");
							// The null check turns a null code into "" so the equals test below
							// goes to the error branch.
							if (code == null) {
								code = "";
							}
							//成功之后获取同步ID
							if (code.equals("200")) {
								// successNum counts only activities whose post returned code 200.
								pLibcodeBean.setSuccessNum(pLibcodeBean.getSuccessNum()+1);
								// activityId becomes the objectId of every registration posted for
								// this activity.
								String ztIdString=jsonObject2.getString("activityId");
								
								//更新时间安排的同步id
								JSONArray ztIdJsonArray=jsonObject2.getJSONArray("arrangeIdList");
								// Assigns the j-th returned id to the j-th arrangement; with ids
								// ["11","12"] and two arrangements, the first gets 11 and the
								// second 12, and ids beyond the arrangement count are ignored.
								for (int j = 0; j < ztIdJsonArray.size(); j++) {
									// Each element is cast to String, so a non-string id throws
									// and ends this activity in the per-activity catch.
									String ztId= (String)ztIdJsonArray.get(j);
									int k=0;
									for (Iterator iterator2 = dateArrangeBeans.iterator(); iterator2
											.hasNext();) {
										DateArrangeBean dateArrangeBean = (DateArrangeBean) iterator2
												.next();
										if (j==k) {
											dateArrangeBean.setZtId(ztId);
										}
										k++;
									}
								}
								System.out.println(nowTime+" special_id: "+integralActSpecialBean.getId()+" name:"+integralActSpecialBean.getName()+" dateArrangeBeans size:"+dateArrangeBeans.size());
								
								//同步读者报名
								for (Iterator iterator2 = dateArrangeBeans.iterator(); iterator2
										.hasNext();) {
									DateArrangeBean dateArrangeBean = (DateArrangeBean) iterator2
											.next();
									// An arrangement that got no remote id is sent with
									// subObjectId 0.
									String dateArrangeztId=dateArrangeBean.getZtId();
									if (dateArrangeztId==null) {
										dateArrangeztId="";
									}
									dateArrangeztId=dateArrangeztId.trim();
									if (dateArrangeztId.length()==0) {
										dateArrangeztId="0";
									}
									
									// Selects this arrangement's registrations, e.g. special_id =
									// 7 AND date_id = 3.
									String limit2 = "special_id = "+dateArrangeBean.getSpecialId()+" AND date_id = "+dateArrangeBean.getId();
									Collection<ReaderActionBean> readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit("id", limit2);
									// totalEnterForNum adds every registration found, before any
									// is posted.
									pLibcodeBean.setTotalEnterForNum(pLibcodeBean.getTotalEnterForNum()+readerActionBeans.size());
									for (Iterator iterator3 = readerActionBeans.iterator(); iterator3
											.hasNext();) {
										ReaderActionBean readerActionBean = (ReaderActionBean) iterator3
												.next();
										
										String rdid=readerActionBean.getRdid();
										if (rdid==null) {
											rdid="";
										}
										String rdname=readerActionBean.getRdname();
										if (rdname==null) {
											rdname="";
										}
										if (rdname.length()==0) {
											// When the reader name is empty, the reader id stands
											// in as createBy.
											rdname=rdid;
										}
										// The title is read again per registration, with "&mdash;"
										// turned into "—" and then cut to 49 characters. This
										// overwrites specialName, which was already put into the
										// activity JSON.
										specialName=CommonUtil.getSpecialName(dateArrangeBean.getSpecialId());
										if (specialName.length()==0) {
											specialName=" ";
										}
										//特殊字符替换
										specialName=specialName.replaceAll("&mdash;", "—");
										if (specialName.length()>49) {
											specialName=specialName.substring(0, 49);
										}
										
										String IDCard=CommonUtil.getReaderIdCard(rdid);
										String Phone=CommonUtil.getReaderMobile(rdid);
										
										// When a reader has no ID card number or mobile on record,
										// the reader id is sent in its place.
										if (IDCard.length()==0) {
											IDCard=rdid;
										}
										if (Phone.length()==0) {
											Phone=rdid;
										}
										
                                          /**
                                         * 考勤状态转换为签到状态
                                         */
										 int signTag=0;
										 // Maps attendance state to sign status: 5 gives 0, 1
										 // gives 1, 2 gives 2, 4 gives 3, 0 gives 4, and any other
										 // state keeps 0, which is later sent as null.
										 if (readerActionBean.getAttendanceState()==5) {
											 signTag=0;
										 }
										 if (readerActionBean.getAttendanceState()==1) {
											 signTag=1;
										 }
										 if (readerActionBean.getAttendanceState()==2) {
											 signTag=2;
										 }
										 if (readerActionBean.getAttendanceState()==4) {
											 signTag=3;
										 }
										 if (readerActionBean.getAttendanceState()==0) {
											 signTag=4;
										 }
										  
										JSONObject readerJsonObject=new JSONObject();
										readerJsonObject.put("createBy", rdname);
										readerJsonObject.put("createTime", DateUtil.formatTime(readerActionBean.getEnterForTime()));
										// Parsing activityId as a long means a non-numeric id
										// throws and ends this activity in the per-activity catch.
										readerJsonObject.put("objectId", Long.parseLong(ztIdString));
										readerJsonObject.put("objectTitle", specialName);
										readerJsonObject.put("objectType", "activity");
										readerJsonObject.put("orgId", Long.parseLong(pLibcodeBean.getOrgid()));
										
										readerJsonObject.put("registerUserId", 0);
										
										readerJsonObject.put("sourceType", "Mobile");
										readerJsonObject.put("status", 1);
										// dateArrangeztId is never empty here because of the
										// fallback to "0" above.
										readerJsonObject.put("subObjectId", Long.parseLong(dateArrangeztId));
										readerJsonObject.put("userId", 0);
										readerJsonObject.put("userIdentityNumber", IDCard);
										readerJsonObject.put("userPhone", Phone);
										//以下参数固定值是1
										readerJsonObject.put("enrollTag", 1);
										readerJsonObject.put("interviewStatus", 1);
										readerJsonObject.put("lotStatus", 1);
										readerJsonObject.put("reviewStatus", 1);
										readerJsonObject.put("signOutStatus", 0);
										readerJsonObject.put("signOutTime", "");
										
										readerJsonObject.put("signSourceType", 1);
										//signTag为0时赋值为null
										readerJsonObject.put("signStatus", (signTag==0)?null:signTag);
										
										// The registration time is sent as the sign time.
										readerJsonObject.put("signTime", DateUtil.formatTime(readerActionBean.getRegisterTime()));
										
										
										String realUrl=openApiUrl+"/register/log";
										String jsonInfo2 = readerJsonObject.toString();
										// responseJson, jsonObject, code and desc are reused from the
										// activity post. After the loop they hold the last
										// registration's reply.
										responseJson=ZThttpClient.connectToWeb(realUrl, "POST", authorization, jsonInfo2);
										nowTime=DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
										jsonObject = JSONObject.fromObject(responseJson);
										code = jsonObject.getString("code");
										desc = jsonObject.getString("desc");
										if (code == null) {
											code = "";
										}
										// Only code 200 counts as a successful registration; any
										// other code, including an empty one, counts as an error.
										if (code.equals("200")) {
											pLibcodeBean.setSuccessEnterForNum(pLibcodeBean.getSuccessEnterForNum()+1);
										}else{
											pLibcodeBean.setErrorEnterForNum(pLibcodeBean.getErrorEnterForNum()+1);
											// The reply's desc and the posted payload are kept on
											// the bean so the failure log below can show both.
											readerActionBean.setAttachDesc(desc);
											readerActionBean.setJsonInfo(jsonInfo2);
											errorEnterForBeans.add(readerActionBean);
										}
										
									}
									
								}
								
								
							}else {
								// A rejected activity keeps its payload and reply desc for the
								// log, and none of its registrations are posted.
								integralActSpecialBean.setJsonInfo(jsonInfo);
								integralActSpecialBean.setNotifyDesc(desc);
								//同步错误的列表
								errorSpecialBeans.add(integralActSpecialBean);
								pLibcodeBean.setErrorNum(pLibcodeBean.getErrorNum()+1);
							}
						} catch (Exception e) {
							nowTime=DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
							System.out.println(nowTime+" "+"同步活动异常:"+e);
						}
												
					}
					
					// The failed activities are stored on the branch bean under
					// setErrorReaderBeans; failed registrations are only logged.
					pLibcodeBean.setErrorReaderBeans(errorSpecialBeans);
					for (Iterator iterator = errorSpecialBeans.iterator(); iterator.hasNext();) {
						IntegralActSpecialBean errorSpecialBean = (IntegralActSpecialBean) iterator.next();
						nowTime=DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
						System.out.println(nowTime+" "+"同步活动失败 "+"备注："+errorSpecialBean.getNotifyDesc()+" JSON:"+errorSpecialBean.getJsonInfo());
					}
					
					for (Iterator iterator = errorEnterForBeans.iterator(); iterator.hasNext();) {
						ReaderActionBean errorEnterForBean = (ReaderActionBean) iterator.next();
						nowTime=DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
						System.out.println(nowTime+" "+"同步报名失败 "+"备注："+errorEnterForBean.getAttachDesc()+" JSON:"+errorEnterForBean.getJsonInfo());
					}
					
				} catch (Exception e) {
					nowTime=DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
					// Counts already set on this branch's bean stay as they were when the
					// exception happened.
					System.out.println(nowTime+libcode+" "+"同步读者异常:"+e);
				}

			}
		} catch (Exception e) {
            // Reached when reading or parsing the config fails; branches parsed before the failure
            // stay in the list, but none of them is synced.
            e.printStackTrace();
            System.out.print("configJsonPath Exception:" + e);
        }
        // Each bean carries the branch's name and its activity and registration totals, successes
        // and errors.
        return pLibcodeList;
    }



}
