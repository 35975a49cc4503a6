/*
 * Serves the back-office pages for activity records: creating, editing, listing and deleting them,
 * their look-back entries, poster and gift image removal, sign-in and enrolment QR codes, a Word
 * sign-in sheet, Excel import and a full Lucene index rebuild. All requests enter execute, which
 * checks the HTTP method and the logged-in admin, then branches on the actionCmd parameter. Each
 * branch checks a permission, reads parameters through ParamUtil, calls DAOs from DAOFactory, puts
 * results on the request and picks a Struts forward name. The XML, JSON, redirect and
 * method-rejection paths write or skip the response themselves and return null. getBeanByForm
 * turns the edit form into a bean for add and update, and isInsideFolder keeps file paths inside a
 * given web folder.
 */
package com.telrivo.action;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.telrivo.auth.AdminPermission;
import com.telrivo.auth.OnlineAdmin;
import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionGiftBean;
import com.telrivo.db.ActionLookBackBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.DateArrangeBean;
import com.telrivo.db.IntegralActCategoryBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.MessageBean;
import com.telrivo.db.jdbc.IntegralActSpecialDAOImplJDBC;
import com.telrivo.exception.BadInputException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.NotLoginException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.search.LuceneUtil;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.CustomXWPFDocument;
import com.telrivo.util.DateUtil;
import com.telrivo.util.ExcelActionUtil;
import com.telrivo.util.FileUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.PictureUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;
import com.telrivo.util.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.nio.file.FileSystems;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.poi.POIXMLDocument;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.wltea.analyzer.lucene.IKAnalyzer;

/**
 * Struts action with one entry point, execute. Every branch shares the admin identity, library
 * code, client IP and timestamp taken at the start of the call. No per-request state is kept on
 * the instance.
 */
public class SpecialAction extends Action {
	/**
	 * The execute method declares its own local message that hides this field. Anything written to
	 * the Message attribute comes from that local, never from this field.
	 */
	private String message;

