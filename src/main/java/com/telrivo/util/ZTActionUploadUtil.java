/*
 * Reads a JSON config file from the classpath root that lists library codes with their org ids,
 * then for each code loads activity records through the DAO and pushes each record to a remote
 * open API over HTTP. tbAction builds one PLibcodeBean per config entry, fills in its name, total,
 * success and error counts and failed records, and returns the list. Each activity also gets a
 * separate view-count update whose outcome is only logged. Nested catch blocks let a failing
 * activity or library code be logged and skipped while the rest carry on.
 */
package com.telrivo.util;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionSiteNameBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.PLibcodeBean;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ZTActionUploadUtil {
	/**
	 * Private constructor, so the class is used only through its static method.
	 */
	private ZTActionUploadUtil() {
	}

	/**
	 * The state argument picks both the query filter and the request. With 0 every record is sent
	 * by POST, with 1 only today's, with 3 only this month's, and with 2 every record is sent by
	 * PUT to the update URL. Any other value still queries and counts records but sends no upload
	 * request.
	 */
	public static List<PLibcodeBean> tbAction(int state) {
		String libraryName = NetOfficeConfig.getLibraryName();
		String nowTime = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
		List<PLibcodeBean> pLibcodeList = new ArrayList<PLibcodeBean>();
		System.out.println(nowTime + " ZTActionUpload 开始...");
		try {
			// The file is located as a filesystem path under the classpath root and opened with
			// FileInputStream.
			String configJsonPath = ZTActionUploadUtil.class.getResource("/")
					.toURI().getPath() + "action_upload_config.json";
			System.out.println(nowTime + " configJsonPath" + configJsonPath);
			InputStream input = new FileInputStream(configJsonPath);
			StringBuilder sb = new StringBuilder();
			byte[] buffer = new byte[1024];
			int length = 0;
			// Reads 1024-byte chunks until read returns -1, appending each chunk to the buffer.
			length = input.read(buffer);
			while (length != -1) {
				sb.append(new String(buffer, 0, length));
				length = input.read(buffer);
			}
			String jsonString = sb.toString();
			nowTime = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
			System.out.println(nowTime + " libcode config json :" + jsonString);
			// The config must have the top-level keys openApiUrl, actionUrl and libcodeList.
			JSONObject jsonObject = JSONObject.fromObject(jsonString);
			String openApiUrl = jsonObject.getString("openApiUrl");
			String actionUrl = jsonObject.getString("actionUrl");
			System.out.println(nowTime + " openApiUrl:" + openApiUrl);
			System.out.println(nowTime + " actionUrl:" + actionUrl);
			JSONArray jsonArray = jsonObject.getJSONArray("libcodeList");
			// Each entry supplies only libcode and orgid. The name and the counts are filled in
			// later, per code.
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject object = (JSONObject) jsonArray.get(i);
				System.out.println("libcode:" + object.getString("libcode"));
				System.out.println("orgid:" + object.getString("orgid"));
				PLibcodeBean pLibcodeBean = new PLibcodeBean();
				pLibcodeBean.setLibcode(object.getString("libcode"));
				pLibcodeBean.setOrgid(object.getString("orgid"));
				pLibcodeList.add(pLibcodeBean);
			}
			System.out.println(nowTime + " libcode size:" + pLibcodeList.size());
			// 获得今日日期
			String today = DateUtil.formatDate(DateUtil.getCurrentCNTimestamp());
			// 本月
			String yearMonth = DateUtil.getMonthFromTime(DateUtil
					.getCurrentCNTimestamp());
			DateUtil.getAddDateString(today, -1);
			for (PLibcodeBean pLibcodeBean : pLibcodeList) {
				String libcode = pLibcodeBean.getLibcode();
				try {
					pLibcodeBean.setName(DAOFactory.getPLibcode().getName(
							libcode));
					// This builds a WHERE fragment that drops records whose own state column is 0.
					// For example, state 3 with code dst adds a YYYY-MM equality on create_time
					// against the current month.
					String limit = "libcode = '" + libcode + "' AND state != 0";
					if (state == 1) {
						limit += " AND TO_CHAR(create_time, 'YYYY-MM-DD') = '"
								+ today + "'";
					}
					if (state == 3) {
						limit += " AND TO_CHAR(create_time, 'YYYY-MM') = '"
								+ yearMonth + "'";
					}
					// Only the GS code of the GZST library is narrowed to the child category ids.
					// An empty id string skips the filter, so every category stays.
					if (libraryName.equals("GZST") && libcode.equals("GS")) {
						 String categoryIds = CommonUtil.getAllChildCategoryIdsStr();
						 if(categoryIds.length() != 0)
						 {
						 limit += " AND category_id IN ("+ categoryIds + ")";
						 }

					}
					// Ascending create_time order makes uploads go oldest first.
					Collection acts = DAOFactory
							.getIntegralActSpecialDAO()
							.getSpecialBeansByLimitBySort(limit, "create_time",
									"ASC");
					nowTime = DateUtil.formatTime(DateUtil
							.getCurrentCNTimestamp());
					System.out
							.println(nowTime
									+ " =======================================");
					System.out.println(nowTime + " 分馆代码：" + libcode
							+ " 分馆名称：" + pLibcodeBean.getName());
					System.out.println(nowTime + " 活动记录数量：" + acts.size());
					Collection<IntegralActSpecialBean> errorSpecialBeans = new ArrayList<IntegralActSpecialBean>();

					// The total is the query count. Success plus error can come out lower, because
					// an exception inside an activity increments neither.
					pLibcodeBean.setTotalNum(acts.size());
					int row = 0;
					for (Iterator it = acts.iterator(); it.hasNext();) {
						IntegralActSpecialBean bean = (IntegralActSpecialBean) it
								.next();
						// Each listed row is reloaded by id, and the reloaded bean replaces the
						// listed one for everything below.
						bean = DAOFactory.getIntegralActSpecialDAO().getBean(
								bean.getId());
						String actionPath = bean.getPlaybillPic();
						if (actionPath == null)
							actionPath = "";
						// A stored playbill path is served under actionUrl/presentpic/. Without
						// one, a fixed placeholder image under actionUrl is used.
						if (actionPath.length() != 0) {
							actionPath = actionUrl + "/presentpic/" + actionPath;
						} else {
							actionPath = actionUrl + "/web/images/nopicture.jpg";
						}
						row++;
						try {
							int isActivity = 0;
							if (bean.getEndAge() > 0 || bean.getStartAge() > 0)
								isActivity = 1;
							String lableName = bean.getPlaybillPicTag();
							if (lableName == null)
								lableName = "";
							if (lableName.length() > 15)
								lableName = lableName.substring(0, 15);
							String classifyName = CommonUtil
									.getActionCategoryName(bean.getCategoryId());
							
							// An empty category name is replaced by a fixed "unknown category"
							// label.
							if (classifyName.length() == 0)
								classifyName = "未知分类";
	
							String subhead = bean.getActionSite() ;
							if(subhead == null) subhead = "";
							if(subhead.length() == 0) subhead = "空";
                               
							 // Site lookup differs by code: dst and GS each use their own
							 // CommonUtil lookup. Other codes keep a freshly constructed
							 // ActionSiteNameBean, so siteId and siteName come from its defaults.
							 ActionSiteNameBean actionSiteName = new ActionSiteNameBean();
						        if ((libcode.equals("dst"))) {
						        	actionSiteName = CommonUtil.getActionSiteName(bean.getActionSite());
						        }
						        else if((libcode.equals("GS")))
						        {
						        	actionSiteName = CommonUtil.getGSTActionSiteName(bean.getActionSite());
							    }
							JSONObject object = new JSONObject();
							object.put("id", bean.getId());
							object.put("orgId", pLibcodeBean.getOrgid());
							object.put("title", bean.getName());
							object.put("subhead", "");
							object.put("coverImg", actionPath);
							// A null description or address is sent as a single space rather than
							// omitted.
							object.put("describe", bean.getSpecialDesc() == null? " ":bean.getSpecialDesc());
							object.put("publishTime",
									DateUtil.formatTime(bean.getCreateTime()));
							object.put("classifyId", bean.getCategoryId());
							object.put("classifyName", classifyName);
							object.put("quotaNum", bean.getEnterForLimitNum());
							
							object.put("siteId", actionSiteName.getId());
							object.put("siteName",actionSiteName.getName());
							object.put("address",
									bean.getActionSite() == null ? " ":bean.getActionSite());
							object.put("advanceRegisterTime",
									DateUtil.formatTime(bean
											.getEnterForStartTime()));

							object.put("advanceRegisterEndTime",
									DateUtil.formatTime(bean
											.getEnterForEndTime()));
							object.put("advanceRegisterDay", 0);
							object.put("activityStartTime",
									DateUtil.formatTime(bean.getActStartTime()));
							object.put("activityEndTime",
									DateUtil.formatTime(bean.getActEndTime()));
							object.put("businessLink", "");
							object.put("reprintSource", "");
							object.put("sourceLink", "");
							object.put("pcDetailLink", actionUrl
									+ "/web/integral.do?actionCmd=viewSP&id="
									+ bean.getId());
							object.put("wxDetailLink", actionUrl
									+ "/mb/weixin.do?cmd=viewAction&id="
									+ bean.getId());
							// The POST body is a one-element JSON array, while the PUT update
							// below sends the bare object.
							JSONArray array = new JSONArray();
							array.add(object);
							String json = array.toString();
							nowTime = DateUtil.formatTime(DateUtil
									.getCurrentCNTimestamp());

							String result = "";
							// States 0, 1 and 3 create records with a POST to openApiUrl. State 2
							// updates by PUT to openApiUrl/update/{id}.
							if (state == 0 || state == 1 || state == 3) {
								result = ZThttpClient.connectToWebNoToken(
										openApiUrl, "POST", json);
							}
							if (state == 2) {
								String addUrl = openApiUrl + "/update/" + bean.getId();
								result = ZThttpClient.connectToWebNoToken(
										addUrl, "PUT", object.toString());
							}
							
							System.out.println(nowTime + " 同步活动名称："+bean.getName()+":" + result);
							
							// The response must be JSON carrying code and desc. Only code "200"
							// counts as a success. Otherwise the sent JSON and the desc are kept
							// on the bean for the error report. An exception here jumps to the
							// outer catch, and neither counter moves.
							JSONObject resultObj = JSONObject
									.fromObject(result);
							String code = resultObj.getString("code");
							String desc = resultObj.getString("desc");
							if (code == null)
								code = "";
							if (code.equals("200")) {
								pLibcodeBean
										.setSuccessNum(pLibcodeBean
												.getSuccessNum() + 1);
							} else {
								bean.setJsonInfo(json);
								bean.setNotifyDesc(desc);
								errorSpecialBeans.add(bean);
								pLibcodeBean.setErrorNum(pLibcodeBean
										.getErrorNum() + 1);
							}
							// 同步浏览量
							try {
									
								// The view count is pushed by a separate PUT to /updateviewcount
								// even when the upload failed. Its own catch keeps its errors out
								// of the counts.
								JSONObject viewObject = new JSONObject();
								viewObject.put("id", bean.getId());
								viewObject.put("orgId", pLibcodeBean.getOrgid());
								viewObject.put("viewCount", bean.getViewCount());
								
								String viewCountActionUrl =  openApiUrl + "/updateviewcount";
								String viewCountResult = ZThttpClient.connectToWebNoToken(viewCountActionUrl, "PUT", viewObject.toString());
								JSONObject viewCountResultObject = JSONObject.fromObject(viewCountResult);
								String viewCountCode = viewCountResultObject.getString("code");
								if(viewCountCode == null) viewCountCode = "";
								if(!(viewCountCode.equals("200")))
								{
									System.out.println(nowTime+" updateviewcount 同步活动失败:" + viewCountResult);
								} 
							} catch(Exception ex)
							{
								System.out.println(nowTime + " updateviewcount 同步活动异常:" + ex);
							}
						
						} catch (Exception e1) {
							nowTime = DateUtil.formatTime(DateUtil
									.getCurrentCNTimestamp());
							System.out.println(nowTime + " 同步活动异常:" + e1);
						}
					}
					// Failed records are attached to the code's bean so the caller can inspect
					// them, then each one is logged with its desc and JSON.
					pLibcodeBean.setErrorReaderBeans(errorSpecialBeans);

					for (Iterator it = errorSpecialBeans.iterator(); it
							.hasNext();) {
						IntegralActSpecialBean errorBean = (IntegralActSpecialBean) it
								.next();
						nowTime = DateUtil.formatTime(DateUtil
								.getCurrentCNTimestamp());
						System.out.println(nowTime + " 同步活动失败 备注："
								+ errorBean.getNotifyDesc() + " JSON:"
								+ errorBean.getJsonInfo());
					}

				} catch (Exception e) {
					// A failure for one code, such as a name lookup or query error, is logged and
					// the loop moves to the next code. Counts set before the failure stay on the
					// bean.
					nowTime = DateUtil.formatTime(DateUtil
							.getCurrentCNTimestamp());
					System.out.println(nowTime + libcode + " 同步读者异常:" + e);
				}
			}
		} catch (Exception e) {
			// A config read or parse failure ends the run here. The beans added before it are
			// still returned.
			e.printStackTrace();
			System.out.print("configJsonPath Exception:" + e);
		}
		// The list is returned in every case, holding one bean per config entry that was parsed.
		return pLibcodeList;

	}

}