	/**
	 * Runs the branch chosen by actionCmd and forwards to the mapping named by target, which
	 * defaults to "listActSpecial". An unknown actionCmd runs no branch and forwards there with an
	 * empty message. Any exception thrown inside the try block turns target into "error" and
	 * stores a Struts global error instead. Branches that already wrote their own response return
	 * null, so Struts does no forwarding for them.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Must run before any parameter is read, because the container decodes form parameters
		// with the encoding set at the first read. Chinese text posted in GBK would otherwise come
		// out garbled.
		request.setCharacterEncoding("GBK");
		String target = "listActSpecial";
		String message = "";
		try {
			String method = request.getMethod();
			if (method == null) {
				method = "";
			}
			// Only these six methods go on to the admin check. Any other verb, such as PUT or
			// DELETE, returns null at once, so no forward happens and the response stays empty.
			if (method.equalsIgnoreCase("post")
					|| method.equalsIgnoreCase("get")
					|| method.equalsIgnoreCase("head")
					|| method.equalsIgnoreCase("trace")
					|| method.equalsIgnoreCase("connect")
					|| method.equalsIgnoreCase("options")) {
				// ok
			} else {
				return null;
			}
			OnlineAdminManager onlineAdminManager = OnlineAdminManager
					.getInstance();
			// The admin is looked up from the request, and its permission object is taken before
			// the login check. An admin ID of 0 is how a session without a login shows up, and it
			// ends in the error forward with the not-logged-in message.
			OnlineAdmin onlineAdmin = onlineAdminManager.getOnlineAdmin(request);
			AdminPermission permission = onlineAdmin.getPermission();
			String actionCmd = ParamUtil.getParameter(request, "actionCmd");
			if (onlineAdmin.getAdminID() == 0) {
				throw new NotLoginException("您还未登录系统，或系统超时退出！");
			}
			// The admin's library code scopes almost every query and insert below. Request
			// parameters named libcode are read in several branches but then replaced by this
			// value, except in the edit branch for the "999" code.
			String curLibcode = onlineAdmin.getLibCode();
			String curUser = onlineAdmin.getAdminName();
			String createIp = request.getRemoteAddr();
			// One timestamp is taken per request and reused for log entries, the creation mark,
			// the default date windows and the state filters. All of them therefore agree on what
			// "now" is.
			Timestamp now = DateUtil.getCurrentCNTimestamp();
			// Edit page for an existing record: loads it by id, fills every dropdown collection
			// the form needs and forwards to editActSpecial with IsSuccess 0, because nothing has
			// been saved yet.
			if (actionCmd.equals("edit")) {
				permission.ensureCanActSpecialUpdate();
				int id = ParamUtil.getParameterInt(request, "id");
				IntegralActSpecialBean specialBean = DAOFactory
						.getIntegralActSpecialDAO().getById(id);
				String libcode = specialBean.getLibcode();
				int categoryId = specialBean.getCategoryId();
				int isSuccess = 0;
				// Only an admin whose library code is "999" keeps the record's own library code.
				// Every other admin has it replaced by their own, so category and department lists
				// always come from the admin's library.
				if (!curLibcode.equals("999")) {
					libcode = curLibcode;
				}
				Collection parentCategoryBeans = new ArrayList();
				Collection childCategoryBeans = new ArrayList();
				Collection departmentBeans = new ArrayList();
				// The category lists depend on NetOfficeConfig.getIsUserLimitCategory(). With 0,
				// all parent and child categories of the library are loaded. With 1, only the
				// categories assigned to this admin and their children are loaded. Any other value
				// leaves both lists empty. Departments are loaded in every case, as long as
				// libcode is not empty.
				if (libcode.length() != 0) {
					if (NetOfficeConfig.getIsUserLimitCategory() == 0) {
						parentCategoryBeans = DAOFactory
								.getIntegralActCategoryDAO()
								.getParentByLibcode(libcode);
						childCategoryBeans = DAOFactory
								.getIntegralActCategoryDAO()
								.getChildCategoryByLibcode(libcode);
					} else if (NetOfficeConfig.getIsUserLimitCategory() == 1) {
						String pIds = onlineAdmin.getActionCategoryIds();
						String cIds = "0";
						if (pIds != null && !"".equals(pIds)) {
							// The admin's category ids are stored separated by semicolons and
							// become a comma list for the DAO, so "3;7" becomes "3,7". An admin
							// with no assigned categories skips this block and keeps the empty
							// lists.
							pIds = pIds.replace(";", ","); 	
							parentCategoryBeans = DAOFactory
									.getIntegralActCategoryDAO()
									.getCategoryBeansByIds(pIds); 		
							// Child ids are resolved from the parent ids. Only when at least one
							// child exists are they joined with commas (for example 11 and 12 give
							// "11,12") and loaded as beans. Otherwise childCategoryBeans stays an
							// empty list.
							Collection cIdsArray = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(pIds);
							if (cIdsArray.size() != 0) {	
								cIds = StringUtils.join(cIdsArray.toArray(), ",");
								childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(cIds);
							}
						}
					}
					departmentBeans = DAOFactory.getDepartmentDAO().getAllList(libcode);
				}
				// Sets a not-found message naming the requested id when the DAO returned null for
				// it.
				if (specialBean == null) {
					message = new StringBuilder("检索不到主键为 (").append(id).append(
							") 的记录。").toString();
				}

				ActionGiftBean actionGiftBean = null;
				// A lookup failure here, such as a record without a gift, is ignored. The page
				// then gets a null ActionGiftBean and shows empty gift fields.
				try {
					actionGiftBean = DAOFactory.getActionPresentDAO()
							.getActionGiftBeanBySpecialId(id);
				} catch (Exception e) {

				}

				// These parameter lists use curLibcode, not libcode. For a "999" admin editing
				// another library's record, they still come from the admin's own library.
				Collection specialTypeBeans = DAOFactory.getParameterDAO()
						.getSpecialTypeBeans(curLibcode);
				Collection serviceAreaBeans = DAOFactory.getParameterDAO()
						.getServiceAreaBeans(curLibcode);
				Collection specialBrandBeans = DAOFactory.getParameterDAO()
						.getSpecialBrandBeans(curLibcode);
				Collection siteNameBeans = DAOFactory.getParameterDAO()
						.getActionSiteNameBeans(curLibcode);
				Collection rdtypeBeans = DAOFactory.getReaderDAO()
						.getPRcTypeBeansByLibcode(curLibcode);
				Collection pLibcodeBeans = DAOFactory
						.getPLibcode().getBeans();
				target = "editActSpecial";
				request.setAttribute("IntegralActSpecialBean", specialBean);
				request.setAttribute("ActionGiftBean", actionGiftBean);
				request.setAttribute("ParentCategoryBeans", parentCategoryBeans);
				request.setAttribute("ChildCategoryBeans", childCategoryBeans);
				request.setAttribute("DepartmentBeans", departmentBeans);
				request.setAttribute("SpecialTypeBeans", specialTypeBeans);
				request.setAttribute("ServiceAreaBeans", serviceAreaBeans);
				request.setAttribute("SiteNameBeans", siteNameBeans);
				request.setAttribute("SpecialBrandBeans", specialBrandBeans);
				request.setAttribute("RdtypeBeans", rdtypeBeans);
				request.setAttribute("PLibcodeBeans", pLibcodeBeans);
				request.setAttribute("Libcode", libcode);
				request.setAttribute("CategoryId", categoryId);
				request.setAttribute("IsSuccess", isSuccess);
			} else if (actionCmd.equals("prepareAdd")) {
				permission.ensureCanActSpecialAdd();
				boolean isIpPermit = ConfigUtil.checkIpPermitHandler(curLibcode,
						createIp);
				if (!isIpPermit) {
					throw new Exception("您的登录IP地址不允许操作！");
				}
				String libcode = ParamUtil.getParameter(request, "libcode");
				int categoryId = ParamUtil.getParameterInt(request, "categoryId",
						0);
				// The libcode and categoryId parameters are read, but the library is always forced
				// to the admin's own. The chosen categoryId is only passed back for preselection.
				libcode = curLibcode;
				int isSuccess = 0;
				Collection parentCategoryBeans = new ArrayList();
				Collection childCategoryBeans = new ArrayList();
				Collection departmentBeans = new ArrayList();
				if (libcode.length() != 0) {
					if (NetOfficeConfig.getIsUserLimitCategory() == 0) {
						parentCategoryBeans = DAOFactory
								.getIntegralActCategoryDAO()
								.getParentByLibcode(libcode);
						childCategoryBeans = DAOFactory
								.getIntegralActCategoryDAO()
								.getChildCategoryByLibcode(libcode);
					} else if (NetOfficeConfig.getIsUserLimitCategory() == 1) {
						String pIds = onlineAdmin.getActionCategoryIds();
						String cIds = "0";
						if (pIds != null && !"".equals(pIds)) {
							pIds = pIds.replace(";", ","); 	
							parentCategoryBeans = DAOFactory
									.getIntegralActCategoryDAO()
									.getCategoryBeansByIds(pIds); 		
							Collection cIdsArray = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(pIds);
							if (cIdsArray.size() != 0) {	
								cIds = StringUtils.join(cIdsArray.toArray(), ",");
								childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(cIds);
							}
						}
					}
					departmentBeans = DAOFactory.getDepartmentDAO().getAllList(
							libcode);
				}
				Collection specialTypeBeans = DAOFactory.getParameterDAO()
						.getSpecialTypeBeans(curLibcode);
				Collection serviceAreaBeans = DAOFactory.getParameterDAO()
						.getServiceAreaBeans(curLibcode);
				Collection specialBrandBeans = DAOFactory.getParameterDAO()
						.getSpecialBrandBeans(curLibcode);
				Collection siteNameBeans = DAOFactory.getParameterDAO()
						.getActionSiteNameBeans(curLibcode);
				Collection rdtypeBeans = DAOFactory.getReaderDAO()
						.getPRcTypeBeansByLibcode(curLibcode);
				Collection pLibcodeBeans = DAOFactory
						.getPLibcode().getBeans();
				target = "editActSpecial";
				request.setAttribute("ParentCategoryBeans", parentCategoryBeans);
				request.setAttribute("ChildCategoryBeans", childCategoryBeans);
				request.setAttribute("DepartmentBeans", departmentBeans);
				request.setAttribute("SpecialTypeBeans", specialTypeBeans);
				request.setAttribute("ServiceAreaBeans", serviceAreaBeans);
				request.setAttribute("SpecialBrandBeans", specialBrandBeans);
				request.setAttribute("SiteNameBeans", siteNameBeans);
				request.setAttribute("RdtypeBeans", rdtypeBeans);
				request.setAttribute("PLibcodeBeans", pLibcodeBeans);
				request.setAttribute("Libcode", libcode);
				request.setAttribute("CategoryId", categoryId);
				request.setAttribute("IsSuccess", isSuccess);
			} else if (actionCmd.equals("add")) {
				permission.ensureCanActSpecialAdd();
				boolean isIpPermit = ConfigUtil.checkIpPermitHandler(curLibcode,
						createIp);
				if (!isIpPermit) {
					throw new Exception("您的登录IP地址不允许操作！");
				}
				String libcode = ParamUtil.getParameter(request, "libcode");
				int categoryId = ParamUtil.getParameterInt(request, "categoryId");
				String giftTitle = ParamUtil.getParameter(request, "giftTitle");
				String receiveEndTimeStr = ParamUtil.getParameter(request,
						"receiveEndTime");
				String giftImageFilename = ParamUtil.getParameter(request,
						"giftImageFilename");
				int isNeedCredit = ParamUtil.getParameterInt(request,
						"isGiftNeedCredit", 0);
				int isNeedWeixin = ParamUtil.getParameterInt(request,
						 "isGiftNeedWeixin", 0);
				int isNeedReader = ParamUtil.getParameterInt(request,
						 "isGiftNeedReader", 0);
				String remark = ParamUtil.getParameter(request, "remark");
				// getBeanByForm with no id in the request builds a fresh bean from the form. The
				// creator is then set from the session, not from the form.
				IntegralActSpecialBean info = getBeanByForm(request);
				info.setCreateUser(curUser);
				String name = info.getName();
				// The creation mark is the current time in milliseconds as text, for example
				// 1700000000000 becomes "1700000000000". Together with the creator it is how the
				// new row's id is found again, because create's return value is not used.
				String createTimeMark = String.valueOf(now.getTime());
				info.setCreateTimeMark(createTimeMark);
				libcode = curLibcode;
				int isSuccess = 1;
				// The insert must come before getSpecialIdByMark below. Otherwise the mark lookup
				// finds no row to return.
				DAOFactory.getIntegralActSpecialDAO().create(info);
				Collection parentCategoryBeans = new ArrayList();
				Collection childCategoryBeans = new ArrayList();
				Collection departmentBeans = new ArrayList();
				if (libcode.length() != 0) {
					if (NetOfficeConfig.getIsUserLimitCategory() == 0) {
						parentCategoryBeans = DAOFactory
								.getIntegralActCategoryDAO()
								.getParentByLibcode(libcode);
						childCategoryBeans = DAOFactory
								.getIntegralActCategoryDAO()
								.getChildCategoryByLibcode(libcode);
					} else if (NetOfficeConfig.getIsUserLimitCategory() == 1) {
						String pIds = onlineAdmin.getActionCategoryIds();
						String cIds = "0";
						if (pIds != null && !"".equals(pIds)) {
							pIds = pIds.replace(";", ","); 	
							parentCategoryBeans = DAOFactory
									.getIntegralActCategoryDAO()
									.getCategoryBeansByIds(pIds); 		
							Collection cIdsArray = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(pIds);
							if (cIdsArray.size() != 0) {	
								cIds = StringUtils.join(cIdsArray.toArray(), ",");
								childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(cIds);
							}
						}
					}
					departmentBeans = DAOFactory.getDepartmentDAO().getAllList(
							libcode);
				}
				// The log text joins the name, the enrolment quota, the enrolment period as
				// formatted by DateUtil.changeLinkTime and the poster file name. It is stored with
				// log code 140 for additions; updates use 141, deletions 142 and image removals
				// 325.
				String content = new StringBuilder(String.valueOf(name))
						.append("，名额数量：").append(info.getEnterForLimitNum()).append("，报名时间： ")
						.append(
								DateUtil.changeLinkTime(info.getEnterForStartTime(),
										info.getEnterForEndTime())).append("，图片：")
						.append(info.getPlaybillPic()).toString();
				SystemUtil.createSystemLog(curLibcode, 140, content, curUser,
						createIp, now);

				// An empty gift deadline falls back to a far-future value, so the gift stays
				// claimable. The form sends minute precision, so ":00" is appended to give the
				// seconds that DateUtil.changeTimestamp parses.
				if (receiveEndTimeStr.length() == 0) {
					receiveEndTimeStr = "3000-01-01 00:00";
				}
				Timestamp receiveEndTime = DateUtil
						.changeTimestamp(new StringBuilder(String.valueOf(
								receiveEndTimeStr)).append(":00").toString());
				// Recovers the new record's id by creator and creation mark. Two records created
				// by the same user in the same millisecond would share a mark.
				int specialId = DAOFactory.getIntegralActSpecialDAO()
						.getSpecialIdByMark(curUser, createTimeMark);
				DAOFactory.getActionPresentDAO().createGift(curLibcode,
						specialId, giftTitle, giftImageFilename, receiveEndTime,
						0, isNeedReader, isNeedCredit, isNeedWeixin, curUser, now, 1,
						remark);
				Collection specialTypeBeans = DAOFactory.getParameterDAO()
						.getSpecialTypeBeans(curLibcode);
				Collection serviceAreaBeans = DAOFactory.getParameterDAO()
						.getServiceAreaBeans(curLibcode);
				Collection specialBrandBeans = DAOFactory.getParameterDAO()
						.getSpecialBrandBeans(curLibcode);
				// QR images are named after the record id, so id 42 gives qr_code_42.png and
				// qr_url_code_42.png in the web app's /tmp folder. The update branch writes the
				// same names, so saving again overwrites them.
				String qrCodefileName = new StringBuilder("qr_code_").append(
						specialId).append(".png").toString();
				String qrUrlCodefileName = new StringBuilder("qr_url_code_")
						.append(specialId).append(".png").toString();
				String filePath = new StringBuilder(String.valueOf(request
						.getRealPath("/tmp"))).append(File.separator).append(
						qrCodefileName).toString();
				String urlFilePath = new StringBuilder(String.valueOf(request
						.getRealPath("/tmp"))).append(File.separator).append(
						qrUrlCodefileName).toString();
				// Any failure while building the QR codes, such as an unwritable folder, is
				// swallowed. The record and gift stay saved and the page still reports success.
				try {
					// The first code holds a plain query-style payload, for id 42
					// "specialId=42&dateId=0". The second holds a link to the record's mobile view
					// page.
					String qrCodeData = new StringBuilder("specialId=").append(
							specialId).append("&dateId=").append(0).toString();
					String scheme = request.getScheme();
					String serverName = request.getServerName();
					String domainName = ConfigUtil.getConfigValueByName(
							curLibcode, "domainName");
					// The link base starts as scheme plus request host. A configured domainName
					// replaces it: used as-is when it starts with "http", otherwise prefixed with
					// the request scheme. The port is appended afterwards in either case unless it
					// is 80, so port 8080 adds ":8080".
					String url = new StringBuilder(String.valueOf(scheme))
							.append("://").append(serverName).toString();
					if (domainName.length() != 0) {
						if (domainName.startsWith("http")) {
							url = domainName;
						} else {
							url = new StringBuilder(String.valueOf(scheme))
									.append("://").append(domainName).toString();
						}
					}
					String qrUrlCodeData = new StringBuilder(String.valueOf(url))
							.append(
									request.getServerPort() == 80 ? ""
											: new StringBuilder(":").append(
													request.getServerPort())
													.toString()).append(
											"/action/mb/weixin.do?cmd=viewAction&id=")
							.append(specialId).toString();
					String charset = "UTF-8";
					// Error correction level L (the lowest ZXing level) keeps the symbol as sparse
					// as possible. Width and height of 400 give 400 by 400 pixel images.
					Map<EncodeHintType, ErrorCorrectionLevel> hintMap = new HashMap<EncodeHintType, ErrorCorrectionLevel>();
					hintMap.put(EncodeHintType.ERROR_CORRECTION,
							ErrorCorrectionLevel.L);
					int qrCodewidth = 400;
					int qrCodeheight = 400;
					// Encoding the string to UTF-8 and decoding it back leaves it unchanged. The
					// character set used for encoding is set by the hint map, which only sets
					// error correction.
					BitMatrix matrix = new MultiFormatWriter().encode(new String(
							qrCodeData.getBytes(charset), charset),
							BarcodeFormat.QR_CODE, qrCodewidth, qrCodeheight,
							hintMap);
					// The image format is taken from the text after the last dot of the path, here
					// "png", so the extension in the file name decides the output format.
					MatrixToImageWriter.writeToFile(matrix, filePath.substring(
							filePath.lastIndexOf('.') + 1), new File(filePath));
					BitMatrix urlMatrix = new MultiFormatWriter().encode(
							new String(qrUrlCodeData.getBytes(charset), charset),
							BarcodeFormat.QR_CODE, qrCodewidth, qrCodeheight,
							hintMap);
					MatrixToImageWriter.writeToFile(urlMatrix, urlFilePath
							.substring(urlFilePath.lastIndexOf('.') + 1),
							new File(urlFilePath));
				} catch (Exception e1) {
				}
				Collection rdtypeBeans = DAOFactory.getReaderDAO()
						.getPRcTypeBeansByLibcode(curLibcode);
				Collection siteNameBeans = DAOFactory.getParameterDAO()
						.getActionSiteNameBeans(curLibcode);
				Collection pLibcodeBeans = DAOFactory
						.getPLibcode().getBeans();
				// Only records with isGroupAction 0 go into the search index, matching the filter
				// used by buildIndex. Index failures are ignored, so a broken index never blocks
				// saving.
				try {
					if (info.getIsGroupAction() == 0) {
						LuceneUtil.insert(specialId);
					}
				} catch (Exception e) {

				}
				message = "添加成功！";
				target = "editActSpecial";
				request.setAttribute("ParentCategoryBeans", parentCategoryBeans);
				request.setAttribute("ChildCategoryBeans", childCategoryBeans);
				request.setAttribute("DepartmentBeans", departmentBeans);
				request.setAttribute("SpecialTypeBeans", specialTypeBeans);
				request.setAttribute("ServiceAreaBeans", serviceAreaBeans);
				request.setAttribute("SpecialBrandBeans", specialBrandBeans);
				request.setAttribute("SiteNameBeans", siteNameBeans);
				request.setAttribute("PLibcodeBeans", pLibcodeBeans);
				request.setAttribute("RdtypeBeans", rdtypeBeans);
				request.setAttribute("Libcode", libcode);
				request.setAttribute("CategoryId", categoryId);
				request.setAttribute("IsSuccess", isSuccess);
			} else if (actionCmd.equals("update")) {
				permission.ensureCanActSpecialUpdate();
				boolean isIpPermit = ConfigUtil.checkIpPermitHandler(curLibcode,
						createIp);
				if (!isIpPermit) {
					throw new Exception("您的登录IP地址不允许操作！");
				}
				String libcode = ParamUtil.getParameter(request, "libcode");
				int categoryId = ParamUtil.getParameterInt(request, "categoryId");
				int id = ParamUtil.getParameterInt(request, "id");
				int giftId = ParamUtil.getParameterInt(request, "giftId", 0);
				String giftTitle = ParamUtil.getParameter(request, "giftTitle");
				String remark = ParamUtil.getParameter(request, "remark");
				String receiveEndTimeStr = ParamUtil.getParameter(request,
						"receiveEndTime");
				String giftImageFilename = ParamUtil.getParameter(request,
						"giftImageFilename");
				int isNeedCredit = ParamUtil.getParameterInt(request,
						"isGiftNeedCredit", 0);
				int isNeedWeixin = ParamUtil.getParameterInt(request,
						 "isGiftNeedWeixin", 0);
				int isNeedReader = ParamUtil.getParameterInt(request,
						 "isGiftNeedReader", 0);
				// For a non-zero id, getBeanByForm starts from the stored record and overlays the
				// form fields. A separate copy is loaded just below to check ownership.
				IntegralActSpecialBean info = getBeanByForm(request);
				String name = info.getName();
				libcode = curLibcode;
				int isSuccess = 1;
				IntegralActSpecialBean specialBean = DAOFactory
						.getIntegralActSpecialDAO().getBean(id);
				// The form's createUser field is replaced with the stored creator, so saving never
				// changes who owns the record.
				info.setCreateUser(specialBean.getCreateUser());
				Collection parentCategoryBeans = new ArrayList();
				Collection childCategoryBeans = new ArrayList();
				Collection departmentBeans = new ArrayList();
				if (libcode.length() != 0) {
					if (NetOfficeConfig.getIsUserLimitCategory() == 0) {
						parentCategoryBeans = DAOFactory
								.getIntegralActCategoryDAO()
								.getParentByLibcode(libcode);
						childCategoryBeans = DAOFactory
								.getIntegralActCategoryDAO()
								.getChildCategoryByLibcode(libcode);
					} else if (NetOfficeConfig.getIsUserLimitCategory() == 1) {
						String pIds = onlineAdmin.getActionCategoryIds();
						String cIds = "0";
						if (pIds != null && !"".equals(pIds)) {
							pIds = pIds.replace(";", ","); 	
							parentCategoryBeans = DAOFactory
									.getIntegralActCategoryDAO()
									.getCategoryBeansByIds(pIds); 		
							Collection cIdsArray = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(pIds);
							if (cIdsArray.size() != 0) {	
								cIds = StringUtils.join(cIdsArray.toArray(), ",");
								childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(cIds);
							}
						}
					}
					departmentBeans = DAOFactory.getDepartmentDAO().getAllList(
							libcode);
				}
				ActionGiftBean actionGiftBean = null;
				// Saving is allowed for system administrators, for admins holding the update-all
				// permission, or for the record's creator. Anyone else gets the refusal message
				// and nothing is written, though the page is still rebuilt below.
				if (!permission.canAdminSystem()
						&& !permission.canActSpecialAllUpdate()
						&& !specialBean.getCreateUser().equals(curUser)) {
					message = "当前用户不是此活动记录创建人，也没有修改全部活动信息权限，不允许修改！";
				} else {
					int enterForNum = DAOFactory.getReaderActionDAO()
							.getEnterForNumberBySpecialId(id);
					if (info.getCarryNum() > 0) {
						int rdCarryNum = DAOFactory.getReaderActionDAO()
								.getCarryNumberBySpecialId(id);
						enterForNum += rdCarryNum;
					}
					DAOFactory.getIntegralActSpecialDAO().update(info);
					String content = new StringBuilder(String.valueOf(name))
							.append("，名额数量：").append(info.getEnterForLimitNum()).append(
									"，报名时间： ").append(
									DateUtil.changeLinkTime(info
											.getEnterForStartTime(), info
											.getEnterForEndTime())).append(
									"，图片：").append(info.getPlaybillPic())
							.toString();
					SystemUtil.createSystemLog(curLibcode, 141, content, curUser,
							createIp, now);
					try {
						if (receiveEndTimeStr.length() == 0) {
							receiveEndTimeStr = "3000-01-01 00:00";
						}
						Timestamp receiveEndTime = DateUtil
								.changeTimestamp(new StringBuilder(String
										.valueOf(receiveEndTimeStr)).append(
										":00").toString());
						// The gift row is chosen by the giftId parameter, which is 0 when the form
						// omits it. Any failure in this block is ignored and leaves ActionGiftBean
						// null on the page.
						DAOFactory.getActionPresentDAO().updateGift(giftId,
								giftTitle, giftImageFilename, receiveEndTime,
								0, isNeedReader, isNeedCredit, isNeedWeixin, 1, remark);
						actionGiftBean = DAOFactory.getActionPresentDAO()
								.getActionGiftBean(giftId);
					} catch (Exception e) {

					}
					message = "保存成功！";
				}
				Collection specialTypeBeans = DAOFactory.getParameterDAO()
						.getSpecialTypeBeans(curLibcode);
				Collection serviceAreaBeans = DAOFactory.getParameterDAO()
						.getServiceAreaBeans(curLibcode);
				Collection specialBrandBeans = DAOFactory.getParameterDAO()
						.getSpecialBrandBeans(curLibcode);
				String qrCodefileName = new StringBuilder("qr_code_")
						.append(id).append(".png").toString();
				String qrUrlCodefileName = new StringBuilder("qr_url_code_")
						.append(id).append(".png").toString();
				String filePath = new StringBuilder(String.valueOf(request
						.getRealPath("/tmp"))).append(File.separator).append(
						qrCodefileName).toString();
				String urlFilePath = new StringBuilder(String.valueOf(request
						.getRealPath("/tmp"))).append(File.separator).append(
						qrUrlCodefileName).toString();
				// Same QR pair as in the add branch, keyed by the edited id. Here a configured
				// domainName only replaces the host name, so the link is always the request scheme
				// plus "://" plus that value plus the optional port.
				try {
					String qrCodeData = new StringBuilder("specialId=").append(
							id).append("&dateId=").append(0).toString();
					String scheme = request.getScheme();
					String serverName = request.getServerName();
					String domainName = ConfigUtil.getConfigValueByName(
							curLibcode, "domainName");
					if (domainName.length() != 0) {
						serverName = domainName;
					}
					String qrUrlCodeData = new StringBuilder(String.valueOf(scheme))
							.append("://").append(serverName)
							.append(
									request.getServerPort() == 80 ? ""
											: new StringBuilder(":").append(
													request.getServerPort())
													.toString()).append(
											"/action/mb/weixin.do?cmd=viewAction&id=")
							.append(id).toString();
					String charset = "UTF-8";
					Map<EncodeHintType, ErrorCorrectionLevel> hintMap = new HashMap<EncodeHintType, ErrorCorrectionLevel>();
					hintMap.put(EncodeHintType.ERROR_CORRECTION,
							ErrorCorrectionLevel.L);
					int qrCodewidth = 400;
					int qrCodeheight = 400;
					BitMatrix matrix = new MultiFormatWriter().encode(new String(
							qrCodeData.getBytes(charset), charset),
							BarcodeFormat.QR_CODE, qrCodewidth, qrCodeheight,
							hintMap);
					MatrixToImageWriter.writeToFile(matrix, filePath.substring(
							filePath.lastIndexOf('.') + 1), new File(filePath));
					BitMatrix urlMatrix = new MultiFormatWriter().encode(
							new String(qrUrlCodeData.getBytes(charset), charset),
							BarcodeFormat.QR_CODE, qrCodewidth, qrCodeheight,
							hintMap);
					MatrixToImageWriter.writeToFile(urlMatrix, urlFilePath
							.substring(urlFilePath.lastIndexOf('.') + 1),
							new File(urlFilePath));
				} catch (Exception e1) {
				}
				Collection rdtypeBeans = DAOFactory.getReaderDAO()
						.getPRcTypeBeansByLibcode(curLibcode);
				Collection siteNameBeans = DAOFactory.getParameterDAO()
						.getActionSiteNameBeans(curLibcode);
				Collection pLibcodeBeans = DAOFactory
						.getPLibcode().getBeans();
				// Reloaded after the update, so the page shows what was stored, including values
				// the DAO may have normalised. It also runs when the ownership check refused the
				// save.
				specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(id);
				try {
					if (info.getIsGroupAction() == 0) {
						LuceneUtil.update(id);
					}
				} catch (Exception e) {

				}
				target = "editActSpecial";
				request.setAttribute("IntegralActSpecialBean", specialBean);
				request.setAttribute("ActionGiftBean", actionGiftBean);
				request.setAttribute("ParentCategoryBeans", parentCategoryBeans);
				request.setAttribute("ChildCategoryBeans", childCategoryBeans);
				request.setAttribute("DepartmentBeans", departmentBeans);
				request.setAttribute("SpecialTypeBeans", specialTypeBeans);
				request.setAttribute("ServiceAreaBeans", serviceAreaBeans);
				request.setAttribute("SpecialBrandBeans", specialBrandBeans);
				request.setAttribute("SiteNameBeans", siteNameBeans);
				request.setAttribute("PLibcodeBeans", pLibcodeBeans);
				request.setAttribute("RdtypeBeans", rdtypeBeans);
				request.setAttribute("Libcode", libcode);
				request.setAttribute("CategoryId", categoryId);
				request.setAttribute("IsSuccess", isSuccess);
			} else if (actionCmd.equals("list")) {
				permission.ensureCanActSpecialList();
				String cmd = ParamUtil.getParameter(request, "cmd");
				String libcode = ParamUtil.getParameter(request, "libcode");
				int categoryId = ParamUtil
						.getParameterInt(request, "categoryId", 0);
				// 9 is the "no filter" value for actType and state. Any value the code does not
				// recognise also adds no condition.
				int actType = ParamUtil.getParameterInt(request, "actType", 9);
				int state = ParamUtil.getParameterInt(request, "state", 9);
				int isShowTop = ParamUtil.getParameterInt(request, "isShowTop", 0);// 是否置顶
				int isLimitSelf = ParamUtil.getParameterInt(request, "isLimitSelf", 0);// 是否仅自己创建的
				String timeRangeName = ParamUtil.getParameter(request,
						"timeRangeName");
				String startDate = ParamUtil.getParameter(request, "startDate");
				String endDate = ParamUtil.getParameter(request, "endDate");
				String sort = ParamUtil.getParameter(request, "sort");
				String order = ParamUtil.getParameter(request, "order");
				String createUser = ParamUtil.getParameter(request, "createUser");
				String searchKey = ParamUtil.getParameter(request, "searchKey");
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", 20);

				// Values that fail the forbidden string or character checks are blanked rather
				// than rejected. A blanked date then falls back to the defaults below, and a
				// blanked creator or keyword drops that filter.
				if (StringUtil.isForbiddenString(startDate)) {
					startDate = "";
				}
				if (StringUtil.isForbiddenChar(startDate)) {
					startDate = "";
				}
				if (StringUtil.isForbiddenString(endDate)) {
					endDate = "";
				}
				if (StringUtil.isForbiddenChar(endDate)) {
					endDate = "";
				}
				if (StringUtil.isForbiddenString(createUser)) {
					createUser = "";
				}
				if (StringUtil.isForbiddenChar(createUser)) {
					createUser = "";
				}
				if (StringUtil.isForbiddenString(searchKey)) {
					searchKey = "";
				}
				if (StringUtil.isForbiddenChar(searchKey)) {
					searchKey = "";
				}
				// Only "actDate" survives as given. Every other value, including empty, becomes
				// "createDate", so the date filter below picks one of two known columns.
				if (timeRangeName.equals("actDate")) {
					timeRangeName = "actDate";
				} else if (timeRangeName.equals("createDate")) {
					timeRangeName = "createDate";
				} else {
					timeRangeName = "createDate";
				}

				libcode = curLibcode;
				String today = DateUtil.formatDate(now);
				// Without dates, the window is the 365 days up to today. Since startDate is never
				// empty after this, the date condition further down is always added.
				if (startDate.length() == 0) {
					startDate = DateUtil.getAddDateString(today, -365);
				}
				if (endDate.length() == 0) {
					endDate = today;
				}

				// Deletion runs before the list is queried, so the redisplayed page no longer
				// shows the removed row. It needs the delete permission and an allowed IP.
				if (cmd.equals("delete")) {
					permission.ensureCanActSpecialDelete();
					boolean isIpPermit = ConfigUtil.checkIpPermitHandler(
							curLibcode, createIp);
					if (!isIpPermit) {
						throw new Exception("您的登录IP地址不允许操作！");
					}
					int id = ParamUtil.getParameterInt(request, "id");
					IntegralActSpecialBean specialBean = DAOFactory
							.getIntegralActSpecialDAO().getById(id);
					String name = specialBean.getName();
					String limit = new StringBuilder("special_id = ").append(id)
							.toString();
					int readerActionNumbers = DAOFactory.getReaderActionDAO()
							.getNumberOfReaderActionBeansByLimit(limit);
					// A record can be deleted by a system administrator or its creator, and only
					// while no reader action row (enrolment or sign-in) points at it. Otherwise
					// only the message changes.
					if (!permission.canAdminSystem()
							&& !specialBean.getCreateUser().equals(curUser)) {
						message = "当前用户不是此活动记录创建人，也没有管理员权限，不允许删除！";
					} else if (readerActionNumbers != 0) {
						message = "该活动信息已经有报名或签到记录，不允许删除！要删除先删除报名或签到记录。";
					} else {
						// The record goes first, then its date arrangements. Only non-group
						// records are removed from the index, mirroring how they were added.
						DAOFactory.getIntegralActSpecialDAO().deleteById(id);
						DAOFactory.getDateArrangeDAO().deleteBySpecialId(id);
						try {
							if (specialBean.getIsGroupAction() == 0) {
								LuceneUtil.delete(id);
							}
						} catch (Exception e) {

						}
						message = "记录删除成功！";
						SystemUtil.createSystemLog(curLibcode, 142, name,
								curUser, createIp, now);
					}
				}
				Collection pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
				Collection parentCategoryBeans = new ArrayList();
				Collection childCategoryBeans = new ArrayList();
				if (libcode.length() != 0) {
					if (NetOfficeConfig.getIsUserLimitCategory() == 0) {
						parentCategoryBeans = DAOFactory
								.getIntegralActCategoryDAO()
								.getParentByLibcode(libcode);
						childCategoryBeans = DAOFactory
								.getIntegralActCategoryDAO()
								.getChildCategoryByLibcode(libcode);
					} else if (NetOfficeConfig.getIsUserLimitCategory() == 1) {
						String pIds = onlineAdmin.getActionCategoryIds();
						String cIds = "0";
						if (pIds != null && !"".equals(pIds)) {
							pIds = pIds.replace(";", ","); 	
							parentCategoryBeans = DAOFactory
									.getIntegralActCategoryDAO()
									.getCategoryBeansByIds(pIds); 		
							Collection cIdsArray = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(pIds);
							if (cIdsArray.size() != 0) {	
								cIds = StringUtils.join(cIdsArray.toArray(), ",");
								childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(cIds);
							}
						}
					}
				}
				// limit is a SQL WHERE fragment built step by step. It always starts with the
				// library condition, so the "length() != 0" checks before appending " AND " are
				// always true here.
				String limit = new StringBuilder("libcode = '")
						.append(libcode).append("'").toString();

				if (isShowTop != 0) {
					limit = new StringBuilder(String.valueOf(limit)).append(
							" AND is_show_top = 1").toString();
				}
				
				if (isLimitSelf != 0) {
					limit = new StringBuilder(String.valueOf(limit)).append(
							" AND create_user = '").append(curUser)
							.append("'").toString();
				}
				
				if (createUser.length() != 0) {
					limit = new StringBuilder(String.valueOf(limit)).append(
							" AND create_user = '").append(createUser)
							.append("'").toString();
				}

				// For a top-level category (pId 0) the filter covers its children and itself:
				// category 5 with children 11 and 12 gives "category_id IN (11,12,5)". A child
				// category, a lookup failure, or a parent without children gives "category_id =
				// 5".
				if (categoryId != 0) {
					if (limit.length() != 0) {
						limit = new StringBuilder(String.valueOf(limit))
								.append(" AND ").toString();
					}
					String childCategoryIds = "";
					try {
						IntegralActCategoryBean categoryBean = DAOFactory
								.getIntegralActCategoryDAO().getById(categoryId);
						if (categoryBean.getPId() == 0) {
							// 除了子付类别的活动也要检索出来
							Collection childBeans = DAOFactory
									.getIntegralActCategoryDAO().getChildByPId(
											categoryId);
							int count = 0;
							for (Iterator categoryIter = childBeans.iterator(); categoryIter
									.hasNext();) {
								IntegralActCategoryBean childBean = (IntegralActCategoryBean) categoryIter
										.next();
								childCategoryIds = new StringBuilder(String
										.valueOf(childCategoryIds))
										.append(childBean.getId()).toString();
								// A comma is added only after items that are not last, so three
								// children 11, 12 and 13 give "11,12,13" with no trailing comma.
								if (count < childBeans.size() - 1) {
									childCategoryIds = new StringBuilder(String
											.valueOf(childCategoryIds))
											.append(",").toString();
								}
								count++;
							}
						}
					} catch (Exception e) {

					}
					if (childCategoryIds.length() != 0) {
						childCategoryIds = new StringBuilder(String
								.valueOf(childCategoryIds)).append(",").append(
								categoryId).toString();
						limit = new StringBuilder(String.valueOf(limit))
								.append(" category_id IN (").append(
										childCategoryIds).append(")").toString();
					} else {
						limit = new StringBuilder(String.valueOf(limit))
								.append("category_id = ").append(categoryId)
								.toString();
					}
				} else {
					// Without a chosen category, an admin limited to categories (setting 1) sees
					// only child ids plus assigned parent ids. For pIds "3;7" with children 11 and
					// 12 the list is "11,12, 3,7". With no children it is "0, 3,7", and with no
					// assigned categories it is just "0".
					if(NetOfficeConfig.getIsUserLimitCategory()==1){
						String pIds = onlineAdmin.getActionCategoryIds();
						String cIds = "0";
						if (pIds != null && !"".equals(pIds)) {
							pIds = pIds.replace(";", ","); 	
							Collection cIdsArray = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(pIds);
							if (cIdsArray.size() != 0) {	
								cIds = StringUtils.join(cIdsArray.toArray(), ",");
							}
							cIds = cIds + ", " + pIds;
						}
						limit = new StringBuilder(String.valueOf(limit)).append(
						" AND category_id IN (").append(cIds).append(")").toString();
					}
					// The global child-category list from CommonUtil is applied on top of any
					// admin restriction. When both apply, a row must match both IN lists.
					String childCategoryIdsStr = CommonUtil
							.getAllChildCategoryIdsStr();
					if (childCategoryIdsStr.length() != 0) {
						limit = new StringBuilder(String.valueOf(limit))
								.append(" AND category_id IN (").append(
										childCategoryIdsStr).append(")")
								.toString();
					}
				}
				if (actType != 9) {
					if (limit.length() != 0) {
						limit = new StringBuilder(String.valueOf(limit))
								.append(" AND ").toString();
					}
					limit = new StringBuilder(String.valueOf(limit)).append(
							"act_type = ").append(actType).toString();
				}

				String nowTime = DateUtil.formatTime(now);
				// State filters: 0 and 3 match those stored states directly. The others exclude
				// states 0 and 3 and compare times with now: 1 means sign-in has not started, 2
				// means sign-in is open, 5 means the activity is running, 4 means it has ended.
				// The comparisons are string comparisons of TO_CHAR output, so they depend on
				// nowTime using the same year-to-second layout.
				if (state == 0) {
					limit = new StringBuilder(String.valueOf(limit)).append(
							" AND state = 0").toString();
				} else if (state == 1) {
					limit = new StringBuilder(String.valueOf(limit)).append(
							" AND state NOT IN (0, 3) AND "
									+ "TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') > '")
							.append(nowTime).append("'").toString();
				} else if (state == 2) {
					limit = new StringBuilder(String.valueOf(limit)).append(
							" AND state NOT IN (0, 3) AND "
									+ "TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '")
							.append(nowTime).append("'").append(
									" AND TO_CHAR(sign_end_time, 'YYYY-MM-DD HH24:MI:SS') > '")
							.append(nowTime).append("'").toString();
				} else if (state == 5) {
					limit = new StringBuilder(String.valueOf(limit)).append(
							" AND state NOT IN (0, 3) AND "
									+ "TO_CHAR(act_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '")
							.append(nowTime).append("'").append(
									" AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') > '")
							.append(nowTime).append("'").toString();
				} else if (state == 3) {
					limit = new StringBuilder(String.valueOf(limit)).append(
							" AND state = 3").toString();
				} else if (state == 4) {
					limit = new StringBuilder(String.valueOf(limit)).append(
							" AND state NOT IN (0, 3) AND "
									+ "TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') < '")
							.append(nowTime).append("'").toString();
				}

				if (searchKey.length() != 0) {
					StringUtil.isForbiddenString(searchKey);
					if (limit.length() != 0) {
						limit = new StringBuilder(String.valueOf(limit))
								.append(" AND ").toString();
					}
					limit = new StringBuilder(String.valueOf(limit)).append(
							"name LIKE '%").append(searchKey).append("%'")
							.toString();
				}
				// The upper bound is midnight after endDate, so BETWEEN covers all of the last
				// day. A range from day D1 to D2 becomes D1 00:00:00 up to (D2 + 1) 00:00:00.
				if (startDate.length() != 0) {
					if (endDate.length() == 0) {
						endDate = startDate;
					}
					String endDate2 = DateUtil.getAddDateString(endDate, 1);
					if (limit.length() != 0) {
						limit = new StringBuilder(String.valueOf(limit))
								.append(" AND ").toString();
					}

					if (timeRangeName.equals("createDate")) {
						limit = new StringBuilder(String.valueOf(limit)).append(
								"create_time BETWEEN TO_DATE('").append(
								startDate).append(
								" 00:00:00', 'YYYY-MM-DD HH24:MI:SS') AND TO_DATE( '").append(
								endDate2).append(
								" 00:00:00', 'YYYY-MM-DD HH24:MI:SS')")
								.toString();
					} else {
						limit = new StringBuilder(String.valueOf(limit)).append(
								"act_start_time BETWEEN TO_DATE('").append(
								startDate).append(
								" 00:00:00', 'YYYY-MM-DD HH24:MI:SS') AND TO_DATE( '").append(
								endDate2).append(
								" 00:00:00', 'YYYY-MM-DD HH24:MI:SS')")
								.toString();
					}
				}
				// Sort column and direction are limited to the listed names. Anything else becomes
				// empty and then falls back to create_time DESC.
				if (sort.equals("create_time")) {
					sort = "create_time";
				} else if (sort.equals("act_start_time")) {
					sort = "act_start_time";
				} else if (sort.equals("act_end_time")) {
					sort = "act_end_time";
				} else {
					sort = "";
				}
				if (order.equals("DESC")) {
					order = "DESC";
				} else if (order.equals("ASC")) {
					order = "ASC";
				} else {
					order = "";
				}
				if (sort.length() == 0) {
					sort = "create_time";
				}
				if (order.length() == 0) {
					order = "DESC";
				}
				System.out.println(new StringBuilder("limit:").append(limit)
						.toString());
				// The count uses the same fragment as the page query, so TotalBeans and the
				// offset/rows window describe the same result set.
				int totalBeans = DAOFactory.getIntegralActSpecialDAO()
						.getNumberOfBeansByLimit(limit);
				Collection integralActSpecialBeans = DAOFactory
						.getIntegralActSpecialDAO().getBeansByLimit(offset,
								rows, sort, order, limit);
				// Enrolment is counted live for each row on the page. Type 2 records with
				// isEnterForAll 1 use the "AllEnterFor2" queries and add each carrying reader's
				// own extra count. Others add one total carry count. For example, 10 enrolments
				// plus carries of 2 and 1 show 13.
				for (Iterator specialIter = integralActSpecialBeans.iterator(); specialIter
						.hasNext();) {
					IntegralActSpecialBean specialBean = (IntegralActSpecialBean) specialIter
							.next();
					int enterForNum = 0;
					if (specialBean.getActType() == 2
							&& specialBean.getIsEnterForAll() == 1) {
						enterForNum = DAOFactory.getReaderActionDAO()
								.getEnterForNumberBySpecialIdAllEnterFor2(
										specialBean.getId());
						if (specialBean.getCarryNum() > 0) {
							Vector rdidV = DAOFactory.getReaderActionDAO().getCarryRdidsBySpecialIdAllEnterFor2(specialBean.getId());
							for (int i = 0; i < rdidV.size(); i ++) {
								String rdidStr = (String) rdidV.get(i);
								int rdCarryNum = DAOFactory.getReaderActionDAO().getRdidCarryNumBySpecialIdAllEnterFor2(specialBean.getId(), rdidStr);
								enterForNum += rdCarryNum;
							}
							
						}
					} else {
						enterForNum = DAOFactory.getReaderActionDAO()
								.getEnterForNumberBySpecialId2(specialBean.getId());
						if (specialBean.getCarryNum() > 0) {
							int rdCarryNum = DAOFactory.getReaderActionDAO()
									.getCarryNumberBySpecialId2(specialBean.getId());
							enterForNum += rdCarryNum;
						}
					}
					specialBean.setEnterForNum(enterForNum);
				}
				target = "listActSpecial";
				request.setAttribute("PLibcodeBeans", pLibcodeBeans);
				request.setAttribute("ParentCategoryBeans", parentCategoryBeans);
				request.setAttribute("ChildCategoryBeans", childCategoryBeans);
				request.setAttribute("Offset", offset);
				request.setAttribute("TotalBeans", totalBeans);
				request.setAttribute("IntegralActSpecialBeans",
						integralActSpecialBeans);
				request.setAttribute("Libcode", libcode);
				request.setAttribute("SearchKey", searchKey);
				request.setAttribute("TimeRangeName", timeRangeName);
				request.setAttribute("StartDate", startDate);
				request.setAttribute("EndDate", endDate);
				request.setAttribute("CategoryId", categoryId);
				request.setAttribute("ActType", actType);
				request.setAttribute("State", state);
				request.setAttribute("Sort", sort);
				request.setAttribute("Order", order);
				request.setAttribute("Rows", rows);
				request.setAttribute("CreateUser", createUser);
				request.setAttribute("IsShowTop", isShowTop);
				request.setAttribute("IsLimitSelf", isLimitSelf);
			} else if (actionCmd.equals("listLookBack")) {
				permission.ensureCanLookBackManage();
				String cmd = ParamUtil.getParameter(request, "cmd");
				String libcode = ParamUtil.getParameter(request, "libcode");
				int categoryId = ParamUtil
						.getParameterInt(request, "categoryId", 0);
				int actType = ParamUtil.getParameterInt(request, "actType", 9);
				int state = ParamUtil.getParameterInt(request, "state", 9);
				String timeName = ParamUtil.getParameter(request, "timeName");
				String startDate = ParamUtil.getParameter(request, "startDate");
				String endDate = ParamUtil.getParameter(request, "endDate");
				String sort = ParamUtil.getParameter(request, "sort");
				String order = ParamUtil.getParameter(request, "order");
				String searchKey = ParamUtil.getParameter(request, "searchKey");
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", 20);
				// An empty timeName defaults to actDate. A forbidden value becomes empty, which
				// the date block below handles like actDate because only "createDate" selects the
				// other condition.
				if (timeName.length() == 0) {
					timeName = "actDate";
				}
				if (StringUtil.isForbiddenString(timeName)) {
					timeName = "";
				}				
				if (StringUtil.isForbiddenChar(timeName)) {
					timeName = "";
				}
				if (StringUtil.isForbiddenString(startDate)) {
					startDate = "";
				}				
				if (StringUtil.isForbiddenChar(startDate)) {
					startDate = "";
				}
				if (StringUtil.isForbiddenString(endDate)) {
					endDate = "";
				}				
				if (StringUtil.isForbiddenChar(endDate)) {
					endDate = "";
				}			
				if (StringUtil.isForbiddenString(sort)) {
					sort = "";
				}				
				if (StringUtil.isForbiddenChar(sort)) {
					sort = "";
				}
				if (StringUtil.isForbiddenString(order)) {
					order = "";
				}				
				if (StringUtil.isForbiddenChar(order)) {
					order = "";
				}			
				if (StringUtil.isForbiddenString(searchKey)) {
					searchKey = "";
				}				
				if (StringUtil.isForbiddenChar(searchKey)) {
					searchKey = "";
				}
				if (startDate.length() == 0) {
					startDate = DateUtil.formatDate(now);
					startDate = DateUtil.getAddDateString(startDate, -180);
				}
				if (endDate.length() == 0) {
					endDate = DateUtil.formatDate(now);
				}
				libcode = curLibcode;
				// Deletes the look-back entry attached to the given record id. Any failure,
				// including a record without one, only becomes the message text and the listing
				// still loads.
				if (cmd.equals("delete")) {
					try {
						int id = ParamUtil.getParameterInt(request, "id");
						ActionLookBackBean actionLookBackBean = DAOFactory
								.getActionRemarkDAO()
								.getActionLookBackBeanBySpecial(id);
						DAOFactory.getActionRemarkDAO().deleteLookBack(
								actionLookBackBean.getId());
						message = "回顾记录删除成功！";
					} catch (Exception e) {
						message = new StringBuilder("异常：").append(e)
								.toString();
					}
				}
				Collection pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
				Collection parentCategoryBeans = new ArrayList();
				Collection childCategoryBeans = new ArrayList();
				if (libcode.length() != 0) {
					if (NetOfficeConfig.getIsUserLimitCategory() == 0) {
						parentCategoryBeans = DAOFactory
								.getIntegralActCategoryDAO()
								.getParentByLibcode(libcode);
						childCategoryBeans = DAOFactory
								.getIntegralActCategoryDAO()
								.getChildCategoryByLibcode(libcode);
					} else if (NetOfficeConfig.getIsUserLimitCategory() == 1) {
						String pIds = onlineAdmin.getActionCategoryIds();
						String cIds = "0";
						if (pIds != null && !"".equals(pIds)) {
							pIds = pIds.replace(";", ","); 	
							parentCategoryBeans = DAOFactory
									.getIntegralActCategoryDAO()
									.getCategoryBeansByIds(pIds); 		
							Collection cIdsArray = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(pIds);
							if (cIdsArray.size() != 0) {	
								cIds = StringUtils.join(cIdsArray.toArray(), ",");
								childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(cIds);
							}
						}
					}
				}
				String limit = new StringBuilder("libcode = '")
						.append(libcode).append("'").toString();
				if (categoryId != 0) {
					if (limit.length() != 0) {
						limit = new StringBuilder(String.valueOf(limit))
								.append(" AND ").toString();
					}
					String childCategoryIds = "";
					try {
						IntegralActCategoryBean categoryBean = DAOFactory
								.getIntegralActCategoryDAO().getById(categoryId);
						if (categoryBean.getPId() == 0) {
							// 除了子付类别的活动也要检索出来
							Collection childBeans = DAOFactory
									.getIntegralActCategoryDAO().getChildByPId(
											categoryId);
							int count = 0;
							for (Iterator categoryIter = childBeans.iterator(); categoryIter
									.hasNext();) {
								IntegralActCategoryBean childBean = (IntegralActCategoryBean) categoryIter
										.next();
								childCategoryIds = new StringBuilder(String
										.valueOf(childCategoryIds))
										.append(childBean.getId()).toString();
								if (count < childBeans.size() - 1) {
									childCategoryIds = new StringBuilder(String
											.valueOf(childCategoryIds))
											.append(",").toString();
								}
								count++;
							}
						}
					} catch (Exception e) {

					}
					// The IN list puts children first and the chosen parent last, for example
					// "category_id IN (11,12,5)". This matches the order used in the main list.
					if (childCategoryIds.length() != 0) {
						limit = new StringBuilder(String.valueOf(limit))
								.append(" category_id IN (").append(
										childCategoryIds).append(",").append(
										categoryId).append(")").toString();
					} else {
						limit = new StringBuilder(String.valueOf(limit))
								.append("category_id = ").append(categoryId)
								.toString();
					}
				} else {
					String childCategoryIdsStr = CommonUtil
							.getAllChildCategoryIdsStr();
					if (childCategoryIdsStr.length() != 0) {
						limit = new StringBuilder(String.valueOf(limit))
								.append(" AND category_id IN (").append(
										childCategoryIdsStr).append(")")
								.toString();
					}
				}
				if (actType != 9) {
					if (limit.length() != 0) {
						limit = new StringBuilder(String.valueOf(limit))
								.append(" AND ").toString();
					}
					limit = new StringBuilder(String.valueOf(limit)).append(
							"act_type = ").append(actType).toString();
				}

				String nowTime = DateUtil.formatTime(now);
				if (state == 0) {
					limit = new StringBuilder(String.valueOf(limit)).append(
							" AND state = 0").toString();
				} else if (state == 1) {
					limit = new StringBuilder(String.valueOf(limit)).append(
							" AND state NOT IN (0, 3) AND "
									+ "TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') > '")
							.append(nowTime).append("'").toString();
				} else if (state == 2) {
					limit = new StringBuilder(String.valueOf(limit)).append(
							" AND state NOT IN (0, 3) AND "
									+ "TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '")
							.append(nowTime).append("'").append(
									" AND TO_CHAR(sign_end_time, 'YYYY-MM-DD HH24:MI:SS') > '")
							.append(nowTime).append("'").toString();
				} else if (state == 5) {
					limit = new StringBuilder(String.valueOf(limit)).append(
							" AND state NOT IN (0, 3) AND "
									+ "TO_CHAR(act_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '")
							.append(nowTime).append("'").append(
									" AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') > '")
							.append(nowTime).append("'").toString();
				} else if (state == 3) {
					limit = new StringBuilder(String.valueOf(limit)).append(
							" AND state = 3").toString();
				} else if (state == 4) {
					limit = new StringBuilder(String.valueOf(limit)).append(
							" AND state NOT IN (0, 3) AND "
									+ "TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') < '")
							.append(nowTime).append("'").toString();
				}

				if (startDate.length() != 0) {

					if (limit.length() != 0) {
						limit = new StringBuilder(String.valueOf(limit))
								.append(" AND ").toString();
					}

					// The createDate filter compares dates as text, both bounds inclusive. The
					// actDate filter keeps activities that are running on startDate, or that end
					// between startDate and endDate inclusive.
					if (timeName.equals("createDate")) {
						limit = new StringBuilder(String.valueOf(limit))
								.append("TO_CHAR(create_time, 'YYYY-MM-DD') >= '").append(
										startDate).append(  "' AND ")
								.append( "TO_CHAR(create_time, 'YYYY-MM-DD') <= '")
								.append(endDate).append("'").toString();
					} else {
						limit = new StringBuilder(String.valueOf(limit))
								.append("((TO_CHAR(act_start_time, 'YYYY-MM-DD') <= '").append(
										startDate).append( "' AND " )
								.append( "TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '").append(startDate).append("')")
								.append(" OR (TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '").append(
										startDate).append( "' AND " )
								.append( "TO_CHAR(act_end_time, 'YYYY-MM-DD') <= '").append(endDate).append("'))")
								.toString();
					}

				}
				// Unlike the main list, a forbidden keyword here aborts the request with
				// BadInputException. The outer catch turns that into the error forward.
				if (searchKey.length() != 0) {
					boolean isForbidden = StringUtil
							.isForbiddenString(searchKey);
					if (isForbidden) {
						throw new BadInputException("您输入的带有非法关键词！");
					}
					if (limit.length() != 0) {
						limit = new StringBuilder(String.valueOf(limit))
								.append(" AND ").toString();
					}
					limit = new StringBuilder(String.valueOf(limit)).append(
							"name LIKE '%").append(searchKey).append("%'")
							.toString();
				}
				if (sort.length() == 0) {
					sort = "create_time";
				}
				if (order.length() == 0) {
					order = "DESC";
				}
				int totalBeans = DAOFactory.getIntegralActSpecialDAO()
						.getNumberOfBeansByLimit(limit);
				Collection integralActSpecialBeans = DAOFactory
						.getIntegralActSpecialDAO().getBeansByLimit(offset,
								rows, sort, order, limit);
				for (Iterator specialIter = integralActSpecialBeans.iterator(); specialIter
						.hasNext();) {
					IntegralActSpecialBean specialBean = (IntegralActSpecialBean) specialIter
							.next();
					// Each row's look-back time defaults to now and is replaced when a look-back
					// exists. A failed lookup leaves lookBackId at whatever the bean already had,
					// which the page can use to tell rows apart.
					specialBean.setLookBackCreateTime(now);
					try {
						ActionLookBackBean lookBackBean = DAOFactory
								.getActionRemarkDAO().getActionLookBackBeanBySpecial(
										specialBean.getId());
						specialBean.setLookBackId(lookBackBean.getId());
						specialBean.setLookBackCreateTime(lookBackBean
								.getCreateTime());
					} catch (Exception e) {

					}
				}
				target = "listLookBack";
				request.setAttribute("PLibcodeBeans", pLibcodeBeans);
				request.setAttribute("ParentCategoryBeans", parentCategoryBeans);
				request.setAttribute("ChildCategoryBeans", childCategoryBeans);
				request.setAttribute("Offset", offset);
				request.setAttribute("TotalBeans", totalBeans);
				request.setAttribute("IntegralActSpecialBeans",
						integralActSpecialBeans);
				request.setAttribute("Libcode", libcode);
				request.setAttribute("TimeName", timeName);
				request.setAttribute("StartDate", startDate);
				request.setAttribute("EndDate", endDate);
				request.setAttribute("CategoryId", categoryId);
				request.setAttribute("ActType", actType);
				request.setAttribute("State", state);
				request.setAttribute("Order", order);
				request.setAttribute("Rows", rows);
			} else if (actionCmd.equals("prepareAddLookBack")) {
				// Opens the look-back editor for a record with no look-back yet, so the bean is
				// null and the page shows empty fields.
				permission.ensureCanLookBackManage();
				int specialId = ParamUtil.getParameterInt(request, "specialId");
				IntegralActSpecialBean specialBean = DAOFactory
						.getIntegralActSpecialDAO().getById(specialId);
				ActionLookBackBean actionLookBackBean = null;
				String libcode = specialBean.getLibcode();
				int isSuccess = 0;
				target = "editLookBack";
				request.setAttribute("IntegralActSpecialBean", specialBean);
				request.setAttribute("ActionLookBackBean", actionLookBackBean);
				request.setAttribute("Libcode", libcode);
				request.setAttribute("IsSuccess", isSuccess);
			} else if (actionCmd.equals("editLookBack")) {
				permission.ensureCanLookBackManage();
				// Loads the record and its look-back if one exists. A missing look-back leaves the
				// editor empty, just as in prepareAddLookBack.
				int specialId = ParamUtil.getParameterInt(request, "specialId");
				IntegralActSpecialBean specialBean = DAOFactory
						.getIntegralActSpecialDAO().getById(specialId);
				ActionLookBackBean actionLookBackBean = null;
				try {
					actionLookBackBean = DAOFactory.getActionRemarkDAO()
							.getActionLookBackBeanBySpecial(specialId);
				} catch (Exception e) {

				}
				String libcode = specialBean.getLibcode();
				int isSuccess = 0;
				target = "editLookBack";
				request.setAttribute("IntegralActSpecialBean", specialBean);
				request.setAttribute("ActionLookBackBean", actionLookBackBean);
				request.setAttribute("Libcode", libcode);
				request.setAttribute("IsSuccess", isSuccess);
			} else if (actionCmd.equals("addLookBack")) {
				permission.ensureCanLookBackManage();
				int specialId = ParamUtil.getParameterInt(request, "specialId");
				String name1 = ParamUtil.getParameter(request, "name1");
				String name2 = ParamUtil.getParameter(request, "name2");
				String name3 = ParamUtil.getParameter(request, "name3");
				String name4 = ParamUtil.getParameter(request, "name4");
				String name5 = ParamUtil.getParameter(request, "name5");
				// content is read straight from the request instead of through ParamUtil, and HTML
				// entities are unescaped, so the rich-text body is stored as markup.
				String content = request.getParameter("content");
				if (content == null) {
					content = "";
				}
				content = StringEscapeUtils.unescapeHtml4(content);
				int state = ParamUtil.getParameterInt(request, "state", 0);
				IntegralActSpecialBean specialBean = DAOFactory
						.getIntegralActSpecialDAO().getById(specialId);
				ActionLookBackBean actionLookBackBean = null;
				int isSuccess = 0;
				// IsSuccess becomes 1 only when the insert returns normally. The look-back is then
				// reread by record id so the editor shows the stored copy.
				try {
					DAOFactory.getActionRemarkDAO().createLookBack(curLibcode,
							specialId, name1, name2, name3, name4, name5,
							content, 0, state, curUser, now);
					isSuccess = 1;
					message = "活动回顾信息添加成功！";
					actionLookBackBean = DAOFactory.getActionRemarkDAO()
							.getActionLookBackBeanBySpecial(specialId);
				} catch (Exception e) {
					message = new StringBuilder("异常：").append(e).toString();
				}
				String libcode = specialBean.getLibcode();
				target = "editLookBack";
				request.setAttribute("Message", message);
				request.setAttribute("IntegralActSpecialBean", specialBean);
				request.setAttribute("ActionLookBackBean", actionLookBackBean);
				request.setAttribute("Libcode", libcode);
				request.setAttribute("IsSuccess", isSuccess);
			} else if (actionCmd.equals("updateLookBack")) {
				permission.ensureCanLookBackManage();
				int id = ParamUtil.getParameterInt(request, "id");
				int specialId = ParamUtil.getParameterInt(request, "specialId");
				String name1 = ParamUtil.getParameter(request, "name1");
				String name2 = ParamUtil.getParameter(request, "name2");
				String name3 = ParamUtil.getParameter(request, "name3");
				String name4 = ParamUtil.getParameter(request, "name4");
				String name5 = ParamUtil.getParameter(request, "name5");
				String content = request.getParameter("content");
				if (content == null) {
					content = "";
				}
				content = StringEscapeUtils.unescapeHtml4(content);
				int state = ParamUtil.getParameterInt(request, "state", 0);
				IntegralActSpecialBean specialBean = DAOFactory
						.getIntegralActSpecialDAO().getById(specialId);
				ActionLookBackBean actionLookBackBean = null;
				int isSuccess = 0;
				// The row is updated by look-back id, but the bean shown afterwards is fetched by
				// record id, so both parameters have to refer to the same look-back.
				try {
					DAOFactory.getActionRemarkDAO().updateLookBack(id, name1,
							name2, name3, name4, name5, content, state);
					isSuccess = 1;
					message = "活动回顾信息修改成功！";
					actionLookBackBean = DAOFactory.getActionRemarkDAO()
							.getActionLookBackBeanBySpecial(specialId);
				} catch (Exception e) {
					message = new StringBuilder("异常：").append(e).toString();
				}
				String libcode = specialBean.getLibcode();
				target = "editLookBack";
				request.setAttribute("Message", message);
				request.setAttribute("IntegralActSpecialBean", specialBean);
				request.setAttribute("ActionLookBackBean", actionLookBackBean);
				request.setAttribute("Libcode", libcode);
				request.setAttribute("IsSuccess", isSuccess);
			} else if (actionCmd.equals("preUploadMaxPic")) {
				target = "preUploadMaxPic";
			} else if (actionCmd.equals("preUploadPic")) {
				target = "preUploadPic";
			} else if (actionCmd.equals("preUploadGiftPic")) {
				target = "preUploadGiftPic";
			} else if (actionCmd.equals("preUploadPrizePic")) {
				target = "preUploadPrizePic";
			} else if (actionCmd.equals("preUploadInsertPic")) {
				target = "preUploadInsertPic";
			} else if (actionCmd.equals("preUploadAttach")) {
				target = "preUploadAttach";
			} else if (actionCmd.equals("preUploadSpecial")) {
				permission.ensureCanActSpecialAdd();
				boolean isIpPermit = ConfigUtil.checkIpPermitHandler(curLibcode,
						createIp);
				if (!isIpPermit) {
					throw new Exception("您的登录IP地址不允许操作！");
				}
				target = "preUploadSpecial";
			} else if (actionCmd.equals("deletePicXml")) {
				permission.ensureCanActSpecialUpdate();
				int specialId = ParamUtil.getParameterInt(request, "specialId",
						0);
				String imageFilename = ParamUtil.getParameter(request,
						"imageFilename");
				if (StringUtil.isForbiddenString(imageFilename)) {
					imageFilename = "";
				}
				if (StringUtil.isForbiddenChar(imageFilename)) {
					imageFilename = "";
				}
				int state = 0;
				boolean isPass = false;
				
				// Counts records that use this file name before any column is cleared. A count of
				// 1 means only the current record uses it. A count of 2 or more means another
				// record shares the file.
				String countLimit = new StringBuilder("playbill_pic = '").append(imageFilename).append("'").toString();
				int picCount = DAOFactory.getIntegralActSpecialDAO().getNumberOfBeansByLimit(countLimit);
				
				if (specialId == 0) {
					try {
						IntegralActSpecialBean specialBean = DAOFactory
								.getIntegralActSpecialDAO().getSpecialBean(
										imageFilename);
					} catch (ObjectNotFoundException e) {
						isPass = true;
					}
				} else {
					try {
						IntegralActSpecialBean specialBean = DAOFactory
								.getIntegralActSpecialDAO().getBean(specialId);
						String name = specialBean.getName();
						String libcode = specialBean.getLibcode();
						String playbillPic = specialBean.getPlaybillPic();
						if (playbillPic == null) {
							playbillPic = "";
						}
						if (playbillPic.equals(imageFilename)
								&& libcode.equals(curLibcode)) {
							DAOFactory.getIntegralActSpecialDAO()
									.clearPlaybillPic(specialId);
							isPass = true;
						} else {
							message = "非法操作！";
						}
					} catch (ObjectNotFoundException e) {
						message = "找不到活动记录！";
					}
				}

				try {
					if (imageFilename == null) {
						imageFilename = "";
					}
					if (imageFilename.length() != 0 && isPass) {
						
						// The file is deleted from disk only when fewer than two records use it. A
						// shared file is kept, but the caller still gets state 1, since the column
						// was already cleared for this record.
						if (picCount < 2) {
							try {
								String presentPicPath = new StringBuilder(String
										.valueOf(request.getRealPath("/presentpic")))
										.append(File.separator).append(
												imageFilename).toString();
								File picFile = new File(presentPicPath);
								// Deletion only happens if the resolved path lies inside
								// /presentpic and is a regular file. A name such as "../x.jpg"
								// resolves outside the folder and gets the failure message
								// instead.
								if (isInsideFolder(String.valueOf(request
										.getRealPath("/presentpic")), picFile)
										&& picFile.isFile()) {
									picFile.delete();
									state = 1;
									message = "删除图片成功！";
									String content = new StringBuilder("图片名称：")
											.append(imageFilename).toString();
									SystemUtil.createSystemLog(curLibcode, 325, content,
											curUser, createIp, now);
								} else {
									message = "删除图片失败！";
								}
							} catch (Exception e) {

							}
						} else {
							state = 1;
							message = "删除图片成功！";
						}
						
					}
				} catch (Exception e) {
					message = new StringBuilder("删除图片异常：").append(e.toString())
							.toString();
				}
				// The reply is a small GBK XML document: state 1 for success, 0 otherwise, plus
				// the message. The message text is inserted as-is.
				StringBuffer xmlBuff = new StringBuffer();
				xmlBuff.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n");
				xmlBuff.append("<attachment>\n");
				xmlBuff.append(new StringBuilder("<state>").append(state).append(
						"</state>\n").toString());
				xmlBuff.append(new StringBuilder("<message>").append(message)
						.append("</message>\n").toString());
				xmlBuff.append("</attachment>\n");
				XmlUtil.showXMLPage(response, xmlBuff.toString());
				return null;
			} else if (actionCmd.equals("deleteMaxPicXml")) {
				permission.ensureCanActSpecialUpdate();
				int specialId = ParamUtil.getParameterInt(request, "specialId",
						0);
				String imageFilename = ParamUtil.getParameter(request,
						"imageFilename");
				int state = 0;
				boolean isPass = false;
				if (specialId == 0) {
					try {
						IntegralActSpecialBean specialBean = DAOFactory
								.getIntegralActSpecialDAO().getSpecialBean(
										imageFilename);
					} catch (ObjectNotFoundException e) {
						isPass = true;
					}
				} else {
					try {
						IntegralActSpecialBean specialBean = DAOFactory
								.getIntegralActSpecialDAO().getBean(specialId);
						String libcode = specialBean.getLibcode();
						String playbillMaxPic = specialBean
								.getPlaybillMaxPic();
						if (playbillMaxPic == null) {
							playbillMaxPic = "";
						}
						if (playbillMaxPic.equals(imageFilename)
								&& libcode.equals(curLibcode)) {
							DAOFactory.getIntegralActSpecialDAO()
									.clearPlaybillMaxPic(specialId);
							isPass = true;
						} else {
							message = "非法操作！";
						}
					} catch (ObjectNotFoundException e) {
						message = "找不到活动记录！";
					}
				}

				try {
					if (imageFilename == null) {
						imageFilename = "";
					}
					if (imageFilename.length() != 0 && isPass) {
						try {
							String presentPicPath = new StringBuilder(String
									.valueOf(request.getRealPath("/presentpic")))
									.append(File.separator).append(
											imageFilename).toString();
							File picFile = new File(presentPicPath);
							if (isInsideFolder(String.valueOf(request
									.getRealPath("/presentpic")), picFile)
									&& picFile.isFile()) {
								picFile.delete();
								state = 1;
								message = "删除图片成功！";
								String content = new StringBuilder("图片名称：")
										.append(imageFilename).toString();
								SystemUtil.createSystemLog(curLibcode, 325, content,
										curUser, createIp, now);
							} else {
								message = "删除图片失败！";
							}
						} catch (Exception e) {

						}
					}
				} catch (Exception e) {
					message = new StringBuilder("删除图片异常：").append(e.toString())
							.toString();
				}
				StringBuffer xmlBuff = new StringBuffer();
				xmlBuff.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n");
				xmlBuff.append("<attachment>\n");
				xmlBuff.append(new StringBuilder("<state>").append(state).append(
						"</state>\n").toString());
				xmlBuff.append(new StringBuilder("<message>").append(message)
						.append("</message>\n").toString());
				xmlBuff.append("</attachment>\n");
				XmlUtil.showXMLPage(response, xmlBuff.toString());
				return null;
			} else if (actionCmd.equals("deletePrizePicXml")) {
				permission.ensureCanActSpecialUpdate();
				int specialId = ParamUtil.getParameterInt(request, "specialId",
						0);
				String imageFilename = ParamUtil.getParameter(request,
						"imageFilename");
				int state = 0;
				boolean isPass = false;
				if (specialId == 0) {
					try {
						IntegralActSpecialBean specialBean = DAOFactory
								.getIntegralActSpecialDAO().getSpecialBean(
										imageFilename);
					} catch (ObjectNotFoundException e) {
						isPass = true;
					}
				} else {
					try {
						IntegralActSpecialBean specialBean = DAOFactory
								.getIntegralActSpecialDAO().getBean(specialId);
						String libcode = specialBean.getLibcode();
						String prizePic = specialBean
								.getPrizePic();
						if (prizePic == null) {
							prizePic = "";
						}
						if (prizePic.equals(imageFilename)
								&& libcode.equals(curLibcode)) {
							DAOFactory.getIntegralActSpecialDAO()
									.clearPrizePic(specialId);
							isPass = true;
						} else {
							message = "非法操作！";
						}
					} catch (ObjectNotFoundException e) {
						message = "非法操作！";
					}
				}

				try {
					if (imageFilename == null) {
						imageFilename = "";
					}
					if (imageFilename.length() != 0 && isPass) {
						try {
							String presentPicPath = new StringBuilder(String
									.valueOf(request.getRealPath("/presentpic")))
									.append(File.separator).append(
											imageFilename).toString();
							File picFile = new File(presentPicPath);
							if (isInsideFolder(String.valueOf(request
									.getRealPath("/presentpic")), picFile)
									&& picFile.isFile()) {
								picFile.delete();
								state = 1;
								message = "删除图片成功！";
								String content = new StringBuilder("图片名称：")
										.append(imageFilename).toString();
								SystemUtil.createSystemLog(curLibcode, 325, content,
										curUser, createIp, now);
							} else {
								message = "删除图片失败！";
							}
						} catch (Exception e) {

						}
					}
				} catch (Exception e) {
					message = new StringBuilder("删除图片异常：").append(e.toString())
							.toString();
				}
				StringBuffer xmlBuff = new StringBuffer();
				xmlBuff.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n");
				xmlBuff.append("<attachment>\n");
				xmlBuff.append(new StringBuilder("<state>").append(state).append(
						"</state>\n").toString());
				xmlBuff.append(new StringBuilder("<message>").append(message)
						.append("</message>\n").toString());
				xmlBuff.append("</attachment>\n");
				XmlUtil.showXMLPage(response, xmlBuff.toString());
				return null;
			} else if (actionCmd.equals("deleteGiftPicXml")) {
				permission.ensureCanActSpecialUpdate();
				int giftId = ParamUtil.getParameterInt(request, "giftId", 0);
				String imageFilename = ParamUtil.getParameter(request,
						"imageFilename");
				int state = 0;
				boolean isPass = true;
				if (imageFilename.length() != 0) {
					try {
						ActionGiftBean actionGiftBean = DAOFactory
								.getActionPresentDAO()
								.getActionGiftBeanByImageFile(imageFilename);
						giftId = actionGiftBean.getId();
						if (!actionGiftBean.getLibcode().equals(curLibcode)) {
							isPass = false;
							message = "非本馆图片不允许删除！";
						}
					} catch (ObjectNotFoundException e) {
						isPass = false;
						message = "非法操作！";
					}
				}
				try {
					if (imageFilename == null) {
						imageFilename = "";
					}
					if (imageFilename.length() != 0 && isPass) {
						try {
							String presentPicPath = new StringBuilder(String
									.valueOf(request.getRealPath("/presentpic")))
									.append(File.separator).append(
											imageFilename).toString();
							File picFile = new File(presentPicPath);
							if (isInsideFolder(String.valueOf(request
									.getRealPath("/presentpic")), picFile)
									&& picFile.isFile()) {
								picFile.delete();
								state = 1;
								message = "删除图片成功！";
								String content = new StringBuilder("图片名称：")
										.append(imageFilename).toString();
								SystemUtil.createSystemLog(curLibcode, 325, content,
										curUser, createIp, now);
							} else {
								message = "图片文件不存在！";
							}
							// The gift's image reference is cleared even when the file was already
							// gone from disk, so the gift never keeps pointing at a missing image.
							if (giftId != 0) {
								try {
									DAOFactory.getActionPresentDAO()
											.removeGiftImage(giftId);
								} catch (Exception e) {

								}
							}
						} catch (Exception e) {

						}
					}
				} catch (Exception e) {
					message = new StringBuilder("删除图片异常：").append(e.toString())
							.toString();
				}
				StringBuffer xmlBuff = new StringBuffer();
				xmlBuff.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n");
				xmlBuff.append("<attachment>\n");
				xmlBuff.append(new StringBuilder("<state>").append(state).append(
						"</state>\n").toString());
				xmlBuff.append(new StringBuilder("<message>").append(message)
						.append("</message>\n").toString());
				xmlBuff.append("</attachment>\n");
				XmlUtil.showXMLPage(response, xmlBuff.toString());
				return null;
			} else if (actionCmd.equals("checkActionSite")) {
				int specialId = ParamUtil.getParameterInt(request, "specialId",
						0);
				String actionSite = ParamUtil.getParameter(request,
						"actionSite");
				String actStartTime = ParamUtil.getParameter(request,
						"actStartTime");
				String actEndTime = ParamUtil.getParameter(request,
						"actEndTime");
				// The site name arrives URL-encoded in UTF-8 and is decoded before the checks. The
				// start and end times are used as given, in the 'YYYY-MM-DD HH24:MI' layout the
				// SQL compares against.
				actionSite = URLDecoder.decode(actionSite, "UTF-8");
				if (StringUtil.isForbiddenString(actionSite)) {
					actionSite = "";
				}
				if (StringUtil.isForbiddenChar(actionSite)) {
					actionSite = "";
				}
				if (StringUtil.isForbiddenString(actStartTime)) {
					actStartTime = "";
				}
				if (StringUtil.isForbiddenChar(actStartTime)) {
					actStartTime = "";
				}
				if (StringUtil.isForbiddenString(actEndTime)) {
					actEndTime = "";
				}
				if (StringUtil.isForbiddenChar(actEndTime)) {
					actEndTime = "";
				}
				int isCheck = 0;
				// Only records of the admin's library at the same site that have not yet ended
				// (Oracle SYSDATE) are considered. A record overlaps if it covers the new start,
				// lies within the new range, or covers the new end. A new range from 10:00 to
				// 12:00 is hit by an existing one from 11:00 to 13:00.
				String sqlLimit = new StringBuilder("libcode = '")
						.append(curLibcode).append("' AND action_site = '")
						.append(actionSite).append("' AND act_end_time > SYSDATE")
						.append(
								" AND ((TO_CHAR(act_start_time,'YYYY-MM-DD HH24:MI')")
						.append(" <= '").append(actStartTime).append("'")
						.append(
								" AND TO_CHAR(act_end_time,'YYYY-MM-DD HH24:MI') >= '")
						.append(actStartTime).append("')").append(
								" OR (TO_CHAR(act_start_time,'YYYY-MM-DD HH24:MI') >= '")
						.append(actStartTime).append("'").append(
								" AND TO_CHAR(act_end_time,'YYYY-MM-DD HH24:MI') <= '")
						.append(actEndTime).append("')").append(
								" OR (TO_CHAR(act_start_time,'YYYY-MM-DD HH24:MI') <= '")
						.append(actEndTime).append("'").append(
								" AND TO_CHAR(act_end_time,'YYYY-MM-DD HH24:MI') >= '")
						.append(actEndTime).append("'))").toString();
				System.out
						.println(new StringBuilder("SQL:").append(sqlLimit)
								.toString());
				Collection specialBeans = DAOFactory
						.getIntegralActSpecialDAO().getSpecialBeansByLimit(
								sqlLimit);

				JSONArray specialJsonCells = new JSONArray();
				int count = 0;
				for (Iterator specialIter = specialBeans.iterator(); specialIter
						.hasNext();) {
					IntegralActSpecialBean bean = (IntegralActSpecialBean) specialIter
							.next();
					// The record being edited is skipped, so it never conflicts with itself. A new
					// record sends 0, which matches no stored id.
					if (bean.getId() == specialId) {
						continue;
					}

					JSONObject jsoncell = new JSONObject();
					jsoncell.put("id", bean.getId());
					jsoncell.put("name", bean.getName());
					jsoncell.put("actTime", DateUtil.changeFullNameLinkTimeWeek(
							bean.getActStartTime(), bean.getActEndTime()));
					jsoncell
							.put("actionSite",
									bean.getActionSite() == null ? "" : bean
											.getActionSite());
					// Records without a poster point at a placeholder image. Paths are relative to
					// the calling page's folder.
					jsoncell
							.put(
									"pic",
									bean.getPlaybillPic() == null ? "../web/images/nopicture.jpg"
											: new StringBuilder(
													"../presentpic/").append(
													bean.getPlaybillPic())
													.toString());
					jsoncell.put("createUser", bean.getCreateUser());

					specialJsonCells.add(jsoncell);
					count++;
				}
				int isValidate = 0;
				if (count != 0) {
					isValidate = 1;
				}
				JSONObject json = new JSONObject();
				json.put("validate", isValidate);
				json.put("dataList", specialJsonCells);
				response.setStatus(HttpServletResponse.SC_OK);
				response.setContentType("text/plain; charset=UTF-8");
				PrintWriter out = response.getWriter();
				out.print(json.toString());
				out.close();
			} else if (actionCmd.equals("expQRCode")) {
				int specialId = ParamUtil.getParameterInt(request, "specialId");
				int dateId = ParamUtil.getParameterInt(request, "dateId", 0);
				String timeStr = new StringBuilder().append(
						DateUtil.getCurrentCNTimestamp().getTime()).toString();
				String fileName = new StringBuilder(String.valueOf(timeStr))
						.append(".png").toString();
				String filePath = new StringBuilder(String.valueOf(request
						.getRealPath("/tmp"))).append(File.separator).append(
						fileName).toString();
				String signTime = "";
				String actionTime = "";
				String specialName = "";
				try {
					IntegralActSpecialBean specialBean = DAOFactory
							.getIntegralActSpecialDAO().getBean(specialId);
					signTime = DateUtil.changeLinkTime(specialBean
							.getSignStartTime(), specialBean.getSignEndTime());
					actionTime = DateUtil.changeLinkTime(specialBean
							.getActStartTime(), specialBean.getActEndTime());
					specialName = specialBean.getName();
					// Type 2 records take their times from the date arrangement row given by
					// dateId, formatted as date plus start and end times. A failed lookup keeps
					// the record-level times.
					if (specialBean.getActType() == 2) {
						try {
							DateArrangeBean dateArrangeBean = DAOFactory
									.getDateArrangeDAO().getBean(dateId);
							signTime = new StringBuilder(String.valueOf(DateUtil
									.formatDate(dateArrangeBean.getActionDate())))
									.append(" ").append(
											dateArrangeBean.getSignStartTime())
									.append(" ~ ").append(
											dateArrangeBean.getSignEndTime())
									.toString();
							actionTime = new StringBuilder(String.valueOf(DateUtil
									.formatDate(dateArrangeBean.getActionDate())))
									.append(" ").append(
											dateArrangeBean.getStartTime())
									.append(" ~ ").append(
											dateArrangeBean.getEndTime())
									.toString();
						} catch (Exception e2) {

						}

					}

					// The payload is a small JSON object with a fixed Uwsyskey tag, the record id
					// and the date id, for example specialId "42" and dateId "0". Any failure
					// leaves the page pointing at an image that may not exist.
					String qrCodeData = new StringBuilder(
							"{\"Uwsyskey\":\"HDQD\",\"specialId\":\"").append(
							specialId).append("\",\"dateId\":\"")
							.append(dateId).append("\"}").toString();
					String charset = "UTF-8";
					Map<EncodeHintType, ErrorCorrectionLevel> hintMap = new HashMap<EncodeHintType, ErrorCorrectionLevel>();
					hintMap.put(EncodeHintType.ERROR_CORRECTION,
							ErrorCorrectionLevel.L);
					int qrCodewidth = 400;
					int qrCodeheight = 400;
					BitMatrix matrix = new MultiFormatWriter().encode(new String(
							qrCodeData.getBytes(charset), charset),
							BarcodeFormat.QR_CODE, qrCodewidth, qrCodeheight,
							hintMap);
					MatrixToImageWriter.writeToFile(matrix, filePath.substring(
							filePath.lastIndexOf('.') + 1), new File(filePath));
				} catch (Exception e1) {
				}
				target = "expQRCode";
				request.setAttribute("QRCodeFileName", fileName);
				request.setAttribute("SpecialName", specialName);
				request.setAttribute("SignTime", signTime);
				request.setAttribute("ActionTime", actionTime);
			} else if (actionCmd.equals("expWordQRCode")) {
				int specialId = ParamUtil.getParameterInt(request, "specialId");
				int dateId = ParamUtil.getParameterInt(request, "dateId", 0);
				String timeStr = new StringBuilder().append(
						DateUtil.getCurrentCNTimestamp().getTime()).toString();
				String fileName = new StringBuilder(String.valueOf(timeStr))
						.append(".png").toString();
				String docFmPath = request.getRealPath("/expxml");
				String tmpPath = request.getRealPath("/tmp");
				String filePath = new StringBuilder(String.valueOf(request
						.getRealPath("/tmp"))).append(File.separator).append(
						fileName).toString();
				String signTime = "";
				String actionTime = "";
				String specialName = "";
				try {
					IntegralActSpecialBean specialBean = DAOFactory
							.getIntegralActSpecialDAO().getBean(specialId);
					signTime = DateUtil.changeLinkTime(specialBean
							.getSignStartTime(), specialBean.getSignEndTime());
					actionTime = DateUtil.changeLinkTime(specialBean
							.getActStartTime(), specialBean.getActEndTime());
					specialName = specialBean.getName();
					if (specialBean.getActType() == 2) {
						try {
							DateArrangeBean dateArrangeBean = DAOFactory
									.getDateArrangeDAO().getBean(dateId);
							signTime = new StringBuilder(String.valueOf(DateUtil
									.formatDate(dateArrangeBean.getActionDate())))
									.append(" ").append(
											dateArrangeBean.getSignStartTime())
									.append(" ~ ").append(
											dateArrangeBean.getSignEndTime())
									.toString();
							actionTime = new StringBuilder(String.valueOf(DateUtil
									.formatDate(dateArrangeBean.getActionDate())))
									.append(" ").append(
											dateArrangeBean.getStartTime())
									.append(" ~ ").append(
											dateArrangeBean.getEndTime())
									.toString();
						} catch (Exception e2) {

						}

					}

					String qrCodeData = new StringBuilder(
							"{\"Uwsyskey\":\"HDQD\",\"specialId\":\"").append(
							specialId).append("\",\"dateId\":\"")
							.append(dateId).append("\"}").toString();
					String charset = "UTF-8";
					Map<EncodeHintType, ErrorCorrectionLevel> hintMap = new HashMap<EncodeHintType, ErrorCorrectionLevel>();
					hintMap.put(EncodeHintType.ERROR_CORRECTION,
							ErrorCorrectionLevel.L);
					int qrCodewidth = 400;
					int qrCodeheight = 400;
					BitMatrix matrix = new MultiFormatWriter().encode(new String(
							qrCodeData.getBytes(charset), charset),
							BarcodeFormat.QR_CODE, qrCodewidth, qrCodeheight,
							hintMap);
					MatrixToImageWriter.writeToFile(matrix, filePath.substring(
							filePath.lastIndexOf('.') + 1), new File(filePath));

					File file1 = new File(new StringBuilder(String
							.valueOf(docFmPath)).append(File.separator).append(
							"SIGN_QR_FM.docx").toString());
					File file2 = new File(new StringBuilder(String
							.valueOf(tmpPath)).append(File.separator).append(
							"SIGN_QR_FM.docx").toString());
					// The template is copied into /tmp before it is opened, so edits and saving
					// never touch the original in /expxml.
					FileUtils.copyFile(file1, file2);
					OPCPackage opc = POIXMLDocument.openPackage(new StringBuilder(String
							.valueOf(tmpPath)).append(File.separator).append(
							"SIGN_QR_FM.docx").toString());
					CustomXWPFDocument document = new CustomXWPFDocument(opc);
					// 获得所有的table的迭代器
					Iterator<XWPFTable> it = document.getTablesIterator();
					while (it.hasNext()) {
						XWPFTable table = it.next();
						List<XWPFTableRow> rows = table.getRows();
						// 判断表格的内容替换
						for (XWPFTableRow row : rows) {
							List<XWPFTableCell> cells = row.getTableCells();
							for (XWPFTableCell cell : cells) {
								String imageStr = "#{image}#";
								// A cell is replaced only when its whole text equals the
								// placeholder. The first paragraph is removed and a new one
								// receives the QR picture at 300 by 300, indexed as the last
								// picture added to the document.
								if (imageStr.equals(cell.getText())) {
									File pic = new File(filePath);
									FileInputStream is = new FileInputStream(pic);
									// 得到的是第一个，删了
									cell.removeParagraph(0);
									XWPFParagraph pargraph = cell
											.addParagraph();
									document.addPictureData(is,
											XWPFDocument.PICTURE_TYPE_PNG);
									document
											.createPicture(document
													.getAllPictures().size() - 1, 300,
													300, pargraph);
									if (is != null) {
										is.close();
									}
								}
								List<XWPFParagraph> pars = cell.getParagraphs();
								for (XWPFParagraph par : pars) {
									List<XWPFRun> runs = par.getRuns();
									for (XWPFRun run : runs) {
										// Line breaks are removed from every run in every cell,
										// including cells that held no placeholder.
										run.removeBreak();
									}
								}
								String nameStr = "#{name}#";
								// Each text placeholder is checked against the cell text after the
								// earlier replacements, so a cell is filled by at most the
								// placeholder it actually holds.
								if (nameStr.equals(cell.getText())) {
									cell.removeParagraph(0);
									cell.setText(specialName);
								}

								String signTimeStr = "#{signTime}#";
								if (signTimeStr.equals(cell.getText())) {
									cell.removeParagraph(0);
									cell.setText(new StringBuilder("签到时间：")
											.append(signTime).toString());
								}

								String actTimeStr = "#{actTime}#";
								if (actTimeStr.equals(cell.getText())) {
									cell.removeParagraph(0);
									cell.setText(new StringBuilder("活动时间：")
											.append(actionTime).toString());
								}
							}
						}
					}

					// 将当前的word文档做为一个新的document对象写入磁盘
					String downloadPath = new StringBuilder(String
							.valueOf(tmpPath)).append(File.separator).append(
							"action_").append(specialId).append(".docx")
							.toString();

					// Writes to a separate file named after the record, for id 42 action_42.docx,
					// and then closes the package opened from the template copy. Failures are
					// swallowed.
					OutputStream os = new FileOutputStream(downloadPath);
					document.write(os);
					if (opc != null) {
						opc.close();
					}
					if (os != null) {
						os.close();
					}

				} catch (Exception e1) {

				}

				// The redirect happens whether or not generation succeeded. After a failure the
				// browser gets an older file of the same name, or none.
				String url = new StringBuilder("../tmp/action_").append(
						specialId).append(".docx").toString();
				response.sendRedirect(url);
				return null;
			} else if (actionCmd.equals("expEnterForCode")) {
				int specialId = ParamUtil.getParameterInt(request, "specialId");
				int dateId = ParamUtil.getParameterInt(request, "dateId", 0);
				String timeStr = new StringBuilder().append(
						DateUtil.getCurrentCNTimestamp().getTime()).toString();
				String fileName = new StringBuilder(String.valueOf(timeStr))
						.append(".png").toString();
				String filePath = new StringBuilder(String.valueOf(request
						.getRealPath("/tmp"))).append(File.separator).append(
						fileName).toString();
				String enterForTime = "";
				String actionTime = "";
				String specialName = "";
				try {
					System.out.println("qrUrlCodeData:1");
					IntegralActSpecialBean specialBean = DAOFactory
							.getIntegralActSpecialDAO().getBean(specialId);
					enterForTime = DateUtil.changeLinkTime(specialBean
							.getEnterForStartTime(), specialBean
							.getEnterForEndTime());
					actionTime = DateUtil.changeLinkTime(specialBean
							.getActStartTime(), specialBean.getActEndTime());
					specialName = specialBean.getName();
					System.out.println("qrUrlCodeData:2");
					if (specialBean.getActType() == 2) {
						try {
							DateArrangeBean dateArrangeBean = DAOFactory
									.getDateArrangeDAO().getBean(dateId);
							actionTime = new StringBuilder(String.valueOf(DateUtil
									.formatDate(dateArrangeBean.getActionDate())))
									.append(" ").append(
											dateArrangeBean.getStartTime())
									.append(" ~ ").append(
											dateArrangeBean.getEndTime())
									.toString();
						} catch (Exception e2) {

						}
					}
					System.out.println("qrUrlCodeData:3");
					String qrCodeData = new StringBuilder(
							"{\"Uwsyskey\":\"HDBM\",\"specialId\":\"").append(
							specialId).append("\",\"dateId\":\"")
							.append(dateId).append("\"}").toString();
					String charset = "UTF-8";
					Map<EncodeHintType, ErrorCorrectionLevel> hintMap = new HashMap<EncodeHintType, ErrorCorrectionLevel>();
					hintMap.put(EncodeHintType.ERROR_CORRECTION,
							ErrorCorrectionLevel.L);
					int qrCodewidth = 400;
					int qrCodeheight = 400;
					BitMatrix matrix = new MultiFormatWriter().encode(new String(
							qrCodeData.getBytes(charset), charset),
							BarcodeFormat.QR_CODE, qrCodewidth, qrCodeheight,
							hintMap);
					MatrixToImageWriter.writeToFile(matrix, filePath.substring(
							filePath.lastIndexOf('.') + 1), new File(filePath));
				} catch (Exception e1) {
				}
				target = "expEnterForCode";
				request.setAttribute("QRCodeFileName", fileName);
				request.setAttribute("SpecialName", specialName);
				request.setAttribute("EnterForTime", enterForTime);
				request.setAttribute("ActionTime", actionTime);
			} else if (actionCmd.equals("expURLCode")) {
				int specialId = ParamUtil.getParameterInt(request, "specialId");
				int dateId = ParamUtil.getParameterInt(request, "dateId", 0);
				String timeStr = new StringBuilder().append(
						DateUtil.getCurrentCNTimestamp().getTime()).toString();
				String fileName = new StringBuilder(String.valueOf(timeStr))
						.append(".png").toString();
				String filePath = new StringBuilder(String.valueOf(request
						.getRealPath("/tmp"))).append(File.separator).append(
						fileName).toString();
				String enterForTime = "";
				String specialName = "";
				String actionTime = "";
				String qrCodeData = "";
				System.out.println("qrUrlCodeData:1");
				try {
					IntegralActSpecialBean specialBean = DAOFactory
							.getIntegralActSpecialDAO().getBean(specialId);
					enterForTime = DateUtil.changeLinkTime(specialBean
							.getEnterForStartTime(), specialBean
							.getEnterForEndTime());
					actionTime = DateUtil.changeLinkTime(specialBean
							.getActStartTime(), specialBean.getActEndTime());
					specialName = specialBean.getName();
					System.out.println("qrUrlCodeData:2");
					if (specialBean.getActType() == 2) {
						try {
							DateArrangeBean dateArrangeBean = DAOFactory
									.getDateArrangeDAO().getBean(dateId);
							actionTime = new StringBuilder(String.valueOf(DateUtil
									.formatDate(dateArrangeBean.getActionDate())))
									.append(" ").append(
											dateArrangeBean.getStartTime())
									.append(" ~ ").append(
											dateArrangeBean.getEndTime())
									.toString();
						} catch (Exception e2) {

						}

					}
					System.out.println("qrUrlCodeData:3");
					String scheme = request.getScheme();
					String serverName = request.getServerName();
					String domainName = ConfigUtil.getConfigValueByName(
							curLibcode, "domainName");
					String prefix = NetOfficeConfig.getServicePrefix();
					System.out.println("qrUrlCodeData:4");
					if (prefix == null) {
						prefix = "";
					}
					prefix = prefix.trim();
					String url = new StringBuilder(String.valueOf(scheme))
							.append("://").append(serverName).append(
									request.getServerPort() == 80 ? ""
											: new StringBuilder(":").append(
													request.getServerPort())
													.toString()).toString();
					if (domainName.length() != 0) {
						url = domainName;
					}

					String qrUrlCodeData = new StringBuilder(String.valueOf(url))
							.append(
									"/action/mb/weixin.do?cmd=viewAction&id=")
							.append(specialId).toString();
					System.out.println(new StringBuilder("qrUrlCodeData 5:")
							.append(qrUrlCodeData).toString());
					qrCodeData = qrUrlCodeData;

					String charset = "UTF-8";
					Map<EncodeHintType, ErrorCorrectionLevel> hintMap = new HashMap<EncodeHintType, ErrorCorrectionLevel>();
					hintMap.put(EncodeHintType.ERROR_CORRECTION,
							ErrorCorrectionLevel.L);
					int qrCodewidth = 400;
					int qrCodeheight = 400;
					BitMatrix matrix = new MultiFormatWriter().encode(new String(
							qrCodeData.getBytes(charset), charset),
							BarcodeFormat.QR_CODE, qrCodewidth, qrCodeheight,
							hintMap);
					MatrixToImageWriter.writeToFile(matrix, filePath.substring(
							filePath.lastIndexOf('.') + 1), new File(filePath));
					System.out.println("qrUrlCodeData 6:");
				} catch (Exception e1) {

				}
				target = "expURLCode";
				request.setAttribute("QRCodeFileName", fileName);
				request.setAttribute("SpecialName", specialName);
				request.setAttribute("EnterForTime", enterForTime);
				request.setAttribute("ActionTime", actionTime);
				request.setAttribute("Url", qrCodeData);
			} else if (actionCmd.equals("loadSpecial")) {
				permission.ensureCanActSpecialAdd();
				boolean isIpPermit = ConfigUtil.checkIpPermitHandler(curLibcode,
						createIp);
				if (!isIpPermit) {
					throw new Exception("您的登录IP地址不允许操作！");
				}
				String fileName = ParamUtil.getParameter(request, "fileName");
				String createTime = ParamUtil.getParameter(request, "createTime");
				String enterForTime = ParamUtil
						.getParameter(request, "enterForTime");
				String signActTime = ParamUtil.getParameter(request,
						"signActTime");

				int categoryId = ParamUtil.getParameterInt(request, "categoryId");
				int actType = ParamUtil.getParameterInt(request, "actType");
				int state = ParamUtil.getParameterInt(request, "state", 0);
				int scoreType = ParamUtil
						.getParameterInt(request, "scoreType", 1);
				int actScores = ParamUtil
						.getParameterInt(request, "actScores", 0);
				int publishType = ParamUtil.getParameterInt(request,
						"publishType", 0);
				int isNeedAuditing = ParamUtil.getParameterInt(request,
						"isNeedAuditing", 0);

				int isNotSign = ParamUtil
						.getParameterInt(request, "isNotSign", 0);
				int isNotBadAttendance = ParamUtil.getParameterInt(request,
						"isNotBadAttendance", 0);

				String filePath = new StringBuilder(String.valueOf(request
						.getRealPath("/tmp"))).append(File.separator).append(
						fileName).toString();
				// The file name must resolve inside /tmp. A name that climbs out of it ends the
				// request with BadInputException before ExcelActionUtil sees the path.
				if (!isInsideFolder(String.valueOf(request.getRealPath("/tmp")),
						new File(filePath))) {
					throw new BadInputException("非法文件名！");
				}
				// The import's result message and the rows it could not load are shown on
				// loadSpecialMessage.
				MessageBean messageBean = ExcelActionUtil.loadSpecial(curLibcode,
						createTime, categoryId, actType, state, scoreType,
						actScores, publishType, isNeedAuditing, isNotSign,
						isNotBadAttendance, curUser, filePath, enterForTime,
						signActTime);
				target = "loadSpecialMessage";
				message = messageBean.getContent();
				request.setAttribute("Message", messageBean.getContent());
				request.setAttribute("ErrorRowV", messageBean.getErrorMessageV());
			} else if (actionCmd.equals("preBuildIndex")) {
				// Shows the rebuild page with the configured index folder. Only system
				// administrators may open it.
				permission.ensureCanAdminSystem();
				String searchIndexDir = NetOfficeConfig.getSearchIndexDir();
				target = "buildIndex";
				request.setAttribute("SearchIndexDir", searchIndexDir);
			} else if (actionCmd.equals("buildIndex")) {
				// Rebuilds the search index from scratch. The folder is created if needed and
				// emptied, a writer with the IK Chinese analyzer in smart mode clears all
				// documents, and every eligible record is added again. The message starts as the
				// "already running" text and is replaced on success or failure.
				permission.ensureCanAdminSystem();
				message = "系统已经有重建索引的进程了！";
				String searchIndexDir = NetOfficeConfig.getSearchIndexDir();
				int count = 0;
				IndexWriter indexWriter = null;
				try {

					String dir = new String(searchIndexDir);
					try {
						FileUtil.createDir(dir);
					} catch (Exception e) {

					}
					try {
						FileUtil.deleteDirFiles(dir);
					} catch (Exception e) {

					}
					// 按默认方式在索引目录中存储
					Directory directory = FSDirectory.open(FileSystems.getDefault().getPath(searchIndexDir));
					// 创建IKAnalyzer中文分词对象
					Analyzer analyzer = new IKAnalyzer(true);
					// 使用IKAnalyzer创建索引编写器配置对象
					IndexWriterConfig indexWriterConfig = new IndexWriterConfig(
							analyzer);
					// 创建索引编写器对象
					indexWriter = new IndexWriter(directory, indexWriterConfig);
					indexWriter.deleteAll();

					System.out.println("开始建索引。。。");
					// Eligible records have a state other than 0 and are not group actions,
					// matching the condition used when single records are indexed on save.
					String limit = "state != 0 AND is_group_action = 0";
					String libraryCodes = NetOfficeConfig.getLibraryCodes();
					if (libraryCodes == null) {
						libraryCodes = "";
					}
					libraryCodes = libraryCodes.trim();
					if (libraryCodes.length() != 0) {
						String[] libcodeArray = StringUtil.getStringArray(
								libraryCodes, ";");
						// One configured library code gives "libcode = 'A'". Several, such as
						// "A;B", give "libcode IN ('A','B')". An empty setting indexes all
						// libraries.
						if (libcodeArray.length == 1) {
							limit = new StringBuilder(String.valueOf(limit))
									.append(" AND libcode = '").append(
											libraryCodes).append("'").toString();
						}
						if (libcodeArray.length > 1) {
							String libcodeStr = "";
							for (int i = 0; i < libcodeArray.length; i++) {
								libcodeStr = new StringBuilder(String
										.valueOf(libcodeStr)).append("'").append(
										libcodeArray[i]).append("'").toString();
								if (i < libcodeArray.length - 1) {
									libcodeStr = new StringBuilder(String
											.valueOf(libcodeStr)).append(",")
											.toString();
								}
							}
							limit = new StringBuilder(String.valueOf(limit))
									.append(" AND libcode IN (").append(
											libcodeStr).append(")").toString();
						}
					}

					String childCategoryIdsStr = CommonUtil
							.getAllChildCategoryIdsStr();
					if (childCategoryIdsStr.length() != 0) {
						limit = new StringBuilder(String.valueOf(limit)).append(
								" AND category_id IN (").append(
								childCategoryIdsStr).append(")").toString();
					}
					Collection specialBeans = DAOFactory
							.getIntegralActSpecialDAO().getSpecialBeansByLimit(
									limit);
					for (Iterator specialIter = specialBeans.iterator(); specialIter
							.hasNext();) {
						IntegralActSpecialBean specialBean = (IntegralActSpecialBean) specialIter
								.next();
						// Each record is reloaded by id to get its full fields, since the limit
						// query's beans may not carry the description and defined fields.
						specialBean = DAOFactory.getIntegralActSpecialDAO()
								.getBean(specialBean.getId());
						Document document = new Document();
						String specialDesc = specialBean.getSpecialDesc();
						if (specialDesc == null) {
							specialDesc = "";
						}
						specialDesc = specialDesc.trim();
						// Empty fields are stored as the text "NULL" so every document carries
						// each field. Searching for that word therefore matches records with empty
						// fields.
						if (specialDesc.length() == 0) {
							specialDesc = "NULL";
						}
						String name = specialBean.getName();
						String actionSite = specialBean.getActionSite();
						String definedField1 = specialBean.getDefinedField1();
						String definedField2 = specialBean.getDefinedField2();
						String actionDate = DateUtil.formatDate(specialBean
								.getActStartTime());
						if (actionDate == null) {
							actionDate = "";
						}
						if (actionDate.length() == 0) {
							actionDate = "NULL";
						}
						if (name == null) {
							name = "";
						}
						if (name.length() == 0) {
							name = "NULL";
						}
						if (actionSite == null) {
							actionSite = "";
						}
						actionSite = actionSite.trim();
						if (actionSite.length() == 0) {
							actionSite = "NULL";
						}
						if (definedField1 == null) {
							definedField1 = "";
						}
						if (definedField2 == null) {
							definedField2 = "";
						}
						definedField1 = definedField1.trim();
						definedField2 = definedField2.trim();
						if (definedField1.length() == 0) {
							definedField1 = "NULL";
						}
						if (definedField2.length() == 0) {
							definedField2 = "NULL";
						}
						// Every field, the id included, is a stored and analysed TextField, so
						// results can be read back in full and each field can be searched.
						document.add(new Field("id", String.valueOf(specialBean
								.getId()), TextField.TYPE_STORED));
						document.add(new Field("name", name,
								TextField.TYPE_STORED));
						document.add(new Field("specialDesc", specialDesc,
								TextField.TYPE_STORED));
						document.add(new Field("actionDate", actionDate,
								TextField.TYPE_STORED));
						document.add(new Field("actionSite", actionSite,
								TextField.TYPE_STORED));
						document.add(new Field("definedField1", definedField1,
								TextField.TYPE_STORED));
						document.add(new Field("definedField2", definedField2,
								TextField.TYPE_STORED));
						indexWriter.addDocument(document);
						count++;
					}
					System.out.println("建索引结束。。。");
					message = new StringBuilder("记录 ").append(count).append(
							" 笔，重建索引成功！").toString();
				} catch (Exception e) {
					System.out.println(new StringBuilder("建索引Exception:")
							.append(e).toString());
					message = new StringBuilder("创建索引Exception:").append(e)
							.toString();
				} finally {
					// Commit and close run in finally, so documents added before an exception are
					// still committed. Errors here are only printed.
					try {
						if (indexWriter != null) {
							indexWriter.commit();
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					try {
						if (indexWriter != null) {
							indexWriter.close();
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				}
				target = "buildIndex";
				request.setAttribute("Message", message);
				request.setAttribute("SearchIndexDir", searchIndexDir);
			}
		} catch (Exception e) {
			System.err.println("Setting target to error");
			target = new String("error");
			ActionErrors errors = new ActionErrors();
			errors.add("org.apache.struts.action.GLOBAL_ERROR",
					new ActionError("errors.unknow.error", e.getMessage()));
			if (!errors.isEmpty()) {
				saveErrors(request, errors);
			}
		}
		// Set for every path that reaches the forward. Branches that returned null never get here.
		request.setAttribute("Message", message);
		return mapping.findForward(target);
	}

	/**
	 * Logs the exception under the given object's class with log4j and stores it as a Struts
	 * global error on the request.
	 */
	private void saveError(Object o, HttpServletRequest request, Exception e) {
		Logger log = (Logger) Logger.getInstance(o.getClass());
		log.error("Action Execution Error!", e);
		ActionErrors errors = new ActionErrors();
		errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError(
				"errors.unknow.error", e.getMessage()));
		saveErrors(request, errors);
	}

	/**
	 * Builds an activity bean from the edit form. With a non-zero id it starts from the stored
	 * record so fields the form lacks keep their values; otherwise it starts blank. Deduction
	 * scores and time fields are normalised, and a compressed poster copy is made when a poster is
	 * named.
	 */
	private IntegralActSpecialBean getBeanByForm(HttpServletRequest request)
			throws BadInputException, ObjectNotFoundException, DatabaseException,
			ParseException, IOException {
		int id = ParamUtil.getParameterInt(request, "id");
		IntegralActSpecialBean info;
		if (id != 0) {
			info = DAOFactory.getIntegralActSpecialDAO().getById(id);
		} else {
			info = new IntegralActSpecialBean();
			// The default of 1 for a new bean is overwritten further down by the
			// personTimeLimitNum parameter, which itself defaults to 0.
			info.setPersonTimeLimitNum(1);
		}
		String specialDesc = request.getParameter("specialDesc");
		String attachDesc = request.getParameter("attachDesc");
		String screenDesc = request.getParameter("screenDesc");
		String smsActTime = request.getParameter("smsActTime");
		if (specialDesc == null) {
			specialDesc = "";
		}
		// The description is HTML-unescaped only when RSS is enabled. Otherwise it is stored
		// exactly as posted.
		if (NetOfficeConfig.getEnableRSS()) {
			specialDesc = StringEscapeUtils.unescapeHtml4(specialDesc);
		}
		if (attachDesc == null) {
			attachDesc = "";
		}
		if (screenDesc == null) {
			screenDesc = "";
		}
		if (smsActTime == null) {
			smsActTime = "";
		}
		NetOfficeConfig.getIsFilterWidth();
		info.setLibcode(ParamUtil.getParameter(request, "libcode"));
		info.setCategoryId(ParamUtil.getParameterInt(request, "categoryId"));
		info.setCreateUser(ParamUtil.getParameter(request, "createUser"));
		info.setName(ParamUtil.getParameter(request, "name"));
		info.setEnterForLimitNum(ParamUtil.getParameterInt(request,
				"enterForLimitNum", 0));
		info.setEnterForNum(ParamUtil.getParameterInt(request, "enterForNum", 0));
		info.setRegisterNum(ParamUtil.getParameterInt(request, "registerNum", 0));
		info
				.setGradeScores(ParamUtil.getParameterInt(request, "gradeScores",
						0));
		info.setOnTimeScore(ParamUtil.getParameterInt(request, "onTimeScore", 0));
		// Deduction scores are stored negated, so a form value of 5 for lateness becomes -5.
		info.setLaterScore(getDeductScore(ParamUtil.getParameterInt(request,
				"laterScore", 0)));
		info.setLeaveScore(getDeductScore(ParamUtil.getParameterInt(request,
				"leaveScore", 0)));
		info.setNonArrivalScore(getDeductScore(ParamUtil.getParameterInt(request,
				"nonArrivalScore", 0)));
		info.setLeaveEarlyScore(getDeductScore(ParamUtil.getParameterInt(request,
				"leaveEarlyScore", 0)));
		info.setState(ParamUtil.getParameterInt(request, "state"));
		info.setSpecialDesc(specialDesc);
		info.setActType(ParamUtil.getParameterInt(request, "actType"));
		info.setActScores(ParamUtil.getParameterInt(request, "actScores", 0));
		String enterForStartTimeStr = ParamUtil.getParameter(request,
				"enterForStartTime");
		String enterForEndTimeStr = ParamUtil.getParameter(request,
				"enterForEndTime");
		// Empty enrolment times default to now. Given values are in minute precision and get ":00"
		// seconds before parsing.
		if (enterForStartTimeStr.length() == 0) {
			enterForStartTimeStr = DateUtil.formatTime(DateUtil
					.getCurrentCNTimestamp());
		} else {
			enterForStartTimeStr = new StringBuilder(String
					.valueOf(enterForStartTimeStr)).append(":00").toString();
		}
		if (enterForEndTimeStr.length() == 0) {
			enterForEndTimeStr = DateUtil.formatTime(DateUtil
					.getCurrentCNTimestamp());
		} else {
			enterForEndTimeStr = new StringBuilder(String
					.valueOf(enterForEndTimeStr)).append(":00").toString();
		}
		Timestamp enterForStartTime = DateUtil
				.changeTimestamp(enterForStartTimeStr);
		Timestamp enterForEndTime = DateUtil
				.changeTimestamp(enterForEndTimeStr);
		String signStartTimeStr = ParamUtil.getParameter(request,
				"signStartTime");
		String signEndTimeStr = ParamUtil.getParameter(request, "signEndTime");
		String actStartTimeStr = ParamUtil.getParameter(request, "actStartTime");
		String actEndTimeStr = ParamUtil.getParameter(request, "actEndTime");
		info.setIsNotSign(ParamUtil.getParameterInt(request, "isNotSign", 0));
		int isSignActTime = ConfigUtil.getConfigNumberByName(info.getLibcode(),
				"isSignActTime");
		// 是否活动时间就是签到时间
		if (info.getActType() == 2 || info.getIsNotSign() == 1
				|| isSignActTime == 1) {
			signStartTimeStr = actStartTimeStr;
			signEndTimeStr = actEndTimeStr;
		}
		Timestamp signStartTime = DateUtil
				.changeTimestamp(new StringBuilder(String.valueOf(signStartTimeStr))
						.append(":00").toString());
		Timestamp signEndTime = DateUtil
				.changeTimestamp(new StringBuilder(String.valueOf(signEndTimeStr))
						.append(":00").toString());
		Timestamp actStartTime = DateUtil
				.changeTimestamp(new StringBuilder(String.valueOf(actStartTimeStr))
						.append(":00").toString());
		Timestamp actEndTime = DateUtil
				.changeTimestamp(new StringBuilder(String.valueOf(actEndTimeStr))
						.append(":00").toString());
		info.setActStartTime(actStartTime);
		info.setActEndTime(actEndTime);
		info.setEnterForStartTime(enterForStartTime);
		info.setEnterForEndTime(enterForEndTime);
		// createTime is now when empty, and also when an existing record's name ends with the copy
		// marker 【复制】, so a copy gets a fresh time. Otherwise the posted value is kept.
		String createTime = ParamUtil.getParameter(request, "createTime");
		if (createTime.length() == 0) {
			Timestamp now = DateUtil.getCurrentCNTimestamp();
			createTime = DateUtil.formatTime(now);
		} else {
			if (id != 0 && info.getName().endsWith("【复制】")) {
				Timestamp now = DateUtil.getCurrentCNTimestamp();
				createTime = DateUtil.formatTime(now);
			}
		}
		info.setCreateTime(DateUtil.changeTimestamp(createTime));
		info.setPersonTimeLimitNum(ParamUtil.getParameterInt(request,
				"personTimeLimitNum", 0));
		info.setDepartId(ParamUtil.getParameterInt(request, "departId", 0));
		info.setIsNeedAuditing(ParamUtil.getParameterInt(request,
				"isNeedAuditing", 0));
		info.setSignStartTime(signStartTime);
		info.setSignEndTime(signEndTime);
		info.setIsSendEticket(ParamUtil.getParameterInt(request, "isSendEticket",
				0));
		info.setAttachDesc(attachDesc);
		info.setIsShowAttachDesc(ParamUtil.getParameterInt(request,
				"isShowAttachDesc", 0));
		info.setIsOpenRemark(ParamUtil.getParameterInt(request, "isOpenRemark",
				0));
		info.setRemarkScore(ParamUtil.getParameterInt(request, "remarkScore", 0));
		info.setStartAge(ParamUtil.getParameterInt(request, "startAge", 0));
		info.setEndAge(ParamUtil.getParameterInt(request, "endAge", 0));
		info.setActScore2(ParamUtil.getParameterInt(request, "actScore2", 0));
		info.setHourScore(ParamUtil.getParameterInt(request, "hourScore", 0));
		info.setPlaybillPic(ParamUtil.getParameter(request, "playbillPic"));
		info.setActionSite(ParamUtil.getParameter(request, "actionSite"));
		// The view count is reset to 0 on every build, including updates of existing records.
		info.setViewCount(0);
		info.setCancelHours(ParamUtil.getParameterInt(request, "cancelHours", 0));
		info.setLeaveDays(ParamUtil.getParameterInt(request, "leaveDays", 1));
		info.setIsSubmitAge(ParamUtil.getParameterInt(request, "isSubmitAge", 0));
		info.setPublishType(ParamUtil.getParameterInt(request, "publishType", 0));
		info.setIsGrade(ParamUtil.getParameterInt(request, "isGrade", 0));
		info.setIsNeedCredit(ParamUtil.getParameterInt(request, "isNeedCredit",
				0));
		info.setIsGiveGift(ParamUtil.getParameterInt(request, "isGiveGift", 0));
		info.setIsDrawGift(ParamUtil.getParameterInt(request, "isDrawGift", 0));
		info.setIsDrawNeedWx(ParamUtil.getParameterInt(request, "isDrawNeedWx", 0));
		String drawGiftStartTime = ParamUtil.getParameter(request,
				"drawGiftStartTime");
		String drawGiftEndTime = ParamUtil.getParameter(request,
				"drawGiftEndTime");
		if (drawGiftStartTime.length() == 0) {
			Timestamp now = DateUtil.getCurrentCNTimestamp();
			drawGiftStartTime = DateUtil.formatTime(now);
		}
		if (drawGiftEndTime.length() == 0) {
			Timestamp now = DateUtil.getCurrentCNTimestamp();
			drawGiftEndTime = DateUtil.formatTime(now);
		}
		info.setDrawGiftStartTime(DateUtil.changeTimestamp(drawGiftStartTime));
		info.setDrawGiftEndTime(DateUtil.changeTimestamp(drawGiftEndTime));
		
		info.setPrizePic(ParamUtil.getParameter(request, "prizePic"));
		
		info.setSpecialTypeId(ParamUtil.getParameterInt(request,
				"specialTypeId", 0));
		info.setServiceAreaId(ParamUtil.getParameterInt(request,
				"serviceAreaId", 0));
		info.setSpecialBrandId(ParamUtil.getParameterInt(request,
				"specialBrandId", 0));
		info.setPlaybillPicTag(ParamUtil.getParameter(request, "playbillPicTag"));
		info.setParents(ParamUtil.getParameter(request, "parents"));
		info.setIsShowParents(ParamUtil.getParameterInt(request, "isShowParents",
				0));
		info
				.setDefinedField1(ParamUtil
						.getParameter(request, "definedField1"));
		info
				.setDefinedField2(ParamUtil
						.getParameter(request, "definedField2"));
		info.setIsUploadAttach(ParamUtil.getParameterInt(request,
				"isUploadAttach", 0));
		info.setIsUploadBookReview(ParamUtil.getParameterInt(request,
				"isUploadBookReview", 0));
		info.setBookrecno(ParamUtil.getParameter(request, "bookrecno"));
		info.setAttachMaxNum(ParamUtil.getParameterInt(request, "attachMaxNum",
				0));
		info.setAttachMaxSize(ParamUtil.getParameterInt(request,
				"attachMaxSize", 0));
		info.setIsAttendanceDelay(ParamUtil.getParameterInt(request,
				"isAttendanceDelay", 0));
		info.setIsLimitEnter(ParamUtil.getParameterInt(request, "isLimitEnter", 0));
		info.setIsPublishEnter(ParamUtil.getParameterInt(request,
				"isPublishEnter", 0));
		info.setIsVolunteer(ParamUtil.getParameterInt(request, "isVolunteer", 0));
		info.setIsSmsNotify(ParamUtil.getParameterInt(request, "isSmsNotify", 0));
		info.setIsEnterForAll(ParamUtil.getParameterInt(request, "isEnterForAll",
				0));
		// 生成压缩后的海报图片
		String compressPic = info.getPlaybillPic();
		if (compressPic == null) {
			compressPic = "";
		}
		if (compressPic.length() != 0) {
			String sourceImagePath = new StringBuilder(String.valueOf(request
					.getRealPath("/presentpic"))).append(File.separator).append(
					compressPic).toString();
			String destImagePath = new StringBuilder(String.valueOf(request
					.getRealPath("/presentpic"))).append(File.separator).append(
					"min_").append(compressPic).toString();
			int cp = PictureUtil
					.compressImage(sourceImagePath, destImagePath, 400, 0);
			if (cp == 1) {
				compressPic = new StringBuilder("min_")
						.append(compressPic).toString();
				// In split-system mode the compressed copy is also copied to the sync picture
				// path. A failed copy is only printed and does not stop saving.
				if (NetOfficeConfig.getIsSplitSystem() == 1) {
					try {
						File file1 = new File(destImagePath);
						File file2 = new File(new StringBuilder(String.valueOf(NetOfficeConfig
								.getSyncPicturePath())).append(File.separator)
								.append(compressPic).toString());
						FileUtils.copyFile(file1, file2);
						System.out.println(new StringBuilder("上传复制文件成功：")
								.append(compressPic).toString());
					} catch (Exception e) {
						System.out.println(new StringBuilder("上传复制文件失败：")
								.append(compressPic).append("，原因：").append(e)
								.toString());
					}
				}
			}
		}
		info.setCompressPic(compressPic);
		info.setPlaybillMaxPic(ParamUtil.getParameter(request, "playbillMaxPic"));
		info.setCurMinScore(ParamUtil.getParameterInt(request, "curMinScore", 0));
		info.setScoreType(ParamUtil.getParameterInt(request, "scoreType", 1));

		// Score type 0 stores the activity score as a deduction: a positive 10 becomes -10, while
		// values already zero or negative are left alone.
		if (info.getScoreType() == 0 && info.getActScores() > 0) {
			info.setActScores(-info.getActScores());
		}
		String drawPrizeDesc = request.getParameter("drawPrizeDesc");
		if (drawPrizeDesc == null) {
			drawPrizeDesc = "";
		}
		info.setDrawPrizeDesc(drawPrizeDesc);
		info.setNotifyDesc(ParamUtil.getParameter(request, "notifyDesc"));
		info.setIsNoEnterForSign(ParamUtil.getParameterInt(request,
				"isNoEnterForSign", 0));
		info.setIsShowTop(ParamUtil.getParameterInt(request, "isShowTop", 0));
		info.setDateEnterForTimes(ParamUtil.getParameterInt(request,
				"dateEnterForTimes", 0));
		info.setIsNotBadAttendance(ParamUtil.getParameterInt(request,
				"isNotBadAttendance", 0));
		info.setCarryNum(ParamUtil.getParameterInt(request, "carryNum", 0));
		info.setIsEmailNotify(ParamUtil.getParameterInt(request, "isEmailNotify",
				0));
		info.setHonouredGuest(ParamUtil.getParameter(request, "honouredGuest"));
		info.setIsGuestEnterFor(ParamUtil.getParameterInt(request,
				"isGuestEnterFor", 0));
		info.setIsLimitReader(ParamUtil.getParameterInt(request, "isLimitReader",
				0));
		info.setIsNeedIdentity(ParamUtil.getParameterInt(request,
				"isNeedIdentity", 0));
		info.setLimitRdtype(ParamUtil.getParameter(request, "limitRdtype"));
		info.setLimitRdlib(ParamUtil.getParameter(request, "limitRdlib"));
		info.setIsLimitRdsex(ParamUtil.getParameterInt(request, "isLimitRdsex",
				2));
		info.setIsScoreAdd(ParamUtil.getParameterInt(request, "isScoreAdd", 0));
		info.setIsGroupAction(ParamUtil
				.getParameterInt(request, "isGroupAction", 0));
		info.setIsScreen(ParamUtil.getParameterInt(request, "isScreen", 0));
		info.setIsSmsSubmit(ParamUtil.getParameterInt(request, "isSmsSubmit", 0));
		info.setAgeType(ParamUtil.getParameterInt(request, "ageType", 0));
		info.setScreenDesc(screenDesc);
		info.setSmsActTime(smsActTime);
		info.setIsVolunteerUser(ParamUtil.getParameterInt(request,
				"isVolunteerUser", 0));
		info.setIsLoginShop(ParamUtil.getParameterInt(request, "isLoginShop", 0));
		info.setIsEnterForDeclare(ParamUtil.getParameterInt(request,
				"isEnterForDeclare", 0));
		info.setIsWeixinNotify(ParamUtil.getParameterInt(request,
				"isWeixinNotify", 0));
		String enterForDeclare = request.getParameter("enterForDeclare");
		if (enterForDeclare == null) {
			enterForDeclare = "";
		}
		info.setEnterForDeclare(enterForDeclare);
		info.setGoldRollsAmount(ParamUtil.getParameterDouble2(request,
				"goldRollsAmount"));
		info.setIsNeedIdCard(ParamUtil.getParameterInt(request, "isNeedIdCard", 0));
		info.setIsProxyEnterFor(ParamUtil.getParameterInt(request,
				"isProxyEnterFor", 0));
		info.setProxyEnterForNum(ParamUtil.getParameterInt(request,
				"proxyEnterForNum", 0));
		info.setIsNeedUnit(ParamUtil.getParameterInt(request, "isNeedUnit", 0));
		info.setGoldRollsEndTime(ParamUtil
				.getParameter(request, "goldRollsEndTime"));
		return info;
	}

	/**
	 * Parses a date-only string in yyyy-MM-dd form through the JDBC DAO's static helper, returning
	 * a timestamp at the start of that day.
	 */
	private Timestamp getTimestamp(String parameter) throws ParseException {
		String format = "yyyy-MM-dd";
		return IntegralActSpecialDAOImplJDBC.getTimestampForString(parameter,
				format);
	}

	/**
	 * Turns a deduction entered as a positive number into a negative one, so 3 gives -3 and 0
	 * stays 0. A negative input flips to positive.
	 */
	private int getDeductScore(int score) {
		if (score == 0) {
			return 0;
		}
		return -score;
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links, so "/presentpic/../x" is
	 * rejected. The separator added to the base keeps a sibling such as "/presentpic2/a" from
	 * matching the "/presentpic" prefix. Canonicalisation errors come out as IOException.
	 */
	private boolean isInsideFolder(String folderPath, File file)
			throws IOException {
		String base = new File(folderPath).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

}
