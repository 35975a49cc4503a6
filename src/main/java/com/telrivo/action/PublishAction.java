/*
 * Serves the public pages of an activity, gift and look-back portal through one Struts action. The
 * execute method dispatches on the actionCmd request parameter. Each branch reads request and
 * session values and builds a SQL WHERE fragment as a plain string from library code, category,
 * state and time windows. It hands that fragment to DAOs from DAOFactory, then either stores the
 * results as request attributes and forwards to a mapping named after the command, or writes JSON
 * or XML straight to the response and returns null. Shared state lives in the HTTP session and in
 * BmsCache entries that expire after 30000 ms, and gift registration is serialized on one shared
 * string lock.
 */
package com.telrivo.action;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionExPresentBean;
import com.telrivo.db.ActionGiftBean;
import com.telrivo.db.ActionGroupApplyBean;
import com.telrivo.db.ActionGroupProjectBean;
import com.telrivo.db.ActionLookBackBean;
import com.telrivo.db.ActionPresentBean;
import com.telrivo.db.ActionPresentReaderBean;
import com.telrivo.db.ActionScoreExchangeBean;
import com.telrivo.db.BmsCache;
import com.telrivo.db.BookBean;
import com.telrivo.db.ConfigCache;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.DateArrangeBean;
import com.telrivo.db.IntegralActCategoryBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.PLibcodeBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.db.SpecialSortBean;
import com.telrivo.exception.BadInputException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.ActionUtil;
import com.telrivo.util.Arith;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.HttpClientUtil;
import com.telrivo.util.MD5;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.ReaderUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;
import com.telrivo.util.TokenProcessor;
import com.telrivo.util.WebHandler;
import com.telrivo.util.XmlUtil;

import java.io.PrintWriter;
import java.net.URLDecoder;
import java.nio.file.FileSystems;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.wltea.analyzer.lucene.IKAnalyzer;

public class PublishAction extends Action {
	/**
	 * Lock for gift registration in viewPresent. A string literal is interned, so every request in
	 * the JVM synchronizes on this same object. The stock and per-reader limits are therefore
	 * counted, and the exchange record inserted, one registration at a time.
	 */
	public static final String PRESENT_SYNC = "present_sync";

	/**
	 * Every publish request enters here, and the validated actionCmd selects exactly one branch.
	 * Page branches set target and fall through to findForward at the end. AJAX branches write the
	 * response body themselves and mostly return null, so Struts does not forward afterwards. One
	 * catch wraps the whole body, so a failing branch still forwards to whatever target was set
	 * when the exception struck, usually the default index.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Parameters are decoded as GBK. This must run before the first parameter is read, because
		// the container decodes the body only once, using the encoding set at that moment.
		request.setCharacterEncoding("GBK");
		// Forward name used when no branch assigns another, including when an exception ends a
		// branch early.
		String target = "index";

		try {
			String method = request.getMethod();
			if (method == null)
				method = "";
			// A request whose method is not one of the listed verbs gets a null forward and an
			// empty response. A null method was turned into the empty string above, so it ends
			// here as well.
			if (!(method.equalsIgnoreCase("post")) && 
					!(method.equalsIgnoreCase("get")) && 
					!(method.equalsIgnoreCase("head")) && 
					!(method.equalsIgnoreCase("trace")) && 
					!(method.equalsIgnoreCase("connect")) && 
					!(method.equalsIgnoreCase("options")))
				return null;
			
			// When this config value is 1, viewPresent and getRdid check a form token through
			// TokenProcessor before they act.
			int isValidateToken = NetOfficeConfig.getIsValidateToken();
			TokenProcessor tokemProcessor = TokenProcessor.getInstance();
			
			// getSession(true) creates a session when none exists, so every branch can read and
			// write session attributes without null checks on the session itself.
			HttpSession session = request.getSession(true);
			// The library code the visitor chose earlier. It is emptied when StringUtil flags it,
			// and many branches later turn the cleaned value into a libcode condition or an IN
			// list.
			String sessionLibcode = (String)session.getAttribute("SessionLibcode");
			if(sessionLibcode == null)
				sessionLibcode = "";
			if(StringUtil.isForbiddenString(sessionLibcode))
				sessionLibcode = "";
			if(StringUtil.isForbiddenChar(sessionLibcode))
				sessionLibcode = "";
			
			String actionCmd = ParamUtil.getParameter(request, "actionCmd");
			
			//有效actionCmd
			String actionStr = "listState|guestEnterFor|groupEnterFor|listDate|listSearch|listAction|" +
					"viewGroupApply|listGroupApply|listGroup|viewLookBack|listLookBack|listRemark|listMessage|" +
					"listHomeAction|listCategoryJson|commendClick|selectDateId|focusClick|changeLibcode|" +
					"listCategory|listPresent|listExPresent|listMyPresent|viewGroupProject|viewPresent|" +
					"checkLogin|applyVolunteer|checkUpload|" +
					"preGetRdid|getRdid|preUploadAttach|viewDeclare|getUploadPercent|calendar|" +
					"getBooks|getRecommedSpecials";
			
			//检查用户提交的actionCmd值是否有效
			String[] actionArray = StringUtil.getStringArray(actionStr, "|");
			// The command must equal one entry of actionStr exactly. Any other value throws
			// BadInputException, which the outer catch prints before forwarding to index. Because
			// matching is exact, the endsWith tests further down behave like equality for the
			// listed names.
			boolean isActionFind = false;
			for(int i=0; i<actionArray.length; i++){
				String action = actionArray[i];
				if(actionCmd.equals(action)){
					isActionFind = true;
					break;
				}
			}
			if(!isActionFind)
				throw new BadInputException("参数：actionCmd无效！");
			// now is taken once per request and reused for every time comparison, date string and
			// timestamp written, so all SQL windows in one call refer to the same instant.
			Timestamp now = DateUtil.getCurrentCNTimestamp();
			// Client address, written into integral log entries and passed to ReaderUtil.getRdid.
			String createIp = request.getRemoteAddr();
			// Lists published specials (publish types 0 and 1) in one state, newest first. Unlike
			// several later list branches, an offset beyond the total throws here instead of
			// resetting to the first page.
			if (actionCmd.equals("listState")) {
				int state = ParamUtil.getParameterInt(request, "state");
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", 12);
				
				// A non-empty session library becomes an AND clause on libcode. An empty one
				// leaves specials of every library in the result.
				if(sessionLibcode.length() != 0) 
					sessionLibcode = " AND libcode = '" + sessionLibcode + "'";
				
				String limit = "publish_type IN (0, 1) AND state = " + state + sessionLibcode;
				// The total is counted with the same filter as the page query, so the pager and
				// the shown rows agree.
				int totalBeans = DAOFactory.getIntegralActSpecialDAO()
						.getNumberOfBeansByLimit(limit);
				// An offset equal to the total passes and just yields an empty page; only a larger
				// one is rejected. For example, with 24 rows offset 24 is allowed and offset 25
				// throws.
				if (offset > totalBeans) 
					throw new BadInputException(
							"The offset 参数不允许大于记录总数.");
				
				String sort = "create_time";
				String order = "DESC";
				Collection integralActSpecialBeans = DAOFactory
						.getIntegralActSpecialDAO().getBeansByLimit(offset, 
								rows, sort, order, limit);
				target = "listState";
				request.setAttribute("State", Integer.valueOf(state));
				request.setAttribute("Offset", Integer.valueOf(offset));
				request.setAttribute("TotalBeans", new Integer(totalBeans));
				request.setAttribute("IntegralActSpecialBeans",
						integralActSpecialBeans);

				request.setAttribute("Rows", Integer.valueOf(rows));
			} else if (actionCmd.equals("guestEnterFor")) {
				// Individual sign-up form for one special. dateId and carryNum default to 0 and
				// are only passed through to the page.
				int specialId = ParamUtil.getParameterInt(request, "specialId");
				int dateId = ParamUtil.getParameterInt(request, "dateId", 0);
				int carryNum = ParamUtil.getParameterInt(request, "carryNum", 0);

				IntegralActSpecialBean integralActSpecialBean = DAOFactory
						.getIntegralActSpecialDAO().getBean(specialId);
				target = "guestEnterFor";
				request.setAttribute("DateId", Integer.valueOf(dateId));
				request.setAttribute("CarryNum", Integer.valueOf(carryNum));
				request.setAttribute("IntegralActSpecialBean",
						integralActSpecialBean);
			} else if (actionCmd.equals("groupEnterFor")) {
				// Group sign-up form: loads the special, its upcoming date slots with remaining
				// places, and the group projects whose enrolment window contains now.
				int specialId = ParamUtil.getParameterInt(request, "specialId");
				int dateId = ParamUtil.getParameterInt(request, "dateId", 0);
				int carryNum = ParamUtil.getParameterInt(request, "carryNum", 0);

				IntegralActSpecialBean integralActSpecialBean = DAOFactory
						.getIntegralActSpecialDAO().getBean(specialId);

				Collection dateArrangeBeans = new ArrayList();
				// Only specials with act type 2 have per-date arrangements. For any other type the
				// page receives the empty list created just above.
				if (integralActSpecialBean.getActType() == 2) {
					String today = DateUtil.formatDate(now);
					String sortAndOrder = "depart_id ASC, action_date ASC, start_time ASC";

					// Slots from today on. action_date is rendered as YYYY-MM-DD and compared as
					// text, which orders like a date because both sides use the same fixed-width,
					// zero-padded form.
					String limit = "special_id = " + specialId + " AND TO_CHAR(action_date, 'YYYY-MM-DD') >= '" + today + "'";
					dateArrangeBeans = DAOFactory.getDateArrangeDAO().getBeansByLimit(sortAndOrder, limit);
					for (Iterator iter = dateArrangeBeans.iterator(); iter.hasNext();) {
						DateArrangeBean dateArrangeBean = (DateArrangeBean) iter.next();
						int tmpDateId = dateArrangeBean.getId();

						int tmpTimeEnterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberByDateId(specialId, tmpDateId);
						// Remaining places are the slot limit minus the sign-ups counted for that
						// slot, floored at 0. For example, limit 30 with 32 sign-ups shows 0, not
						// -2. The value is set on the bean for display only.
						int surplusNum = dateArrangeBean.getEnterForLimitNum() - tmpTimeEnterForNum;
						if (surplusNum < 0)
							surplusNum = 0;
						dateArrangeBean.setSurplusNum(surplusNum);
					}
				}

				String message = "";

				String nowString = DateUtil.formatTime(now);

				// Projects in state 1 whose enrolment start is at or before now and whose end is
				// at or after now. Both bounds are compared as 'YYYY-MM-DD HH24:MI:SS' strings
				// against now formatted the same way.
				String limit = "state = 1 AND TO_CHAR(enter_for_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowString + "'" + 
						" AND TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowString + "'";
				Collection actionGroupProjectBeans = DAOFactory
						.getActionGroupProjectDAO()
						.getActionGroupProjectBeansByLimit(limit);

				target = "groupEnterFor";

				request.setAttribute("DateId", Integer.valueOf(dateId));
				request.setAttribute("CarryNum", Integer.valueOf(carryNum));
				request.setAttribute("IntegralActSpecialBean",
						integralActSpecialBean);
				request.setAttribute("DateArrangeBeans", dateArrangeBeans);
				request.setAttribute("ActionGroupProjectBeans",
						actionGroupProjectBeans);
			} else if (actionCmd.equals("listDate")) {
				// The date parameter is emptied when flagged. ActionUtil.getSpecialBeansByDate
				// receives the cleaned library code itself, not an SQL fragment as most branches
				// build.
				String date = ParamUtil.getParameter(request, "date");
				if (StringUtil.isForbiddenString(date))
					date = "";
				if (StringUtil.isForbiddenChar(date))
					date = "";
				if(StringUtil.isForbiddenString(sessionLibcode))
					sessionLibcode = "";
				if(StringUtil.isForbiddenChar(sessionLibcode))
					sessionLibcode = "";

				Collection integralActSpecialBeans = ActionUtil
						.getSpecialBeansByDate(sessionLibcode, date);
				target = "listDate";
				request.setAttribute("Date", date);
				request.setAttribute("IntegralActSpecialBeans",
						integralActSpecialBeans);
			} else if (actionCmd.equals("listSearch")) {
				String logtime = DateUtil.getCurrentCNTimestamp().toString();
				String visitIp = request.getRemoteAddr();
				// Timing log. A matching second line is printed just before the forward, so the
				// gap between them shows how long the branch took.
				System.out.println(logtime + " IP:" + visitIp + " 1. publish.do?actionCmd=listSearch");
				
				int webPageRows = NetOfficeConfig.getWebPageRows();
				// The default page size comes from config but never falls below 4. An explicit
				// rows parameter overrides it, and that floor is not applied to it.
				if(webPageRows < 4)
					webPageRows = 4;
				String libcode = ParamUtil.getParameter(request, "libcode");
				
				int categoryId = ParamUtil.getParameterInt(request, "categoryId", 0);
				String searchKey = ParamUtil.getParameter(request, "searchKey");
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", webPageRows);
				String showList = ParamUtil.getParameter(request, "showList");
				int isProgressState = ParamUtil.getParameterInt(request, "isProgressState", 0);
				int isEndState = ParamUtil.getParameterInt(request, "isEndState", 0);
				String showSort = ParamUtil.getParameter(request, "showSort");
				String showOrder = ParamUtil.getParameter(request, "showOrder");
				
				// Display mode remembered across requests. A non-empty showList replaces it, an
				// empty one keeps the stored value, and the result is written back to the session
				// either way.
				String sessionShowList = (String)session.getAttribute("SessionShowList");
				
				//搜索关键字按UTF-8进行URL解码
				searchKey=URLDecoder.decode(searchKey, "UTF-8");
				
				if(StringUtil.isForbiddenString(searchKey))
					searchKey = "";
				if(StringUtil.isForbiddenChar(searchKey))
					searchKey = "";
				
				if(StringUtil.isForbiddenString(showList))
					showList = "";
				if(StringUtil.isForbiddenChar(showList))
					showList = "";
				
				if(StringUtil.isForbiddenString(showSort))
					showSort = "";
				if(StringUtil.isForbiddenChar(showSort))
					showSort = "";
				
				if(StringUtil.isForbiddenString(showOrder))
					showOrder = "";
				if(StringUtil.isForbiddenChar(showOrder))
					showOrder = "";
				
				if(sessionShowList == null)
					sessionShowList = "";
				if(showList.length() != 0)
					sessionShowList = showList;
	
				session.setAttribute("SessionShowList", sessionShowList);
				
				if(StringUtil.isForbiddenString(sessionLibcode))
					sessionLibcode = "";
				if(StringUtil.isForbiddenChar(sessionLibcode))
					sessionLibcode = "";
				
				if(StringUtil.isForbiddenString(libcode))
					libcode = "";
				if(StringUtil.isForbiddenChar(libcode))
					libcode = "";
				
				// A libcode parameter both filters this request and becomes the visitor's stored
				// library for later requests. An empty parameter leaves the stored choice alone.
				if(libcode.length() != 0) {
					sessionLibcode = libcode;
					session.setAttribute("SessionLibcode", libcode);
				}
				
				String libraryCodes = NetOfficeConfig.getLibraryCodes();
				if(libraryCodes == null)
					libraryCodes = "";
				libraryCodes = libraryCodes.trim();
				// With no library chosen, the semicolon-separated configured list becomes a single
				// equality or an IN list. For example, 'A;B' gives " AND libcode IN ('A','B')" and
				// 'A' gives " AND libcode = 'A'". An empty list adds no library clause.
				if(sessionLibcode.length() != 0) {
					sessionLibcode = " AND libcode = '" + sessionLibcode + "'";
				} else if(libraryCodes.length() != 0){
					String[] libcodeArray = StringUtil.getStringArray(libraryCodes, ";");
					if(libcodeArray.length == 1)
						sessionLibcode = " AND libcode = '" + libraryCodes + "'";
					if(libcodeArray.length > 1) {
						String libcodeStr = "";
						for(int i=0; i<libcodeArray.length; i++) {
							libcodeStr += "'" + libcodeArray[i] + "'";
							if(i < libcodeArray.length - 1)
								libcodeStr += ",";
						}
						sessionLibcode = " AND libcode IN (" + libcodeStr + ")";
					}
				}
	
				// Base filter: state other than 0, publish types 0 and 1, and individual actions
				// only (is_group_action = 0). The library fragment is appended with its own
				// leading AND.
				String limit = "state != 0 AND publish_type IN (0, 1) AND is_group_action = 0 " + sessionLibcode;
				String nowTime = DateUtil.formatTime(now);
				// isProgressState=1 keeps actions running now (started before now, ending after
				// now). isEndState=1 keeps those whose end is already past. Both set together
				// match nothing, because an action cannot end both before and after now.
				if(isProgressState == 1) {
					limit += " AND TO_CHAR(act_start_time, 'YYYY-MM-DD HH24:MI:SS') < '" + nowTime + "'" + 
							" AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "'";
				}
				
				if(isEndState == 1) {
					limit += " AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') < '" + nowTime + "'";
				}
				
				// A chosen top-level category (parent id 0) expands to its children plus itself:
				// parent 5 with children 7 and 9 gives category_id IN (7,9,5). A child category, a
				// parent without children, or any lookup failure falls back to category_id = id.
				if (categoryId != 0) {
					String childCategoryIds = "";
					try {
						// The category bean and its child list are each cached for 30 s under
						// id-specific keys, which saves two queries on repeated page views.
						IntegralActCategoryBean categoryBean = (IntegralActCategoryBean) BmsCache.getTimeObject("IntegralActCategoryBean_" + categoryId);
						if (categoryBean == null) {
							categoryBean = DAOFactory.getIntegralActCategoryDAO().getById(categoryId);
							BmsCache.putTimeObject("IntegralActCategoryBean_" + categoryId, categoryBean, 30000L);
						}
						
						if (categoryBean.getPId() == 0) {
							Collection childCategoryBeans = BmsCache.getTimeList("ChildCategoryBeans_" + categoryId);
							if (childCategoryBeans == null) {
								childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getChildByPId(categoryId);
								BmsCache.putTimeList("ChildCategoryBeans_" + categoryId, childCategoryBeans, 30000L);
							}
							
							int count = 0;
							for (Iterator categoryIter = childCategoryBeans.iterator(); categoryIter.hasNext();) {
								IntegralActCategoryBean childBean = (IntegralActCategoryBean) categoryIter.next();
								childCategoryIds += childBean.getId();
								// The separator is skipped after the last element by comparing a
								// running count with the collection size, so the list never ends
								// in a comma.
								if (count < childCategoryBeans.size() - 1) {
									childCategoryIds += ",";
								}
								++count;
							}
						}
					} catch (Exception localException1) {
					}
					if (childCategoryIds.length() != 0)
						limit += " AND category_id IN (" + childCategoryIds + "," + categoryId + ")";
					else
						limit += " AND category_id = " + categoryId;
				} else {
					// With no category chosen, a configured library category setting limits
					// results to the ids from CommonUtil.getAllChildCategoryIdsStr, cached 30 s. A
					// null or empty id string adds no category clause at all.
					String libraryCategoryIds = NetOfficeConfig.getLibraryCategoryIds();
					if(libraryCategoryIds == null)
						libraryCategoryIds = "";
					libraryCategoryIds = libraryCategoryIds.trim();
					if(libraryCategoryIds.length() != 0) {
						String childCategoryIdsStr = (String)BmsCache.getTimeObject("LibraryCategoryIdsStr");
						if(childCategoryIdsStr == null) {
							childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
							BmsCache.putTimeObject("LibraryCategoryIdsStr", childCategoryIdsStr, 30000L);
						}
						if(childCategoryIdsStr == null) {
							childCategoryIdsStr = "";
						}
						if(childCategoryIdsStr.length() != 0) {
							limit += " AND category_id IN (" + childCategoryIdsStr + ")";
						}
					}
				}
				if(StringUtil.isForbiddenString(searchKey))
					searchKey = "";
				if(StringUtil.isForbiddenChar(searchKey))
					searchKey = "";
				
				int totalBeans = 0;
				// The count is cached only when browsing. Its key holds category, both state flags
				// and the library fragment, so different filters never share a total. The total is
				// stored as a string, and an empty cached string leaves it at 0.
				if(searchKey.length() == 0) {
					String totalBeansStr = (String)BmsCache.getTimeObject("ListTotalBeans_" + categoryId + "_" + isProgressState + "_" + isEndState + sessionLibcode);
					if (totalBeansStr == null) {
						totalBeans = DAOFactory.getIntegralActSpecialDAO()
								.getNumberOfBeansByLimit(limit);
						BmsCache.putTimeObject("ListTotalBeans_" + categoryId + "_" + isProgressState + "_" + isEndState + sessionLibcode, String.valueOf(totalBeans), 30000L);				
					} else if(totalBeansStr.length() != 0){
						totalBeans = Integer.parseInt(totalBeansStr);
					}
				}
				// An out-of-range offset is reset to the first page instead of failing. In search
				// mode the total is unknown at this point, so the reset is skipped there.
				if (searchKey.length() == 0 && offset > totalBeans)
					offset = 0;
				String sort = "create_time";
				String order = "DESC";
				
				// The homeSortName setting is cached 30 s. The default order is pinned items
				// first, then newest created. The value actStartTime switches to pinned first,
				// then sort_state_flag descending, then sort_time_flag with ASC.
				String webPublishSortName = (String)BmsCache.getTimeObject("WebPublishSortName");
				if(webPublishSortName == null) {
					webPublishSortName = ConfigUtil.getConfigValueByName("homeSortName");
					BmsCache.putTimeObject("WebPublishSortName", webPublishSortName, 30000L);
				}
				if(webPublishSortName == null)
					webPublishSortName = "";
				webPublishSortName = webPublishSortName.trim();
				sort = "is_show_top DESC, " + sort;
				if(webPublishSortName.equals("actStartTime")) { 
					sort = "sort_time_flag";
					order = "ASC";
					sort = "is_show_top DESC, sort_state_flag DESC, " + sort;
				}
				
				// A client-chosen sort replaces the whole default, including the pinned-first
				// column. It is used only when isSortColumn accepts the name and isSortOrder
				// accepts the direction; otherwise the default stays.
				if(showSort.length() != 0 && isSortColumn(showSort) && isSortOrder(showOrder)) { 
					sort = showSort;
					order = showOrder;
				}
				Collection integralActSpecialBeans = new ArrayList();
				if (searchKey.length() == 0) {
					// The page cache key includes every input that changes the rows: category,
					// offset, rows, sort, order, both flags and the library fragment. Two requests
					// therefore share cached rows only when they would run the same query.
					integralActSpecialBeans = BmsCache.getTimeList("ListSpecialBeans_" + categoryId + "_" + offset + "_" + rows + "_" + sort + "_" + order + "_" + isProgressState + "_" + isEndState + sessionLibcode);
					if (integralActSpecialBeans == null) {
						integralActSpecialBeans = DAOFactory.getIntegralActSpecialDAO()
								.getBeansByLimit(offset, rows, sort, order, limit);
						BmsCache.putTimeList("ListSpecialBeans_" + categoryId + "_" + offset + "_" + rows + "_" + sort + "_" + order + "_" + isProgressState + "_" + isEndState + sessionLibcode, integralActSpecialBeans, 30000L);
					}
				} else {
					// Search path. The index directory named in config is opened on every request,
					// and the reader is closed in finally whether the search succeeds or throws.
					String searchIndexDir = NetOfficeConfig.getSearchIndexDir();
					DirectoryReader directoryReader = null;
					try {
						Directory directory = (Directory)FSDirectory.open(FileSystems.getDefault().getPath(searchIndexDir));
						directoryReader = DirectoryReader.open(directory);
						IndexSearcher indexSearcher = new IndexSearcher(directoryReader); 
						// IKAnalyzer(true) turns on its smart segmentation mode for Chinese text,
						// and the same analyzer parses the query.
						Analyzer analyzer = new IKAnalyzer(true);
						String[] fields = {"name", "specialDesc", "actionSite"};  
				        // All three fields use SHOULD, so a document that matches the key in any
				        // one of name, description or site is a hit.
				        BooleanClause.Occur[] clauses = {BooleanClause.Occur.SHOULD, 
				        		BooleanClause.Occur.SHOULD, BooleanClause.Occur.SHOULD}; 
						System.out.println("searchKey:" + searchKey);
						Query query = MultiFieldQueryParser.parse(searchKey, fields, clauses, analyzer);
						
						ScoreDoc beforeDoc = null;
						TopDocs topDocs = null;
						ScoreDoc[] scoreDocs = null;
						// At most 10000 hits are read. Relevance order is discarded later, and
						// paging is done afterwards in memory.
						topDocs = indexSearcher.search(query, 10000);
						scoreDocs = topDocs.scoreDocs;
						
						int count = 0;
						Vector specialIdV = new Vector();
						if(scoreDocs != null) {
							// A hit is kept only if the upper-cased key appears as a substring of
							// one of the upper-cased fields. This drops documents the analyzer
							// matched on separate segmented words when the whole key is absent.
							// Because searchKey itself is upper-cased, the SearchKey attribute
							// sent to the page is upper case too.
							searchKey = searchKey.toUpperCase();
							for(ScoreDoc scoreDoc : scoreDocs) {
								Document document = indexSearcher.doc(scoreDoc.doc);
								String idStr = document.get("id");
								String name = document.get("name");
								String specialDesc = document.get("specialDesc");
								String actionSite = document.get("actionSite");
								String actionDate = document.get("actionDate");
								// parseInt throws if a document lacks a numeric id. That aborts
								// the whole search through the catch below, before any special has
								// been added, so the page shows an empty list.
								int specialId = Integer.parseInt(idStr);
								if(name == null)
									name = "";
								if(specialDesc== null)
									specialDesc = "";
								if(actionSite == null)
									actionSite = "";
								if(actionDate == null)
									actionDate = "";
								name = name.toUpperCase();
								specialDesc = specialDesc.toUpperCase();
								actionSite = actionSite.toUpperCase();
								if(name.indexOf(searchKey) != -1 || specialDesc.indexOf(searchKey) != -1 || 
										actionSite.indexOf(searchKey) != -1){
									SpecialSortBean sortBean = new SpecialSortBean();
									sortBean.setSpecialId(specialId);
									sortBean.setActionDate(actionDate);
									specialIdV.add(sortBean);
								}
							}
						}
						if(specialIdV.size() != 0){
							//按活动日期倒序排列
							Collections.sort(specialIdV, new Comparator(){
								public int compare(Object o1, Object o2){
									SpecialSortBean sortBean1 = (SpecialSortBean)o1;
									SpecialSortBean sortBean2 = (SpecialSortBean)o2;
									String str1 = sortBean1.getActionDate();
									String str2 = sortBean2.getActionDate();
									
									if(str1 == null)
										str1 = "";
									if(str2 == null)
										str2 = "";
									return str2.compareTo(str1);
								}
							});
						}
						// The total is the number of filtered hits, not the number of specials
						// that later load successfully.
						totalBeans = specialIdV.size();
						System.out.println("specialIdV size:" + specialIdV.size());
						count = 0;
						// Manual paging: the first offset matches are skipped, then up to rows
						// specials are loaded. A special that fails to load is skipped without
						// being counted, so the page reaches further down the list to fill up. For
						// example, offset 8 and rows 8 read indices 8 to 15, going past 15 only
						// when a load fails.
						for(int i=0; i<specialIdV.size(); i++) {
							if(i < offset)
								continue;
							SpecialSortBean sortBean = (SpecialSortBean)specialIdV.get(i);
							try {
								IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(sortBean.getSpecialId());
								integralActSpecialBeans.add(specialBean);
							} catch(Exception exp){
								continue;
							}
							
							count++;
							if(count >= rows) 
								break;
						}
					} catch (Exception exp) {
						// Any search failure is only logged. The page then shows whatever was
						// collected before the failure, which is nothing when it occurred before
						// the loading loop.
						System.out.println("LUCENE:" + exp);
						exp.printStackTrace();
					} finally {
						try {
							if(directoryReader != null)
								directoryReader.close();
						} catch(Exception exp) {
							exp.printStackTrace();
						}
					}
				}
				
				// Where a compressed image is set, it replaces the playbill picture on each listed
				// bean, so the list page points at the compressed file.
				for(Iterator specialIter = integralActSpecialBeans.iterator(); specialIter.hasNext();) {
					IntegralActSpecialBean specialBean = (IntegralActSpecialBean)specialIter.next();
					String compressPic = specialBean.getCompressPic();
					if(compressPic == null) 
						compressPic = "";
					compressPic = compressPic.trim();
					if(compressPic.length() != 0)
						specialBean.setPlaybillPic(compressPic);
				}
				Collection integralActCategoryBeans = new ArrayList();
				// Top-level categories for a library are loaded, with 30 s caching, only when
				// libcode arrived in this request. Otherwise the page gets an empty category list.
				if(libcode.length() != 0) {
					integralActCategoryBeans = BmsCache.getTimeList("IntegralActCategoryBeans_" + libcode);
					if(integralActCategoryBeans == null) {
						integralActCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getParentByLibcode(libcode);
						BmsCache.putTimeList("IntegralActCategoryBeans_" + libcode, integralActCategoryBeans, 30000L);
					}
				} 
				
				logtime = DateUtil.getCurrentCNTimestamp().toString();
				System.out.println(logtime + " IP:" + visitIp + " 2. publish.do?actionCmd=listSearch");
				
				target = "listSearch";
				request.setAttribute("Offset", Integer.valueOf(offset));
				request.setAttribute("TotalBeans", new Integer(totalBeans));
				request.setAttribute("IntegralActSpecialBeans",
						integralActSpecialBeans);
				request.setAttribute("IntegralActCategoryBeans",
						integralActCategoryBeans);

				request.setAttribute("Rows", Integer.valueOf(rows));
				request.setAttribute("Libcode", libcode);
				request.setAttribute("CategoryId", categoryId);
				request.setAttribute("SearchKey", searchKey);
				request.setAttribute("IsProgressState", isProgressState);
				request.setAttribute("IsEndState", isEndState);
				request.setAttribute("ShowSort", showSort);
				request.setAttribute("ShowOrder", showOrder);
			} else if (actionCmd.equals("listAction")) {
				// Lists individual actions whose enrolment or sign-in is still ahead or open.
				// rows, 200 by default, is only passed to the page: the query asks for totalBeans
				// rows starting at offset, so every match from offset on is returned.
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", 200);
				int categoryId = ParamUtil.getParameterInt(request, "categoryId", 0);
				String libcode = ParamUtil.getParameter(request, "libcode");
				String categoryIds = ParamUtil.getParameter(request, "categoryIds");
				
				String sessionVisitReader = (String)session.getAttribute("SessionVisitReader");
				String nowStr = DateUtil.formatTime(DateUtil
						.getCurrentCNTimestamp());

				if(StringUtil.isForbiddenString(libcode))
					libcode = "";
				if(StringUtil.isForbiddenChar(libcode))
					libcode = "";
				
				if(StringUtil.isForbiddenString(categoryIds))
					categoryIds = "";
				if(StringUtil.isForbiddenChar(categoryIds))
					categoryIds = "";
				
				// A non-empty libcode is remembered in the session as TokenLibcode and fills in
				// libcode on later requests that send none.
				if(libcode.length() != 0)
					session.setAttribute("TokenLibcode", libcode);
				
				if (sessionVisitReader == null)
					sessionVisitReader = "";
				
				// categoryIds must also pass isForbiddenSplitString. A surviving value is stored
				// in the session as CategoryIds and read back below, but only when no categoryId
				// parameter is given.
				if(StringUtil.isForbiddenSplitString(categoryIds))
					categoryIds = "";
				if(categoryIds.length() != 0) {
					session.setAttribute("CategoryIds", categoryIds);
				}
				
				// libcode must match one of the library beans from ConfigCache, or it is cleared.
				// When ConfigCache returns null, no comparison is made and the value stays as
				// given.
				Collection pLibcodeBeans = ConfigCache.getInstance().getPLibcodeBeans();
				boolean isFind = false;
				if(libcode.length() != 0)
				{
					if(pLibcodeBeans == null)
						;
					else {
						for(Iterator pLibcodeIter = pLibcodeBeans.iterator(); pLibcodeIter.hasNext();) {
							PLibcodeBean pLibcodeBean = (PLibcodeBean)pLibcodeIter.next();
							if(pLibcodeBean.getLibcode().equals(libcode)) {
								isFind = true;
								break;
							}
						}
						if(!isFind)
							libcode = "";
					}
				}
				
				// limit1 to limit4 cover act types other than 0, one per combination of
				// is_publish_enter and is_not_sign. is_publish_enter=1 also requires enrolment to
				// have opened. is_not_sign=0 measures against sign_start_time, and 1 against
				// act_start_time. Each case keeps an action while that start is still ahead and
				// enrolment closes before it, or while enrolment itself is still open when it runs
				// past that start.
				String limit1 = "act_type != 0 AND is_publish_enter = 1 AND is_not_sign = 0 AND TO_CHAR(enter_for_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '"
						+ nowStr
						+ "'"
						+ " AND "
						+ "((TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '"
						+ nowStr
						+ "' AND enter_for_end_time <= sign_start_time)"
						+ " OR "
						+ "(enter_for_end_time >= sign_start_time AND TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '"
						+ nowStr + "'))";
				
				String limit2 = "act_type != 0 AND is_publish_enter = 1 AND is_not_sign = 1 AND TO_CHAR(enter_for_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '"
						+ nowStr
						+ "'"
						+ " AND "
						+ "((TO_CHAR(act_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '"
						+ nowStr
						+ "' AND enter_for_end_time <= act_start_time)"
						+ " OR "
						+ "(enter_for_end_time >= act_start_time AND TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '"
						+ nowStr + "'))";

				String limit3 = "act_type != 0 AND is_publish_enter = 0 AND is_not_sign = 0 AND "
						+ "((TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '"
						+ nowStr
						+ "' AND enter_for_end_time <= sign_start_time)"
						+ " OR "
						+ "(enter_for_end_time >= sign_start_time AND TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '"
						+ nowStr + "'))";
				
				String limit4 = "act_type != 0 AND is_publish_enter = 0 AND is_not_sign = 1 AND "
						+ "((TO_CHAR(act_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '"
						+ nowStr
						+ "' AND enter_for_end_time <= act_start_time)"
						+ " OR "
						+ "(enter_for_end_time >= act_start_time AND TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '"
						+ nowStr + "'))";

				// limit5 and limit6 cover act type 0. With sign-in, an action stays listed while
				// sign-in has not begun, when it closes before the action starts, or while sign-in
				// has not closed, when it runs into the action. Without sign-in, an action stays
				// until act_end_time passes.
				String limit5 = "act_type = 0 AND is_not_sign = 0 AND "
						+ "((TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '"
						+ nowStr
						+ "' AND sign_end_time <= act_start_time)"
						+ " OR (TO_CHAR(sign_end_time, 'YYYY-MM-DD HH24:MI:SS') > '"
						+ nowStr + "' AND sign_end_time >= act_start_time))";

				String limit6 = "act_type = 0 AND is_not_sign = 1 AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') >= '"
						+ nowStr + "'";				

				// The six cases are ORed inside one parenthesised group, so the trailing
				// conditions apply to all of them: states 0 and 3 are always excluded, and only
				// individual actions remain.
				String limit = "((" + limit1 + ") OR (" + limit2 + ") OR (" + limit3
						+ ") OR (" + limit4 + ") OR (" + limit5 + ") OR (" + limit6 + "))"
						+ " AND state NOT IN (0, 3) AND is_group_action = 0";
				String libraryCodes = NetOfficeConfig.getLibraryCodes();
				if(libraryCodes == null)
					libraryCodes = "";
				libraryCodes = libraryCodes.trim();
				
				String tokenLibcode = (String)session.getAttribute("TokenLibcode");
				String categoryIdStr = (String)session.getAttribute("CategoryIds");
				
				if(tokenLibcode == null)
					tokenLibcode = "";
				if(StringUtil.isForbiddenString(tokenLibcode))
					tokenLibcode = "";
				if(StringUtil.isForbiddenChar(tokenLibcode))
					tokenLibcode = "";
				
				// A TokenLibcode from this or an earlier request fills in libcode when the
				// parameter was empty or rejected above.
				if(tokenLibcode.length() != 0 && libcode.length() == 0)
					libcode = tokenLibcode;
				if(categoryIdStr == null)
					categoryIdStr = "";
				// wxLimit repeats only the library and category parts of limit, without the time
				// windows. It is used solely for the fallback query when the main query returns no
				// rows.
				String wxLimit = "";
				if(libcode.length() != 0) {
					limit += " AND libcode = '" + libcode + "'";
					wxLimit = "libcode = '" + libcode + "'";
				} else if(libraryCodes.length() != 0){
					String[] libraryArray = StringUtil.getStringArray(libraryCodes, ";");
					String codes = "";
					for(int i=0; i<libraryArray.length; i++) { 
						codes += "'" + libraryArray[i] + "'";
						if(i < libraryArray.length - 1) 
							codes += ",";
					}
					if(codes.length() != 0) {
						limit += " AND libcode IN (" + codes + ")";
						wxLimit = "libcode IN (" + codes + ")";
					}
				}
				// Computed up front for the case where neither a categoryId parameter nor a stored
				// CategoryIds value is present.
				String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
				if (categoryId == 0) {
					// A stored CategoryIds value is parsed as one integer. A parent category then
					// expands to its children followed by itself, so '5' with children 7 and 9
					// gives IN (7,9,5). The parent id is appended only when it has children;
					// otherwise the stored value is used with category_id =.
					if(categoryIdStr.length() != 0) {
						String childCategoryIds = "";
						try {
							int cId = Integer.parseInt(categoryIdStr);
					
							IntegralActCategoryBean categoryBean = DAOFactory.getIntegralActCategoryDAO().getById(cId);
							if (categoryBean.getPId() == 0) {
								Collection childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getChildByPId(cId);
								int count = 0;
								for (Iterator categoryIter = childCategoryBeans.iterator(); categoryIter.hasNext();) {
									IntegralActCategoryBean childBean = (IntegralActCategoryBean) categoryIter.next();
									childCategoryIds += childBean.getId();
									if (count < childCategoryBeans.size() - 1) 
										childCategoryIds += ",";
									++count;
								}
								if(childCategoryIds.length() != 0)
									childCategoryIds += "," + cId;
							}
						} catch (Exception localException2) {
						}
						if (childCategoryIds.length() != 0) {
							limit += " AND category_id IN (" + childCategoryIds + ")";
							if(wxLimit.length() != 0)
								wxLimit += " AND ";
							wxLimit += "category_id IN (" + childCategoryIds + ")";
						} else {
							limit += " AND category_id = " + categoryIdStr;
							if(wxLimit.length() != 0)
								wxLimit += " AND ";
							wxLimit += "category_id = " + categoryIdStr;
						}
					} else if(childCategoryIdsStr.length() != 0){
						limit += " AND category_id IN (" + childCategoryIdsStr + ")";
						if(wxLimit.length() != 0)
							wxLimit += " AND ";
						wxLimit += "category_id IN (" + childCategoryIdsStr + ")";
					}
				} else {
					// Unlike the stored CategoryIds path, an explicit parent categoryId expands to
					// its children only, without its own id.
					String childCategoryIds = "";
					try {
						IntegralActCategoryBean categoryBean = DAOFactory.getIntegralActCategoryDAO().getById(categoryId);
						if (categoryBean.getPId() == 0) {
							Collection childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getChildByPId(categoryId);
							int count = 0;
							for (Iterator categoryIter = childCategoryBeans.iterator(); categoryIter.hasNext();) {
								IntegralActCategoryBean childBean = (IntegralActCategoryBean) categoryIter.next();
								childCategoryIds += childBean.getId();
								if (count < childCategoryBeans.size() - 1) 
									childCategoryIds += ",";
								++count;
							}
						}
					} catch (Exception localException3) {
					}
					if (childCategoryIds.length() != 0) {
						limit += " AND category_id IN (" + childCategoryIds + ")";
						if(wxLimit.length() != 0)
							wxLimit += " AND ";
						wxLimit += "category_id IN (" + childCategoryIds + ")";
					} else {
						limit += " AND category_id = " + categoryId;
						if(wxLimit.length() != 0)
							wxLimit += " AND ";
						wxLimit += "category_id = " + categoryId;
					}
				}
				// Count first. An offset beyond it resets to the first page instead of failing.
				int totalBeans = DAOFactory.getIntegralActSpecialDAO().getNumberOfBeansByLimit(limit);
				if (offset > totalBeans) 
					offset = 0;
				String webPublishSortName = ConfigUtil.getConfigValueByName("homeSortName");
				if(webPublishSortName == null)
					webPublishSortName = "";
				webPublishSortName = webPublishSortName.trim();
				String sort = "create_time";
				String order = "DESC";
				// Here actStartTime switches to plain act_start_time ascending, after the pinned
				// column. listSearch and listGroup use the sort flag columns for the same setting.
				if(webPublishSortName.equals("actStartTime")) {
					sort = "act_start_time";
					order = "ASC";
				}
				sort = "is_show_top DESC, " + sort;
				Collection integralActSpecialBeans = DAOFactory
						.getIntegralActSpecialDAO().getBeansByLimit(offset,
								totalBeans, sort, order, limit);
				// When no open action matches, up to 5 rows are loaded with the broader wxLimit.
				// It keeps the same library and category parts and adds state other than 0,
				// enrolment already open or not published, and individual actions only, with no
				// deadline check. TotalBeans still reports the main count.
				if(integralActSpecialBeans.size() == 0) {
					String nowTime = DateUtil.formatTime(now);
					if(wxLimit.length() != 0)
						wxLimit += " AND ";
					wxLimit += "state != 0 AND ((is_publish_enter = 1 AND"
							+ " TO_CHAR(enter_for_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowTime + "')"
							+ " OR (is_publish_enter = 0)) AND is_group_action = 0";
					integralActSpecialBeans = DAOFactory.getIntegralActSpecialDAO().getBeansByLimit(offset,
								5, sort, order, wxLimit);
				}
				
				target = "listAction";
				request.setAttribute("Offset", Integer.valueOf(offset));

				request.setAttribute("TotalBeans", new Integer(totalBeans));
				request.setAttribute("IntegralActSpecialBeans",
						integralActSpecialBeans);

				request.setAttribute("Libcode", libcode);
				request.setAttribute("CategoryId", categoryId);
				request.setAttribute("Rows", Integer.valueOf(rows));
			} else if (actionCmd.equals("viewGroupApply")) {
				int id = ParamUtil.getParameterInt(request, "id");

				ActionGroupApplyBean actionGroupApplyBean = DAOFactory
						.getActionGroupProjectDAO().getActionGroupApplyBean(id);
				try {
					// The daily web view statistic is raised. Any failure there is ignored so the
					// page still renders.
					SystemUtil.increaseStatFieldCount(now, "web_view_count");
				} catch(Exception exp) {
					
				}
				target = "viewGroupApply";

				request.setAttribute("ActionGroupApplyBean",
						actionGroupApplyBean);
			} else if (actionCmd.equals("listGroupApply")) {
				// Lists visible group applications (is_show = 1), newest first. The page size
				// follows the same config floor of 4 as the other lists, and the offset is not
				// range-checked.
				int webPageRows = NetOfficeConfig.getWebPageRows();
				if(webPageRows < 4)
					webPageRows = 4;
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", webPageRows);

				String sort = "create_time";
				String order = "DESC";
				String limit = "is_show = 1";

				int totalBeans = DAOFactory.getActionGroupProjectDAO()
						.getNumberOfActionGroupApplyBeansLimit(limit);

				Collection actionGroupApplyBeans = DAOFactory
						.getActionGroupProjectDAO().getActionGroupApplyBeansLimit(
								offset, rows, sort, order, limit);
				for (Iterator courseIter = actionGroupApplyBeans.iterator(); courseIter
						.hasNext();) {
					ActionGroupApplyBean courseBean = (ActionGroupApplyBean) courseIter
							.next();
					int specialId = courseBean.getSpecialId();
					String rdid = courseBean.getRdid();
					String rdname = "";
					
					// Each application gets its special's playbill picture. A special that cannot
					// be loaded leaves that application without one instead of failing the list.
					try {
						IntegralActSpecialBean specialBean = DAOFactory
								.getIntegralActSpecialDAO().getBean(specialId);
						courseBean.setSpecialPic(specialBean.getPlaybillPic());
					} catch (Exception localException1) {
					}
				}
				try {
					SystemUtil.increaseStatFieldCount(now, "web_view_count");
				} catch(Exception exp) {
					
				}
				target = "listGroupApply";
				request.setAttribute("Offset", Integer.valueOf(offset));

				request.setAttribute("TotalBeans", new Integer(totalBeans));
				request.setAttribute("ActionGroupApplyBeans",
						actionGroupApplyBeans);

				request.setAttribute("Rows", Integer.valueOf(rows));
			} else if (actionCmd.equals("listGroup")) {
				// Same flow as the browse path of listSearch, but for group actions
				// (is_group_action = 1), with no caching and no full-text search. Every count and
				// page is read from the database.
				int webPageRows = NetOfficeConfig.getWebPageRows();
				if(webPageRows < 4)
					webPageRows = 4;
				
				String libcode = ParamUtil.getParameter(request, "libcode");
				int categoryId = ParamUtil.getParameterInt(request, "categoryId", 0);
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", webPageRows);
				String showList = ParamUtil.getParameter(request, "showList");
				int isProgressState = ParamUtil.getParameterInt(request, "isProgressState", 0);
				int isEndState = ParamUtil.getParameterInt(request, "isEndState", 0);
				String showSort = ParamUtil.getParameter(request, "showSort");
				String showOrder = ParamUtil.getParameter(request, "showOrder");
				
				String sessionShowList = (String)session.getAttribute("SessionShowList");
				
				if(StringUtil.isForbiddenString(showList))
					showList = "";
				if(StringUtil.isForbiddenChar(showList))
					showList = "";
				
				if(StringUtil.isForbiddenString(showSort))
					showSort = "";
				if(StringUtil.isForbiddenChar(showSort))
					showSort = "";
				
				if(StringUtil.isForbiddenString(showOrder))
					showOrder = "";
				if(StringUtil.isForbiddenChar(showOrder))
					showOrder = "";
				
				if(sessionShowList == null)
					sessionShowList = "";
				if(showList.length() != 0)
					sessionShowList = showList;
	
				session.setAttribute("SessionShowList", sessionShowList);
				
				if(StringUtil.isForbiddenString(sessionLibcode))
					sessionLibcode = "";
				if(StringUtil.isForbiddenChar(sessionLibcode))
					sessionLibcode = "";
				
				if(StringUtil.isForbiddenString(libcode))
					libcode = "";
				if(StringUtil.isForbiddenChar(libcode))
					libcode = "";
				
				if(libcode.length() != 0) {
					sessionLibcode = libcode;
					session.setAttribute("SessionLibcode", libcode);
				}
				
				String libraryCodes = NetOfficeConfig.getLibraryCodes();
				if(libraryCodes == null)
					libraryCodes = "";
				libraryCodes = libraryCodes.trim();
				if(sessionLibcode.length() != 0) {
					sessionLibcode = " AND libcode = '" + sessionLibcode + "'";
				} else if(libraryCodes.length() != 0){
					String[] libcodeArray = StringUtil.getStringArray(libraryCodes, ";");
					if(libcodeArray.length == 1)
						sessionLibcode = " AND libcode = '" + libraryCodes + "'";
					if(libcodeArray.length > 1) {
						String libcodeStr = "";
						for(int i=0; i<libcodeArray.length; i++) {
							libcodeStr += "'" + libcodeArray[i] + "'";
							if(i < libcodeArray.length - 1)
								libcodeStr += ",";
						}
						sessionLibcode = " AND libcode IN (" + libcodeStr + ")";
					}
				}
	
				String limit = "state != 0 AND publish_type IN (0, 1) AND is_group_action = 1 " + sessionLibcode;
				String nowTime = DateUtil.formatTime(now);
				if(isProgressState == 1) {
					limit += " AND TO_CHAR(act_start_time, 'YYYY-MM-DD HH24:MI:SS') < '" + nowTime + "'" + 
							" AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "'";
				}
				
				if(isEndState == 1) {
					limit += " AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') < '" + nowTime + "'";
				}
				
				if (categoryId != 0) {
					String childCategoryIds = "";
					try {
						IntegralActCategoryBean categoryBean = DAOFactory
								.getIntegralActCategoryDAO()
								.getById(categoryId);
						if (categoryBean.getPId() == 0) {
							Collection childCategoryBeans = DAOFactory
									.getIntegralActCategoryDAO()
									.getChildByPId(categoryId);

							int count = 0;
							for (Iterator categoryIter = childCategoryBeans
									.iterator(); categoryIter.hasNext();) {
								IntegralActCategoryBean childBean = (IntegralActCategoryBean) categoryIter
										.next();
								childCategoryIds += childBean.getId();
								if (count < childCategoryBeans.size() - 1) {
									childCategoryIds += ",";
								}
								++count;
							}
						}
					} catch (Exception localException2) {
					}
					// A parent category here expands to its children only, without its own id,
					// unlike listSearch which also includes the parent.
					if (childCategoryIds.length() != 0)
						limit += " AND category_id IN (" + childCategoryIds + ")";
					else { 
						limit += " AND category_id = " + categoryId;
					}
				} else {
					// With no category chosen, the id list from
					// CommonUtil.getAllChildCategoryIdsStr is applied whenever it is non-empty,
					// without checking the library category setting as listSearch does.
					String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
					if(childCategoryIdsStr.length() != 0)
						limit += " AND category_id IN (" + childCategoryIdsStr + ")";
				}
	
				int totalBeans = DAOFactory.getIntegralActSpecialDAO().getNumberOfBeansByLimit(limit);
				if (offset > totalBeans) 
					offset = 0;
				
				String sort = "create_time";
				String order = "DESC";
				
				// Sorting follows the same rules as listSearch: pinned first, then newest or the
				// sort flag columns, unless a validated client sort replaces the default entirely.
				String webPublishSortName = ConfigUtil.getConfigValueByName("homeSortName");
				if(webPublishSortName == null)
					webPublishSortName = "";
				webPublishSortName = webPublishSortName.trim();
				sort = "is_show_top DESC, " + sort;
				if(webPublishSortName.equals("actStartTime")) { 
					sort = "sort_time_flag";
					order = "ASC";
					sort = "is_show_top DESC, sort_state_flag DESC, " + sort;
				}
				
				if(showSort.length() != 0 && isSortColumn(showSort) && isSortOrder(showOrder)) { 
					sort = showSort;
					order = showOrder;
				}
				Collection integralActSpecialBeans = DAOFactory.getIntegralActSpecialDAO()
						.getBeansByLimit(offset, rows, sort, order, limit);
				for(Iterator specialIter = integralActSpecialBeans.iterator(); specialIter.hasNext();) {
					IntegralActSpecialBean specialBean = (IntegralActSpecialBean)specialIter.next();
					String compressPic = specialBean.getCompressPic();
					if(compressPic == null) 
						compressPic = "";
					compressPic = compressPic.trim();
					if(compressPic.length() != 0)
						specialBean.setPlaybillPic(compressPic);
				}
				try {
					SystemUtil.increaseStatFieldCount(now, "web_view_count");
				} catch(Exception exp) {
					
				}
				
				target = "listGroup";
				
				request.setAttribute("Offset", Integer.valueOf(offset));
				request.setAttribute("TotalBeans", new Integer(totalBeans));
				request.setAttribute("IntegralActSpecialBeans",
						integralActSpecialBeans);

				request.setAttribute("Rows", Integer.valueOf(rows));
				request.setAttribute("CategoryId", Integer.valueOf(categoryId));
				request.setAttribute("IsProgressState", Integer.valueOf(isProgressState));
				request.setAttribute("IsEndState", Integer.valueOf(isEndState));
				request.setAttribute("ShowSort", showSort);
				request.setAttribute("ShowOrder", showOrder);
			} else if (actionCmd.equals("viewLookBack")) {
				// Builds a look-back page by copying display fields from the linked special onto
				// the look-back bean. If the special cannot be loaded, those fields stay unset and
				// the page still renders.
				int id = ParamUtil.getParameterInt(request, "id");
				ActionLookBackBean actionLookBackBean = DAOFactory
						.getActionRemarkDAO().getActionLookBackBean(id);
				int specialId = actionLookBackBean.getSpecialId();
				try {
					IntegralActSpecialBean specialBean = DAOFactory
							.getIntegralActSpecialDAO().getBean(specialId);
					
					actionLookBackBean.setSpecialName(specialBean.getName());
					actionLookBackBean.setSpecialDesc(specialBean
							.getSpecialDesc());
					actionLookBackBean.setSpecialPic(specialBean
							.getPlaybillPic());
					
					actionLookBackBean.setActionSite(specialBean.getActionSite());
					actionLookBackBean.setViewCount(specialBean.getViewCount());
					actionLookBackBean.setCommendCount(specialBean.getCommendCount());
					actionLookBackBean.setFocusCount(specialBean.getFocusCount());
					actionLookBackBean.setIsOpenRemark(specialBean.getIsOpenRemark());
					
					actionLookBackBean.setSpecialTime(DateUtil.changeLinkTime(specialBean.getActStartTime(), 
							specialBean.getActEndTime()));
					int enterForNum = DAOFactory.getReaderActionDAO()
							.getEnterForNumberBySpecialId(specialId);
					actionLookBackBean.setEnterForNum(enterForNum);
				} catch (Exception localException) {
				}
				// The special's view count is raised outside the try. A failure here therefore
				// escapes to the outer catch, and the request forwards to index instead of the
				// look-back page.
				DAOFactory.getIntegralActSpecialDAO().increaseFieldCount(specialId, "view_count");
				
				// Remarks are those in state 1 on any reader action of this special, oldest first.
				// The ORDER BY rides at the end of the limit string itself.
				String keyLimit = "action_id IN (SELECT id FROM reader_action WHERE special_id ="
						+ specialId + ")" + " AND state = 1 ORDER BY create_time ASC";
				Collection actionRemarkBeans = DAOFactory.getActionRemarkDAO()
						.getAtionRemarkBeans(keyLimit);
				
				try {
					SystemUtil.increaseStatFieldCount(now, "web_view_count");
				} catch(Exception exp) {
					
				}
				
				target = "viewLookBack";

				request.setAttribute("ActionLookBackBean", actionLookBackBean);
				request.setAttribute("ActionRemarkBeans", actionRemarkBeans);
			} else if (actionCmd.equals("listLookBack")) {
				String logtime = DateUtil.getCurrentCNTimestamp().toString();
				String visitIp = request.getRemoteAddr();
				System.out.println(logtime + " IP:" + visitIp + " publish.do?actionCmd=listLookBack");
				int webPageRows = NetOfficeConfig.getWebPageRows();
				if(webPageRows < 4)
					webPageRows = 4;
				
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", webPageRows);
				
				if(StringUtil.isForbiddenString(sessionLibcode))
					sessionLibcode = "";
				if(StringUtil.isForbiddenChar(sessionLibcode))
					sessionLibcode = "";
				// The library fragment is built with the same single-code or IN-list fallback as
				// listSearch, then appended to state = 1.
				String libraryCodes = NetOfficeConfig.getLibraryCodes();
				if(libraryCodes == null)
					libraryCodes = "";
				libraryCodes = libraryCodes.trim();
				if(sessionLibcode.length() != 0) {
					sessionLibcode = " AND libcode = '" + sessionLibcode + "'";
				} else if(libraryCodes.length() != 0){
					String[] libcodeArray = StringUtil.getStringArray(libraryCodes, ";");
					if(libcodeArray.length == 1)
						sessionLibcode = " AND libcode = '" + libraryCodes + "'";
					if(libcodeArray.length > 1) {
						String libcodeStr = "";
						for(int i=0; i<libcodeArray.length; i++) {
							libcodeStr += "'" + libcodeArray[i] + "'";
							if(i < libcodeArray.length - 1)
								libcodeStr += ",";
						}
						sessionLibcode = " AND libcode IN (" + libcodeStr + ")";
					}
				}
				String limit = "state = 1" + sessionLibcode;
				int totalBeans = 0;
				int outData = 0;
				// When a look-back API URL is configured, outData = 1 and the configured view URL
				// are passed to the page. The local list below is loaded either way.
				String look_back_api_url = NetOfficeConfig.getLook_back_api_url();
				
				if(look_back_api_url!=null&&!"".equals(look_back_api_url))
				{
					outData = 1;
					request.setAttribute("look_back_view_url", NetOfficeConfig.getLook_back_view_url());
				}
				
				totalBeans = DAOFactory.getActionRemarkDAO()
						.getNumberOfActionLookBackBeansLimit(limit);
				Collection actionLookBackBeans = DAOFactory.getActionRemarkDAO()
						.getActionLookBackBeansLimit(offset, rows, "create_time", "DESC", limit);
				// Each entry receives its special's name. A lookup failure leaves the name unset
				// for that entry only.
				for (Iterator lookBackIter = actionLookBackBeans.iterator(); lookBackIter.hasNext();) {
					ActionLookBackBean actionLookBackBean = (ActionLookBackBean) lookBackIter.next();
					try {
						IntegralActSpecialBean specialBean = DAOFactory
								.getIntegralActSpecialDAO().getBean(actionLookBackBean.getSpecialId());
						actionLookBackBean.setSpecialName(specialBean.getName());
					} catch (Exception localException) {
					}
				}
				logtime = DateUtil.getCurrentCNTimestamp().toString();
				System.out.println(logtime + " IP:" + visitIp + " 2 publish.do?actionCmd=listLookBack");
				
				target = "listLookBack";

				request.setAttribute("Offset", Integer.valueOf(offset));

				request.setAttribute("TotalBeans", new Integer(totalBeans));
				request.setAttribute("ActionLookBackBeans", actionLookBackBeans);

				request.setAttribute("Rows", Integer.valueOf(rows));
				request.setAttribute("outData", outData);
			} else if (actionCmd.equals("listRemark")) {
				// Without a library the filter is empty, so every remark is counted and listed.
				// With one, remarks are limited through a subquery to reader actions of that
				// library. An offset beyond the total throws.
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", 8);

				String limit = "";
				if(StringUtil.isForbiddenString(sessionLibcode))
					sessionLibcode = "";
				if(StringUtil.isForbiddenChar(sessionLibcode))
					sessionLibcode = "";
				if(sessionLibcode.length() != 0)
					sessionLibcode = "action_id IN (SELECT id FROM reader_action WHERE libcode = '" + sessionLibcode + "')";
				limit = sessionLibcode;
				int totalBeans = DAOFactory.getActionRemarkDAO()
						.getNumberOfBeansLimit(limit);
				if (offset > totalBeans) {
					throw new BadInputException(
							"The offset 参数不允许大于记录总数.");
				}
				String sort = "create_time";
				String order = "DESC";
				Collection actionRemarkBeans = DAOFactory.getActionRemarkDAO()
						.getBeansLimit(offset, rows, sort, order, limit);
				target = "listRemark";

				request.setAttribute("Offset", Integer.valueOf(offset));

				request.setAttribute("TotalBeans", new Integer(totalBeans));
				request.setAttribute("ActionRemarkBeans", actionRemarkBeans);

				request.setAttribute("Rows", Integer.valueOf(rows));
			} else if (actionCmd.equals("listMessage")) {
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", 15);

				ReaderBean readerBean = (ReaderBean)session
						.getAttribute("SessionReaderBean");
				String message = "";
				// A logged-in reader is required. Otherwise WebHandler forwards to index.do and
				// null is returned, so Struts does nothing further.
				if (readerBean == null) {
					message = "你未登录或系统超时退出！请重新登录。";
					WebHandler.findForward(request, response, "index.do");
					return null;
				}
				
				// Messages are limited to the session reader's rdid, newest first. An offset
				// beyond the total throws.
				String limit = "rdid = '" + readerBean.getRdid() + "'";
				int totalBeans = DAOFactory.getActionRemarkDAO()
						.getNumberOfActionMessageBeansLimit(limit);
				if (offset > totalBeans) {
					throw new BadInputException(
							"The offset 参数不允许大于记录总数.");
				}
				String sort = "create_time";
				String order = "DESC";
				Collection actionMessageBeans = DAOFactory
						.getActionRemarkDAO().getActionMessageBeansLimit(offset,
								rows, sort, order, limit);
				target = "listMessage";
				request.setAttribute("Offset", Integer.valueOf(offset));
				request.setAttribute("TotalBeans", new Integer(totalBeans));
				request.setAttribute("ActionMessageBeans", actionMessageBeans);

				request.setAttribute("Rows", Integer.valueOf(rows));
			} else if (actionCmd.equals("listHomeAction")) {
				int state = ParamUtil.getParameterInt(request, "state", 1);
				int categoryId = ParamUtil.getParameterInt(request, "categoryId", 0);				
				int pageno = ParamUtil.getParameterInt(request, "pageno", 0);
				int sort = ParamUtil.getParameterInt(request, "sort", 1);
				// pageno is 1-based. offset is (pageno - 1) * pagesize, so pageno 3 with pagesize
				// 10 starts at row 20.
				int rows = ParamUtil.getParameterInt(request, "pagesize");
				
				int offset = (pageno - 1) * rows;
				String libraryCodes = NetOfficeConfig.getLibraryCodes();
				if(libraryCodes == null)
					libraryCodes = "";
				libraryCodes = libraryCodes.trim();
				if(StringUtil.isForbiddenString(sessionLibcode))
					sessionLibcode = "";
				if(StringUtil.isForbiddenChar(sessionLibcode))
					sessionLibcode = "";
				// This fragment carries no leading AND because it starts the filter. Every later
				// clause adds " AND " only when limit is already non-empty.
				if(sessionLibcode.length() != 0) {
					sessionLibcode = "libcode = '" + sessionLibcode + "'";
				} else if(libraryCodes.length() != 0){
					String[] libraryArray = StringUtil.getStringArray(libraryCodes, ";");
					String codes = "";
					for(int i=0; i<libraryArray.length; i++) { 
						codes += "'" + libraryArray[i] + "'";
						if(i < libraryArray.length - 1) 
							codes += ",";
					}
					if(codes.length() != 0) {
						sessionLibcode = "libcode IN (" + codes + ")";
					}
				}
				String limit = sessionLibcode;
				// A parent category expands to its children only. A child category, a parent
				// without children, or a lookup failure uses category_id = id.
				if (categoryId != 0) {
					String childCategoryIds = "";
					try {
						IntegralActCategoryBean categoryBean = DAOFactory
								.getIntegralActCategoryDAO()
								.getById(categoryId);
						if (categoryBean.getPId() == 0) {
							Collection childCategoryBeans = DAOFactory
									.getIntegralActCategoryDAO()
									.getChildByPId(categoryId);

							int count = 0;
							for (Iterator categoryIter = childCategoryBeans
									.iterator(); categoryIter.hasNext();) {
								IntegralActCategoryBean childBean = (IntegralActCategoryBean) categoryIter
										.next();
								childCategoryIds += childBean.getId();
								if (count < childCategoryBeans.size() - 1) {
									childCategoryIds += ",";
								}
								++count;
							}
						}
					} catch (Exception localException2) {
					}
					if(limit.length() != 0) 
						limit += " AND ";
					if (childCategoryIds.length() != 0)
						limit += "category_id IN (" + childCategoryIds + ")";
					else { 
						limit += "category_id = " + categoryId;
					}
				}
				
				String nowTime = DateUtil.formatTime(now);
				// state selects a time window computed against now: 1 keeps actions whose
				// enrolment has opened and sign-in not begun, plus act type 0 actions whose
				// sign-in has not closed; 2 keeps those inside the sign-in period; 5 keeps those
				// running now; 3 uses the stored state; 4 keeps those whose end has passed; any
				// other value keeps every state but 0.
				if(state == 1) {//报名中
					if(limit.length() != 0) 
						limit += " AND ";
					limit += "((((is_publish_enter = 1 AND TO_CHAR(enter_for_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowTime + "'" 
							+ " AND TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowTime + "')"
						+ " OR (is_publish_enter = 0 AND TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowTime + "') AND act_type != 0 AND state NOT IN (0, 3)))" 
						+ " OR (TO_CHAR(sign_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "'" 
						+ " AND act_type = 0 AND state NOT IN (0, 3)))";
				} else if(state == 2) {//报名结束
					if(limit.length() != 0) 
						limit += " AND ";
					limit += "state NOT IN (0, 3) AND TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowTime + "'" 
						+ " AND TO_CHAR(sign_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "'";
				} else if(state == 5) {//活动进行中
					if(limit.length() != 0) 
						limit += " AND ";
					limit += "state NOT IN (0, 3) AND TO_CHAR(act_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowTime + "'" 
						+ " AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "'";
				} else if(state == 3) {//活动取消
					if(limit.length() != 0) 
						limit += " AND ";
					limit += "state = 3";
				} else if(state == 4) {//活动结束
					if(limit.length() != 0) 
						limit += " AND ";
					limit += " state NOT IN (0, 3) AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') < '" + nowTime + "'";
				} else {//所有有效
					if(limit.length() != 0) 
						limit += " AND ";
					limit += "state != 0";
				}
				if(limit.length() != 0)
					limit += " AND ";
				// Publish types 0 and 1 are required in every variant. sort 3 further keeps only
				// actions marked as volunteer.
				limit += "publish_type IN (0, 1)";
				
				if(sort == 3) {
					if(limit.length() != 0)
						limit += " AND ";
					limit += "is_volunteer = 1";
				}
				
				int totalBeans = DAOFactory.getIntegralActSpecialDAO().getNumberOfBeansByLimit(limit);
				if (offset > totalBeans) {
					throw new BadInputException("The offset 参数不允许大于记录总数.");
				}
				// Rows are newest created first, except that state 4 sorts by end time. sort 2
				// overrides either with commend_count, and all of these sort descending.
				String sortName = "create_time";
				if(state == 4) {// 活动结束
					sortName = "act_end_time";
				}
				if(sort == 2)
					sortName = "commend_count";
				Collection specialBeans = DAOFactory.getIntegralActSpecialDAO()
						.getBeansByLimit(offset, rows, sortName, "DESC", limit);
				
				Collection integralActCategoryBeans = DAOFactory.getIntegralDAO()
						.getIntegralParentActCategoryBeans();
				Collection integralActChildCategoryBeans = DAOFactory.getIntegralDAO()
						.getIntegralChildActCategoryBeans();
				
				JSONObject specialJson = new JSONObject();
				JSONArray specialJsonCells = new JSONArray();
				
				for (Iterator specialIter = specialBeans.iterator(); specialIter.hasNext();) {
					IntegralActSpecialBean specialBean = (IntegralActSpecialBean) specialIter.next();

					JSONObject jsoncell = new JSONObject();

					jsoncell.put("id", Integer.valueOf(specialBean.getId()));

					// num is the day count from now to the sign-in start as
					// DateUtil.getDaysByTwoDate reports it, or 0 once that count is no longer
					// positive.
					int days = DateUtil.getDaysByTwoDate(now, specialBean.getSignStartTime());
					int num = 0;
					if (days > 0) {
						num = days;
					}

					//计算该活动剩余名额
					int enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialId(specialBean.getId());
					// Worked example: enrolment limit 50 with 47 enrolled gives total 3, and 52
					// enrolled gives 0, because the value is floored.
					int overplusNum = specialBean.getEnterForLimitNum() - enterForNum;
					if(overplusNum < 0)
						overplusNum = 0;
					
					jsoncell.put("total", Integer.valueOf(overplusNum));
					jsoncell.put("num", Integer.valueOf(num));
					jsoncell.put("actType", Integer.valueOf(specialBean.getActType()));
					// The description is sent with its HTML tags removed. Act type 0 titles get a
					// suffix telling readers to attend directly, since those actions have no
					// online sign-up.
					jsoncell.put("text", StringUtil.delHTMLTag(specialBean.getSpecialDesc()));

					jsoncell.put("time", DateUtil.changeNameLinkTime(specialBean
							.getActStartTime(), specialBean.getActEndTime()));
					jsoncell.put(
							"title",
							specialBean.getName()
									+ (specialBean.getActType() == 0 ? " (本期活动无需在线报名，请直接参与！)"
											: ""));
					jsoncell.put("state", CommonUtil.getSpecialState(specialBean.getId()));
					
					// The image path is relative to the page, under ../presentpic/. A null picture
					// yields an empty string.
					jsoncell.put("image", specialBean.getPlaybillPic() == null ? 
							"" : "../presentpic/" + specialBean.getPlaybillPic());
					jsoncell.put("url", "");
					
					jsoncell.put("commendCount", Integer.valueOf(specialBean.getCommendCount()));
					jsoncell.put("focusCount", Integer.valueOf(specialBean.getFocusCount()));
					jsoncell.put("viewCount", Integer.valueOf(specialBean.getViewCount()));
					jsoncell.put("isSubmitAge", Integer.valueOf(specialBean.getIsSubmitAge()));
					
					specialJsonCells.add(jsoncell);
				}
				specialJson.put("data", specialJsonCells);
				
				// The body is plain-text JSON of the form {"data":[...]}. Returning null after
				// writing stops Struts from forwarding.
				response.setStatus(HttpServletResponse.SC_OK);
				response.setContentType("text/plain; charset=UTF-8");
				PrintWriter out = response.getWriter();
				out.print(specialJson.toString());
				out.close();
				return null;
			} else if (actionCmd.equals("listCategoryJson")) {				
				// Same JSON shape and paging formula as listHomeAction, sorted by act_end_time
				// descending, and with no state window.
				int categoryId = ParamUtil.getParameterInt(request, "categoryId", 0);
				int pageno = ParamUtil.getParameterInt(request, "pageno", 0);
				int rows = ParamUtil.getParameterInt(request, "pagesize");
				
				int offset = (pageno - 1) * rows;
				String libraryCodes = NetOfficeConfig.getLibraryCodes();
				if(libraryCodes == null)
					libraryCodes = "";
				libraryCodes = libraryCodes.trim();
				if(StringUtil.isForbiddenString(sessionLibcode))
					sessionLibcode = "";
				if(StringUtil.isForbiddenChar(sessionLibcode))
					sessionLibcode = "";
				if(sessionLibcode.length() != 0) {
					sessionLibcode = "libcode = '" + sessionLibcode + "'";
				} else if(libraryCodes.length() != 0){
					String[] libraryArray = StringUtil.getStringArray(libraryCodes, ";");
					String codes = "";
					for(int i=0; i<libraryArray.length; i++) { 
						codes += "'" + libraryArray[i] + "'";
						if(i < libraryArray.length - 1) 
							codes += ",";
					}
					if(codes.length() != 0) {
						sessionLibcode = "libcode IN (" + codes + ")";
					}
				}
				String limit = sessionLibcode;
				if (categoryId != 0) {
					String childCategoryIds = "";
					try {
						IntegralActCategoryBean categoryBean = DAOFactory
								.getIntegralActCategoryDAO()
								.getById(categoryId);
						if (categoryBean.getPId() == 0) {
							Collection childCategoryBeans = DAOFactory
									.getIntegralActCategoryDAO()
									.getChildByPId(categoryId);

							int count = 0;
							for (Iterator categoryIter = childCategoryBeans
									.iterator(); categoryIter.hasNext();) {
								IntegralActCategoryBean childBean = (IntegralActCategoryBean) categoryIter
										.next();
								childCategoryIds += childBean.getId();
								if (count < childCategoryBeans.size() - 1) {
									childCategoryIds += ",";
								}
								++count;
							}
						}
					} catch (Exception localException2) {
					}
					if (childCategoryIds.length() != 0)
						limit = "category_id IN (" + childCategoryIds + ")";
					else { 
						limit = "category_id = " + categoryId;
					}
				}
				if(limit.length() != 0) 
					limit += " AND ";
				String nowStr = DateUtil.formatTime(now); 
				// Visible items: state other than 0, publish types 0 and 1, and either enrolment
				// already open or enrolment not published.
				limit += "state != 0 AND publish_type IN (0, 1) AND ((is_publish_enter = 1 AND"
						+ " TO_CHAR(enter_for_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowStr + "')" 
					+ " OR (is_publish_enter = 0))";
				int totalBeans = DAOFactory.getIntegralActSpecialDAO().getNumberOfBeansByLimit(limit);
				if (offset > totalBeans) {
					throw new BadInputException("The offset 参数不允许大于记录总数.");
				}
				String sortName = "act_end_time";
				Collection specialBeans = DAOFactory.getIntegralActSpecialDAO()
						.getBeansByLimit(offset, rows, sortName, "DESC", limit);
				
				Collection integralActCategoryBeans = DAOFactory.getIntegralDAO()
						.getIntegralParentActCategoryBeans();
				Collection integralActChildCategoryBeans = DAOFactory.getIntegralDAO()
						.getIntegralChildActCategoryBeans();
				
				JSONObject specialJson = new JSONObject();
				JSONArray specialJsonCells = new JSONArray();
				
				for (Iterator specialIter = specialBeans.iterator(); specialIter.hasNext();) {
					IntegralActSpecialBean specialBean = (IntegralActSpecialBean) specialIter.next();

					JSONObject jsoncell = new JSONObject();

					jsoncell.put("id", Integer.valueOf(specialBean.getId()));

					int days = DateUtil.getDaysByTwoDate(now, specialBean.getSignStartTime());
					int num = 0;
					if (days > 0) {
						num = days;
					}

					//计算该活动剩余名额
					int enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialId(specialBean.getId());
					int overplusNum = specialBean.getEnterForLimitNum() - enterForNum;
					if(overplusNum < 0)
						overplusNum = 0;
					
					jsoncell.put("total", Integer.valueOf(overplusNum));
					jsoncell.put("num", Integer.valueOf(num));
					jsoncell.put("actType", Integer.valueOf(specialBean.getActType()));
					jsoncell.put("text", StringUtil.delHTMLTag(specialBean.getSpecialDesc()));

					jsoncell.put("time", DateUtil.changeNameLinkTime(specialBean
							.getActStartTime(), specialBean.getActEndTime()));
					jsoncell.put(
							"title",
							specialBean.getName()
									+ (specialBean.getActType() == 0 ? " (本期活动无需在线报名，请直接参与！)"
											: ""));
					jsoncell.put("state", CommonUtil.getSpecialState(specialBean.getId()));
					
					jsoncell.put("image", specialBean.getPlaybillPic() == null ? 
							"" : "../presentpic/" + specialBean.getPlaybillPic());
					jsoncell.put("url", "");
					
					jsoncell.put("commendCount", Integer.valueOf(specialBean.getCommendCount()));
					jsoncell.put("focusCount", Integer.valueOf(specialBean.getFocusCount()));
					jsoncell.put("viewCount", Integer.valueOf(specialBean.getViewCount()));
					jsoncell.put("isSubmitAge", Integer.valueOf(specialBean.getIsSubmitAge()));
					
					specialJsonCells.add(jsoncell);
				}
				specialJson.put("data", specialJsonCells);
				
				response.setStatus(HttpServletResponse.SC_OK);
				response.setContentType("text/plain; charset=UTF-8");
				PrintWriter out = response.getWriter();
				out.print(specialJson.toString());
				out.close();
				return null;
			}else if (actionCmd.equals("commendClick")) {
				int id = ParamUtil.getParameterInt(request, "id");
				// Replies with a small GBK XML document through XmlUtil.showXMLPage. message is
				// filled only when the session's CommendClick value names this same id.
				String commendClick = (String)session.getAttribute("CommendClick");
				if(commendClick == null)
					commendClick = "";
				int state = 0;
				String message = "";
				try {
					if(commendClick.equals("id_" + id)) {
						message = "您已经点赞过了！";
					}
				} catch(Exception exp) {
					message = "操作异常！";
				}
				StringBuffer xmlBuff = new StringBuffer();
				xmlBuff.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n");
				xmlBuff.append("<action>\n");
				xmlBuff.append("<state>" + state + "</state>\n");
				xmlBuff.append("<message>" + message + "</message>\n");
				xmlBuff.append("</action>\n");
				XmlUtil.showXMLPage(response, xmlBuff.toString());
				return null;
			}else if(actionCmd.equals("selectDateId")) {
				// XML quota report for one date slot of a special. Slots are read in department,
				// date and start-time order.
				int specialId = ParamUtil.getParameterInt(request, "specialId");
				int dateId = ParamUtil.getParameterInt(request, "dateId");
				
				IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
				
				String today = DateUtil.formatDate(now);
				String sortAndOrder = "depart_id ASC, action_date ASC, start_time ASC";
				String limit = "special_id = " + specialId + 
						" AND libcode = '" + specialBean.getLibcode() + "'";
				// For a special in state 1, only slots from today on are read. An earlier slot id
				// is then not found, and the maximum stays 0.
				if(specialBean.getState() == 1)
					limit += " AND TO_CHAR(action_date, 'YYYY-MM-DD') >= '" + today + "'";
				Collection dateArrangeBeans = DAOFactory.getDateArrangeDAO().getBeansByLimit(sortAndOrder, limit);
				
				int timeMaxEnterForNum = 0;
				int timeEnterForNum = 0;
				
				// With dateId 0 both figures stay 0. Otherwise the enrolled figure adds the count
				// from getCarryEnterForNumberByDateId when the special's carry number is above 0,
				// so 20 sign-ups plus 5 carried report 25.
				if(dateId != 0) {
					for (Iterator arrangeIter = dateArrangeBeans.iterator(); arrangeIter.hasNext();) {
						DateArrangeBean dateArrangeBean = (DateArrangeBean) arrangeIter.next();
						if(dateArrangeBean.getId() == dateId) { 
							timeMaxEnterForNum = dateArrangeBean.getEnterForLimitNum();
							break;
						}
					}
					timeEnterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberByDateId(specialId, dateId);
					
					if(specialBean.getCarryNum() > 0){
						int rdCarryNum = DAOFactory.getReaderActionDAO().getCarryEnterForNumberByDateId(specialId, dateId);
						timeEnterForNum += rdCarryNum;
					}
				}
				
				StringBuffer xmlBuff = new StringBuffer();
				xmlBuff.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n");
				xmlBuff.append("<action>\n");
				xmlBuff.append("<special_id>" + specialId + "</special_id>\n");
				xmlBuff.append("<date_id>" + dateId + "</date_id>\n");
				
				xmlBuff.append("<time_max_enter_for_num>" + timeMaxEnterForNum + "</time_max_enter_for_num>\n");
				xmlBuff.append("<time_enter_for_num>" + timeEnterForNum + "</time_enter_for_num>\n");
				xmlBuff.append("</action>\n");
				XmlUtil.showXMLPage(response, xmlBuff.toString());
				return null;
			}else if (actionCmd.equals("focusClick")) {
				int id = ParamUtil.getParameterInt(request, "id");
				String focusClick = (String)session.getAttribute("FocusClick");
				if(focusClick == null)
					focusClick = "";
				int state = 0;
				ReaderBean readerBean = (ReaderBean)session
						.getAttribute("SessionReaderBean");
				String message = "";
				// Not logged in: replies state 0 with a login message and returns at once.
				if (readerBean == null) {
					message = "你未登录或系统超时退出！请重新登录。";
					StringBuffer xmlBuff = new StringBuffer();
					xmlBuff.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n");
					xmlBuff.append("<action>\n");
					xmlBuff.append("<state>0</state>\n");
					xmlBuff.append("<message>" + message + "</message>\n");
					xmlBuff.append("</action>\n");
					XmlUtil.showXMLPage(response, xmlBuff.toString());
					return null;
				}
				try {
					String rdid = readerBean.getRdid();
					// A repeat follow is reported with state 0. A new follow creates the focus
					// row, raises both focus and view counts, records the id in the session as
					// FocusClick and replies state 1. Any DAO failure replies state 0 with an
					// error message.
					boolean isFocus = DAOFactory.getActionRemarkDAO().isSpecialReaderFocus(rdid, id);
					if(isFocus)
					{
						message = "您已经关注过了！";
					}
					else {
						DAOFactory.getActionRemarkDAO().createSpecialFocus(rdid, 
								id, now);
						DAOFactory.getIntegralActSpecialDAO().increaseFieldCount(id, "focus_count");
						DAOFactory.getIntegralActSpecialDAO().increaseFieldCount(id, "view_count");
						state = 1;
						session.setAttribute("FocusClick", "id_" + id);
					}
				} catch(Exception exp) {
					message = "操作异常！";
				}
				StringBuffer xmlBuff = new StringBuffer();
				xmlBuff.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n");
				xmlBuff.append("<action>\n");
				xmlBuff.append("<state>" + state + "</state>\n");
				xmlBuff.append("<message>" + message + "</message>\n");
				xmlBuff.append("</action>\n");
				XmlUtil.showXMLPage(response, xmlBuff.toString());
				return null;
			}else if (actionCmd.equals("changeLibcode")) {
				// Sets or clears the visitor's library. An empty or flagged value stores the empty
				// string, which later branches treat as no library chosen.
				String libcode = ParamUtil.getParameter(request, "libcode");
				if(StringUtil.isForbiddenString(libcode))
					libcode = "";
				if(StringUtil.isForbiddenChar(libcode))
					libcode = "";
				session.setAttribute("SessionLibcode", libcode);
				StringBuffer xmlBuff = new StringBuffer();
				xmlBuff.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n");
				xmlBuff.append("<action>\n");
				xmlBuff.append("<state>1</state>\n");
				xmlBuff.append("<message></message>\n");
				xmlBuff.append("</action>\n");
				XmlUtil.showXMLPage(response, xmlBuff.toString());
				return null;
			} else if (actionCmd.equals("listCategory")) {
				// Library beans come straight from the DAO here, not from ConfigCache. ALLLIB999
				// is accepted even though no library bean carries it; any other unknown code is
				// cleared.
				String libcode = ParamUtil.getParameter(request, "libcode");
				int categoryId = ParamUtil.getParameterInt(request, "categoryId",
						0);
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", 6);
				Collection pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
				boolean isFind = false;
				if(StringUtil.isForbiddenString(libcode))
					libcode = "";
				if(StringUtil.isForbiddenChar(libcode))
					libcode = "";
				if(libcode.length() != 0)
				{
					for(Iterator pLibcodeIter = pLibcodeBeans.iterator(); pLibcodeIter.hasNext();) {
						PLibcodeBean pLibcodeBean = (PLibcodeBean)pLibcodeIter.next();
						if(pLibcodeBean.getLibcode().equals(libcode)) {
							isFind = true;
							break;
						}
					}
					if(!isFind && !libcode.equals("ALLLIB999"))
						libcode = "";
				}
				
				String libraryCodes = NetOfficeConfig.getLibraryCodes();
				if(libraryCodes == null)
					libraryCodes = "";
				libraryCodes = libraryCodes.trim();
				
				if(StringUtil.isForbiddenString(sessionLibcode))
					sessionLibcode = "";
				if(StringUtil.isForbiddenChar(sessionLibcode))
					sessionLibcode = "";
				// ALLLIB999 expands to the configured library list. A real code filters on itself.
				// Without a parameter, the session library is used, then the configured list.
				if(libcode.length() != 0) {
					if(!libcode.equals("ALLLIB999"))
						sessionLibcode = "libcode = '" + libcode + "'";
					else {
						if(libraryCodes.length() != 0){
							String[] libraryArray = StringUtil.getStringArray(libraryCodes, ";");
							String codes = "";
							for(int i=0; i<libraryArray.length; i++) { 
								codes += "'" + libraryArray[i] + "'";
								if(i < libraryArray.length - 1) 
									codes += ",";
							}
							if(codes.length() != 0) {
								sessionLibcode = "libcode IN (" + codes + ")";
							}
						}
					}
				} else if(sessionLibcode.length() != 0) {
					sessionLibcode = "libcode = '" + sessionLibcode + "'";
				} else if(libraryCodes.length() != 0){
					String[] libraryArray = StringUtil.getStringArray(libraryCodes, ";");
					String codes = "";
					for(int i=0; i<libraryArray.length; i++) { 
						codes += "'" + libraryArray[i] + "'";
						if(i < libraryArray.length - 1) 
							codes += ",";
					}
					if(codes.length() != 0) {
						sessionLibcode = "libcode IN (" + codes + ")";
					}
				}
				
				String limit = sessionLibcode;
				if (categoryId != 0) {
					String childCategoryIds = "";
					try {
						IntegralActCategoryBean categoryBean = DAOFactory
								.getIntegralActCategoryDAO()
								.getById(categoryId);
						if (categoryBean.getPId() == 0) {
							Collection childCategoryBeans = DAOFactory
									.getIntegralActCategoryDAO()
									.getChildByPId(categoryId);

							int count = 0;
							for (Iterator categoryIter = childCategoryBeans
									.iterator(); categoryIter.hasNext();) {
								IntegralActCategoryBean childBean = (IntegralActCategoryBean) categoryIter
										.next();
								childCategoryIds += childBean.getId();
								if (count < childCategoryBeans.size() - 1) {
									childCategoryIds += ",";
								}
								++count;
							}
						}
					} catch (Exception localException2) {
					}
					// As in listCategoryJson, a chosen category replaces the library clause rather
					// than adding to it.
					if (childCategoryIds.length() != 0)
						limit = "category_id IN (" + childCategoryIds + ")";
					else { 
						limit = "category_id = " + categoryId;
					}
				}
				if(limit.length() != 0) 
					limit += " AND ";
				limit += "publish_type IN (0, 1)";
				int totalBeans = DAOFactory.getIntegralActSpecialDAO().getNumberOfBeansByLimit(limit);
				if (offset > totalBeans) {
					throw new BadInputException("The offset 参数不允许大于记录总数.");
				}
				String sortName = "create_time";
				Collection integralActSpecialBeans = DAOFactory
						.getIntegralActSpecialDAO().getBeansByLimit(offset,
								rows, sortName, "DESC", limit);
				Collection integralActCategoryBeans = DAOFactory
						.getIntegralDAO().getIntegralParentActCategoryBeans();
				Collection integralActChildCategoryBeans = DAOFactory
						.getIntegralDAO().getIntegralChildActCategoryBeans();
				// The session library is updated only after the queries have run, so a failing
				// query keeps the previous choice. ALLLIB999 stores the empty string.
				if(libcode.length() != 0) {
					if(!libcode.equals("ALLLIB999"))
						session.setAttribute("SessionLibcode", libcode);
					else
						session.setAttribute("SessionLibcode", "");
				}
				target = "listCategory";

				request.setAttribute("ParentActCategoryBeans",
						integralActCategoryBeans);
				request.setAttribute("ChildActCategoryBeans",
						integralActChildCategoryBeans);
				request.setAttribute("CategoryId", Integer.valueOf(categoryId));
				request.setAttribute("Offset", Integer.valueOf(offset));

				request.setAttribute("TotalBeans", new Integer(totalBeans));
				request.setAttribute("IntegralActSpecialBeans",
						integralActSpecialBeans);

				request.setAttribute("Rows", Integer.valueOf(rows));
			} else if (actionCmd.equals("listPresent")) {
				// Lists gifts that can still be exchanged today: state 1 and an exchange end date
				// on or after today, for the current or configured libraries, optionally one
				// category. An offset beyond the total throws.
				String logtime = DateUtil.getCurrentCNTimestamp().toString();
				String visitIp = request.getRemoteAddr();
				System.out.println(logtime + " IP:" + visitIp + " publish.do?actionCmd=listPresent");
				int categoryId = ParamUtil.getParameterInt(request, "categoryId", 0);
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", 6);
				if(StringUtil.isForbiddenString(sessionLibcode))
					sessionLibcode = "";
				if(StringUtil.isForbiddenChar(sessionLibcode))
					sessionLibcode = "";
				String cacheLibcode = sessionLibcode;
				String libraryCodes = NetOfficeConfig.getLibraryCodes();
				if(libraryCodes == null)
					libraryCodes = "";
				libraryCodes = libraryCodes.trim();
				if(sessionLibcode.length() != 0) {
					// This fragment begins with AND and no leading space. It is appended directly
					// after the closing quote of the date literal in limit.
					sessionLibcode = "AND libcode = '" + sessionLibcode + "'";
				} else if(libraryCodes.length() != 0){
					String[] libraryArray = StringUtil.getStringArray(libraryCodes, ";");
					String codes = "";
					for(int i=0; i<libraryArray.length; i++) { 
						codes += "'" + libraryArray[i] + "'";
						if(i < libraryArray.length - 1) 
							codes += ",";
					}
					if(codes.length() != 0) {
						sessionLibcode = "AND libcode IN (" + codes + ")";
					}
				}
				String today = DateUtil.formatDate(now);
				String limit = "state = 1 AND TO_CHAR(exchange_end_date, 'YYYY-MM-DD') >= '" + today + "'" + sessionLibcode;
				if(categoryId != 0) {
					limit += " AND category_id = " + categoryId;
				}
				int totalBeans = 0;

				totalBeans = DAOFactory.getActionPresentDAO()
						.getNumberOfBeansLimit(limit);
				if (offset > totalBeans) {
					throw new BadInputException(
							"The offset 参数不允许大于记录总数.");
				}
				String sort = "create_time";
				String order = "DESC";
				String presentSortName = ConfigUtil.getConfigValueByName("presentSortName");
				if(presentSortName == null) 
					presentSortName = "";
				// presentSortName = score lists the cheapest gifts first. Any other value keeps
				// newest first.
				if(presentSortName.equals("score")) {
					sort = "score";
					order = "ASC";
				}
				Collection actionPresentBeans = DAOFactory
						.getActionPresentDAO().getBeansLimit(offset, rows,
								sort, order, limit);
				for (Iterator actionPresentIter = actionPresentBeans.iterator(); actionPresentIter
						.hasNext();) {
					ActionPresentBean actionPresentBean = (ActionPresentBean) actionPresentIter
							.next();

					// Registered counts exchange records in state 0 or 1, and received counts only
					// state 1. Both are per gift, so each listed gift costs two count queries plus
					// the rule lookup below.
					String registerSql = "present_id = " + actionPresentBean.getId() + " AND state IN (0, 1)";
					int registerNum = DAOFactory.getActionPresentDAO().getNumberOfExPresentBeansLimit(
							registerSql);
					String receiveSql = "present_id = " + actionPresentBean.getId() + " AND state = 1";
					int receiveNum = DAOFactory.getActionPresentDAO().getNumberOfExPresentBeansLimit(
							receiveSql);

					actionPresentBean.setRegisterNum(registerNum);
					actionPresentBean.setReceiveNum(receiveNum);
					
					//积分兑换减半规则
					actionPresentBean.setIsScoreHalve(0);
					// The rules active today for the gift's library are counted first, so that the
					// next call can request all of them in one page. Only the newest one is used
					// for the halve note.
					String limit2 = "libcode = '" + actionPresentBean.getLibcode() +
						"' AND state = 1 AND TO_CHAR(start_date, 'YYYY-MM-DD') <= '" + today + 
						"' AND TO_CHAR(end_date, 'YYYY-MM-DD') >= '" + today + "'";
					int totalNumber = DAOFactory.getActionPresentDAO().getNumberOfActionScoreExchangeBeansLimit(limit2);
					Collection actionScoreExchangeBeans = DAOFactory.getActionPresentDAO().getActionScoreExchangeBeans(0, 
							totalNumber, "create_time", "DESC", limit2);
					Iterator actionScoreExchangeIter = actionScoreExchangeBeans.iterator();
					if (actionScoreExchangeIter.hasNext()) {
						ActionScoreExchangeBean actionScoreExchangeBean = (ActionScoreExchangeBean)actionScoreExchangeIter.next();
						
						String sql = "halve_rule_id = " + actionScoreExchangeBean.getId()
								+ " AND state IN (0, 1) AND TO_CHAR(create_time, 'YYYY-MM-DD') >= '" + DateUtil.formatDate(actionScoreExchangeBean.getStartDate()) + "'"
								+ " AND TO_CHAR(create_time, 'YYYY-MM-DD') <= '" + DateUtil.formatDate(actionScoreExchangeBean.getEndDate()) + "'";
						int num = DAOFactory.getActionPresentDAO().getNumberOfExPresentBeansLimit(sql);
						
						int num2 = actionScoreExchangeBean.getHalveLimitNum() - num;
						if(num2 < 0)
							num2 = 0;
						// The displayed halved score is score * 50 / 100, rounded to 0 decimals by
						// Arith.div, so 120 shows 60.
						double discountScore = Arith.div(actionPresentBean.getScore() * 50, 100, 0);
						int score = new Double(discountScore).intValue();
						actionPresentBean.setIsScoreHalve(1);
						actionPresentBean.setHalveContent(actionScoreExchangeBean.getName() + ",兑换积分:<font color=\"#ff641a\"><b>"
								+ score + "</b></font>");
					}
				}
				
				logtime = DateUtil.getCurrentCNTimestamp().toString();
				System.out.println(logtime + " IP:" + visitIp + " 2. publish.do?actionCmd=listPresent");
				
				target = "listPresent";
				request.setAttribute("ActionPresentBeans", actionPresentBeans);
				request.setAttribute("CategoryId", Integer.valueOf(categoryId));
				request.setAttribute("Offset", Integer.valueOf(offset));
				request.setAttribute("TotalBeans", new Integer(totalBeans));
				request.setAttribute("Rows", Integer.valueOf(rows));
			} else if (actionCmd.equals("listExPresent")) {
				// Lists the logged-in reader's exchange records, newest first. With cmd=delete it
				// first cancels one record.
				int id = ParamUtil.getParameterInt(request, "id", 0);
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", 8);
				String cmd = ParamUtil.getParameter(request, "cmd");
				ReaderBean readerBean = (ReaderBean)session
						.getAttribute("SessionReaderBean");
				String message = "";
				if (readerBean == null) {
					message = "你未登录或系统超时退出！请重新登录。";
					WebHandler.findForward(request, response, "index.do");
					return null;
				}
				String rdid = readerBean.getRdid();
				String limit = "rdid = '" + rdid + "'";
				if (cmd.equals("delete")) {
					try {
						ActionExPresentBean exPresentBean = DAOFactory
								.getActionPresentDAO().getExPresentBean(id);
						ActionPresentBean presentBean = DAOFactory.getActionPresentDAO().getBean(
								exPresentBean.getPresentId());
						String presentName = presentBean.getTitle();
						String libcode = presentBean.getLibcode();
						// Cancellation requires the record to belong to this reader and to be in
						// neither state 1 (collected) nor state 2 (expired). It deletes the
						// record, returns the recorded score through ReaderDAO when the user flag
						// is 1 or TmpReaderDAO otherwise, and logs type 211 with the positive
						// amount.
						if (exPresentBean.getRdid().equals(rdid)) { 
							if (exPresentBean.getState() == 1) {
								message = "礼品兑换记录处于已领取状态，不允许取消！";
							} else if(exPresentBean.getState() == 2) {
								message = "礼品兑换记录处于过期未领状态，不允许取消！";
							} else {
								DAOFactory.getActionPresentDAO().deleteExPresent(id);
								message = "取消成功！";

								if (readerBean.getUserFlag() == 1) {
									DAOFactory.getReaderDAO().updateReaderScore(
											readerBean.getRdid(), exPresentBean
													.getScore());
								} else {
									DAOFactory.getTmpReaderDAO()
											.updateReaderScore(
													readerBean.getRdid(),
													exPresentBean.getScore());
								}
								String content = "取消兑换礼品返还积分，礼品名称：" + presentName
										+ "（" + exPresentBean.getScore() + "分）";
								DAOFactory.getIntegralLogDAO().create(libcode,readerBean.getRdid(),
										readerBean.getRdname(), 
										readerBean.getUserFlag(),
										"211", 0, exPresentBean.getScore(),
										content, "SYSTEM", createIp, now);
							}
						} else 
							message = "当前记录不属于您的，您没有权限取消！";
					} catch (Exception exp) {
						// Failures become the page message instead of an error page, and the list
						// below still loads.
						message = "取消记录失败：" + exp.toString();
					}
				}
				// Counted after any cancellation, so the total already reflects the removed
				// record.
				int totalBeans = DAOFactory.getActionPresentDAO().getNumberOfExPresentBeansLimit(
						limit);
				if (offset > totalBeans) {
					throw new BadInputException(
							"The offset 参数不允许大于记录总数.");
				}
				String sort = "create_time";
				String order = "DESC";
				Collection actionExPresentBeans = DAOFactory
						.getActionPresentDAO().getExPresentBeansLimit(offset,
								rows, sort, order, limit);
				for (Iterator exPresentIter = actionExPresentBeans.iterator(); exPresentIter
						.hasNext();) {
					ActionExPresentBean exPresentBean = (ActionExPresentBean) exPresentIter
							.next();
					int presentId = exPresentBean.getPresentId();

					// Each record gets the gift's title and image. A missing gift leaves them
					// blank for that record only.
					try {
						ActionPresentBean presentBean = DAOFactory
								.getActionPresentDAO().getBean(presentId);
						exPresentBean.setPresentTitle(presentBean.getTitle());
						exPresentBean.setPresentImageFilename(presentBean
								.getImageFilename());
					} catch (Exception localException1) {
					}
				}
				target = "listExPresent";

				request.setAttribute("Message", message);
				request.setAttribute("ActionExPresentBeans", actionExPresentBeans);

				request.setAttribute("Offset", Integer.valueOf(offset));
				request.setAttribute("TotalBeans", new Integer(totalBeans));
				request.setAttribute("Rows", Integer.valueOf(rows));
			} else if (actionCmd.equals("listMyPresent")) {
				// Lists gifts the reader earned through activities, each with its special's name
				// and time. Where a gift is configured for the special, its title and image are
				// added.
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", 8);
				String cmd = ParamUtil.getParameter(request, "cmd");
				ReaderBean readerBean = (ReaderBean)session
						.getAttribute("SessionReaderBean");
				String message = "";
				if (readerBean == null) {
					message = "你未登录或系统超时退出！请重新登录。";
					WebHandler.findForward(request, response, "index.do");
					return null;
				}
				String rdid = readerBean.getRdid();
				String limit = "rdid = '" + rdid + "'";
				int totalBeans = DAOFactory.getActionPresentDAO().getNumberOfPresentReaderBeansLimit(
						limit);
				if (offset > totalBeans) {
					throw new BadInputException(
							"The offset 参数不允许大于记录总数.");
				}
				String sort = "create_time";
				String order = "DESC";
				Collection actionPresentReaderBeans = DAOFactory
						.getActionPresentDAO().getPresentReaderBeansLimit(
								offset, rows, "create_time", "DESC", limit);
				for (Iterator actionIter = actionPresentReaderBeans.iterator(); actionIter
						.hasNext();) {
					ActionPresentReaderBean actionPresentReaderBean = (ActionPresentReaderBean) actionIter
							.next();
					actionPresentReaderBean.setSpecialName(CommonUtil.getSpecialName(actionPresentReaderBean.getSpecialId()));
					actionPresentReaderBean.setSpecialTime(CommonUtil.getSpecialTimeStr(actionPresentReaderBean.getSpecialId()));
					
					try {
						ActionGiftBean actionGiftBean = DAOFactory.getActionPresentDAO().getActionGiftBeanBySpecialId(
								actionPresentReaderBean.getSpecialId());
						actionPresentReaderBean.setGiftTitle(actionGiftBean.getTitle());
						actionPresentReaderBean.setGiftImageFilename(actionGiftBean.getImageFilename());
					} catch(ObjectNotFoundException exp) {
						
					}
				}
				target = "listMyPresent";

				request.setAttribute("Message", message);
				request.setAttribute("ActionPresentReaderBeans", actionPresentReaderBeans);

				request.setAttribute("Offset", Integer.valueOf(offset));

				request.setAttribute("TotalBeans", new Integer(totalBeans));
				request.setAttribute("Rows", Integer.valueOf(rows));
			} else if (actionCmd.equals("viewGroupProject")) {
				int id = ParamUtil.getParameterInt(request, "id");

				ActionGroupProjectBean projectBean = DAOFactory
						.getActionGroupProjectDAO().getActionGroupProjectBean(id);
				target = "viewGroupProject";

				request.setAttribute("ActionGroupProjectBean", projectBean);
			} else if (actionCmd.equals("viewPresent")) {
				// Shows one gift and, with cmd=register, exchanges it for the logged-in reader's
				// score. The price is either birthday-discounted or halved by a rule, never both.
				// A fixed chain of checks follows, and on success the record is created, the score
				// deducted and an integral log written. Counts and the halve note are then rebuilt
				// for the page whether or not registration was attempted.
				int id = ParamUtil.getParameterInt(request, "id");
				String cmd = ParamUtil.getParameter(request, "cmd");
				String exchangeRemark = ParamUtil.getParameter(request, "exchangeRemark");
				// Only the forbidden-string test is applied to the remark. A flagged remark is
				// stored as empty.
				if(StringUtil.isForbiddenString(exchangeRemark))
					exchangeRemark = "";

				ActionPresentBean actionPresentBean = DAOFactory.getActionPresentDAO().getBean(id);

				String libcode = actionPresentBean.getLibcode();
				int score = actionPresentBean.getScore();
				int isDiscount = actionPresentBean.getIsDiscount();
				int curMinScore = actionPresentBean.getCurMinScore();
				int isReaderLimit = actionPresentBean.getIsReaderLimit();
				int keepBaseScore = actionPresentBean.getKeepBaseScore();
				int isBirthdayCancel = actionPresentBean.getIsBirthdayCancel();
				
				String receiveSite = actionPresentBean.getReceiveSite();
				String limitRdtypes = actionPresentBean.getLimitRdtypes();
				if(limitRdtypes == null)
					limitRdtypes = "";
				
				if(receiveSite == null)
					receiveSite = "";
				// An unset pickup place falls back to a default wording, which appears in the
				// success message.
				if(receiveSite.length() == 0)
					receiveSite = "图书馆";
				
				// The default pickup deadline is the gift's fixed receive end date. After a
				// successful register with receiveDateType 1, it becomes today plus receiveDateNum
				// days.
				String receiveEndDate = DateUtil.formatWatchTime(actionPresentBean.getReceiveEndDate());

				ReaderBean readerBean = (ReaderBean)session
						.getAttribute("SessionReaderBean");
				
				String message = "";
				String scoreMsg = "";
				int isSuccess = 0;
				boolean isRegister = true;
				
				int isScoreHalve = 0;
				
				// Year of now, used to count this calendar year's birthday exchanges.
				String year = DateUtil.getYearFromTime(now);
				if (cmd.equals("register")) {
					boolean isBorndateMonth = false;
					if (readerBean == null) {
						isRegister = false;
						message = "你未登录或系统超时退出！请重新登录。";
					} else {					
						// Everything from the token check to the insert runs under the
						// PRESENT_SYNC lock. The stock and per-reader counts therefore cannot
						// interleave with another registration in this JVM.
						synchronized (PRESENT_SYNC) {
							if(isValidateToken == 1) {
								if(!tokemProcessor.isTokenValid(request, "web.viewpresent.TOKEN", true)) {
									isRegister = false;
									message = "token验证失败！请重新刷新页面。";
								}
							}
							
							boolean isDiscountScore = false;
							int isBirthdayEx = 0;
							// Birthday discount: the gift's rate must lie strictly between 0 and
							// 100, the reader's birth month must equal the current month, and this
							// year's birthday exchanges must be fewer than the configured number.
							// The price becomes score * rate / 100, so 200 at rate 80 costs 160.
							if(isRegister && isDiscount == 1) {
								if (actionPresentBean.getDiscountRate() > 0 
										&& actionPresentBean.getDiscountRate() < 100) {
									String borndate = DateUtil.formatDate(readerBean.getRdborndate());
									// Only a 10-character birth date is used; any other length
									// skips the discount. isBorndateMonth is set before the yearly
									// quota check, so with isBirthdayCancel 1 a birthday-month
									// reader skips the minimum-score check even when no discount
									// applies.
									if(borndate.length() == 10) {					
										Timestamp curBorndateTime = DateUtil.changeTimestamp(borndate + " 00:00:00");
										String borndateMonth = DateUtil.getShortMonthFromTime(curBorndateTime);
										String curMonth = DateUtil.getShortMonthFromTime(now);
										
										if(borndateMonth.equals(curMonth)) { 
											if(isBirthdayCancel == 1)
												isBorndateMonth = true;
											
											int exchangeNum = NetOfficeConfig.getExchangeNum();
											String limit = "is_birthday_ex = 1 AND rdid = '" + readerBean.getRdid() + "'"
													+ " AND TO_CHAR(create_time,'YYYY') = '" + year + "'";
											Collection exPresentBeans = DAOFactory.getActionPresentDAO().getExPresentBeans("create_time", "DESC", 
													limit);
											
											if(exPresentBeans.size() < exchangeNum) {
												double discountScore = Arith.div(score * actionPresentBean.getDiscountRate(), 100, 0);
												score = new Double(discountScore).intValue();
												scoreMsg = "生日打折率：" + actionPresentBean.getDiscountRate() + "％。";
												isDiscountScore = true;
												isBirthdayEx = 1;
											}
										}
									}
								}
							}
							
							String today = DateUtil.formatDate(now);
							// Halve fields are reset before the lookup, so only a rule found now
							// can mark the gift.
							actionPresentBean.setIsScoreHalve(0);
							actionPresentBean.setScoreHalveNum(0);
							actionPresentBean.setScoreHalveLimitNum(0);
							int halveRuleId = 0;
							String limit2 = "libcode = '" + actionPresentBean.getLibcode() +
								"' AND state = 1 AND TO_CHAR(start_date, 'YYYY-MM-DD') <= '" + today + 
								"' AND TO_CHAR(end_date, 'YYYY-MM-DD') >= '" + today + "'";
							int totalNumber = DAOFactory.getActionPresentDAO().getNumberOfActionScoreExchangeBeansLimit(limit2);
							Collection actionScoreExchangeBeans = DAOFactory.getActionPresentDAO().getActionScoreExchangeBeans(0, 
									totalNumber, "create_time", "DESC", limit2);
							Iterator actionScoreExchangeIter = actionScoreExchangeBeans.iterator();
							if (actionScoreExchangeIter.hasNext()) {
								ActionScoreExchangeBean actionScoreExchangeBean = (ActionScoreExchangeBean)actionScoreExchangeIter.next();
								
								String sql = "halve_rule_id = " + actionScoreExchangeBean.getId()
										+ " AND state IN (0, 1) AND TO_CHAR(create_time, 'YYYY-MM-DD') >= '" + DateUtil.formatDate(actionScoreExchangeBean.getStartDate()) + "'"
										+ " AND TO_CHAR(create_time, 'YYYY-MM-DD') <= '" + DateUtil.formatDate(actionScoreExchangeBean.getEndDate()) + "'";
								// num counts state 0 and 1 records under this rule inside the
								// rule's date range. num2 is the rule-wide quota left, floored at
								// 0, and num3 is this reader's count. The rule applies only if
								// num2 > 0 and num3 is below halveLimitTimes: quota 100 with 100
								// used gives num2 0 and no halving.
								int num = DAOFactory.getActionPresentDAO().getNumberOfExPresentBeansLimit(sql);
								
								int num2 = actionScoreExchangeBean.getHalveLimitNum() - num;
								if(num2 < 0)
									num2 = 0;
								
								String sql2 = "rdid = '" + readerBean.getRdid() + "' AND halve_rule_id = " + actionScoreExchangeBean.getId()
										+ " AND state IN (0, 1) AND TO_CHAR(create_time, 'YYYY-MM-DD') >= '" + DateUtil.formatDate(actionScoreExchangeBean.getStartDate()) + "'"
										+ " AND TO_CHAR(create_time, 'YYYY-MM-DD') <= '" + DateUtil.formatDate(actionScoreExchangeBean.getEndDate()) + "'";
								int num3 = DAOFactory.getActionPresentDAO().getNumberOfExPresentBeansLimit(sql2);
								
								if(num2 > 0 && actionScoreExchangeBean.getHalveLimitTimes() > num3) {
									halveRuleId = actionScoreExchangeBean.getId();
									actionPresentBean.setIsScoreHalve(1);
									actionPresentBean.setHalveContent(actionScoreExchangeBean.getName());
									actionPresentBean.setScoreHalveNum(num2);
									actionPresentBean.setScoreHalveLimitNum(actionScoreExchangeBean.getHalveLimitTimes());
								}
							}
							// Halving is skipped when the birthday discount already applied, so
							// the two never stack. The halved price is score * 50 / 100, so 90
							// becomes 45.
							if(isRegister && !isDiscountScore && actionPresentBean.getIsScoreHalve() == 1) {
								double discountScore = Arith.div(score * 50, 100, 0);
								score = new Double(discountScore).intValue();
								
								scoreMsg = "积分兑换减半(" + actionPresentBean.getHalveContent() + ")";
								isScoreHalve = 1;
							}
							
							int readerScore = CommonUtil.getReaderScore(readerBean.getRdid());
							String limit = "rdid = '" + readerBean.getRdid()
									+ "' AND state = 0";
							String registerSql = "present_id = " + actionPresentBean.getId()
									+ " AND state IN (0, 1)";
							int registerNum = DAOFactory.getActionPresentDAO().getNumberOfExPresentBeansLimit(
									registerSql);
							
							// Only the first failing check sets message, because each check also
							// requires isRegister to still be true. The order is: exchange start,
							// exchange end, gift state, minimum score, stock, spendable score, own
							// library, reader type, per-reader count.
							if ((now.before(actionPresentBean.getExchangeStartDate())) && isRegister) {
								isRegister = false;
								message = "当前还未到兑换开始时间！";
							}
							
							if ((now.after(actionPresentBean.getExchangeEndDate())) && isRegister) {
								isRegister = false;
								message = "当前礼品已经过了兑换有效期！";
							}
							
							if ((actionPresentBean.getState() == 0) && isRegister) {
								isRegister = false;
								message = "当前礼品状态为无效，不允许兑换登记！";
							}
							
							// The minimum score is compared with the full balance, not the balance
							// minus the kept base. A birthday-month reader of a gift with
							// isBirthdayCancel 1 skips this check.
							if ((readerScore < curMinScore) && isRegister && !isBorndateMonth) {
								isRegister = false;
								message = "对不起，读者当前积分为" + readerScore + "，低于最低积分要求，不允许兑换登记！";
							}
							
							// Stock left is inventory minus records in state 0 or 1. Inventory 10
							// with 10 registered leaves 0 and blocks.
							if(((actionPresentBean.getInventoryNum() - registerNum) < 1) && isRegister) {
								isRegister = false;
								message = "对不起，当前礼品剩余数量为０，不允许兑换登记！";
							}
		
							// After paying, the reader must still hold keepBaseScore. Balance 300,
							// keep 100 and price 250 fails, because 200 is below 250.
							if ((readerScore - keepBaseScore) < score && isRegister) {
								isRegister = false;
								message = "读者当前的积分：" + readerScore + "，不够兑换登记！"
										+ (keepBaseScore > 0 ? "（平台要求保留原始积分：" + keepBaseScore + "）" : "");
							}
							
							// isReaderLimit 1 restricts the gift to readers whose rdlib equals the
							// gift's library. Value 2 restricts it to the semicolon-separated
							// limitRdtypes list below.
							if ((actionPresentBean.getIsReaderLimit() == 1) && isRegister 
									&& !(readerBean.getRdlib().equals(actionPresentBean.getLibcode()))) {
								isRegister = false;
								message = "对不起，当前礼品限定本馆读者兑换，您不是本馆读者，不允许兑换登记！";
							}
							
							//限定读者类型
							if ((actionPresentBean.getIsReaderLimit() == 2) && isRegister) {
								String[] readerTypeArray = StringUtil.getStringArray(limitRdtypes, ";");
								
								String curRdtype = readerBean.getRdtype();
								if(curRdtype == null)
									curRdtype = "";
								boolean isFind = false;
								// An empty type list matches no reader, so a type-limited gift
								// with no types configured cannot be registered.
								if(readerTypeArray == null || readerTypeArray.length == 0) {
									
								} else {
									for(int i=0; i<readerTypeArray.length; i++) {
										String rdtype = readerTypeArray[i];
										if(curRdtype.equals(rdtype)) {
											isFind = true;
											break;
										}
									}
								}
								if(!isFind) {
									isRegister = false;
									message = "对不起，当前礼品限定读者类型，不允许兑换登记！";
								}
							}
							
							//限制每读者兑换数量
							if(actionPresentBean.getExchangeLimitNum() >= 1 && isRegister) {
								// The per-reader limit counts all of this reader's records for the
								// gift, in any state. A limit of 1 blocks on any existing record.
								// A limit of 3 allows three records and blocks the fourth attempt.
								String limit3 = "present_id = " + id + " AND rdid = '" + readerBean.getRdid() + "'";
								Collection exPresentBeans = DAOFactory.getActionPresentDAO().getExPresentBeans("create_time", "DESC", 
										limit3);
								if(actionPresentBean.getExchangeLimitNum() == 1 && exPresentBeans.size() != 0) {
									isRegister = false;
									message = "当前礼品限制每读者兑换数量为１份，您已经有登记记录，不允许继续登记！";
								}
								
								if(actionPresentBean.getExchangeLimitNum() > 1 && 
										exPresentBeans.size() >= actionPresentBean.getExchangeLimitNum()) {
									isRegister = false;
									message = "当前礼品每读者兑换限制最大数量：" + actionPresentBean.getExchangeLimitNum()
											+ "份，您已经登记已满，不允许继续登记！";
								}
							}
							if (isRegister) {
								try {
									// The record stores the price actually charged, state 0, the
									// remark, the halve flag, the rule id and the birthday flag. A
									// later cancellation therefore refunds exactly what was paid,
									// and the rule and birthday counts above include this record.
									DAOFactory.getActionPresentDAO().createExPresent(libcode, id, score,
											readerBean.getRdid(), now, now,
											readerBean.getRdid(), 0, exchangeRemark,
											isScoreHalve, 
											halveRuleId, 
											isBirthdayEx);
	
									// The gift is reloaded after the insert, and its title feeds
									// the log text.
									actionPresentBean = DAOFactory
											.getActionPresentDAO().getBean(id);
									String presentName = actionPresentBean
											.getTitle();
	
									// The charged score is deducted through ReaderDAO when the
									// user flag is 1, otherwise through TmpReaderDAO. The log
									// entry uses type 201 with the negative amount.
									if (readerBean.getUserFlag() == 1) {
										DAOFactory.getReaderDAO()
												.updateReaderScore(
														readerBean.getRdid(),
														-score);
									} else {
										DAOFactory.getTmpReaderDAO()
												.updateReaderScore(
														readerBean.getRdid(),
														-score);
									}
	
									String content = "兑换礼品扣分，礼品名称："
											+ presentName + "（" + (-score)
											+ "分）" + scoreMsg;
									DAOFactory.getIntegralLogDAO().create(libcode,readerBean.getRdid(),
											readerBean.getRdname(), 
											readerBean.getUserFlag(),
											"201", 0, -score, content,
											"SYSTEM", createIp, now);
									isSuccess = 1;
									if(actionPresentBean.getReceiveDateType() == 1)
										receiveEndDate = DateUtil.getAddDateString(today, actionPresentBean.getReceiveDateNum());
									message = "礼品兑换登记成功！扣除积分：" + score 
											+ "，" + scoreMsg
											+ "请于领取截止时间：" + receiveEndDate + "之前到" + receiveSite + "领取礼品，过期将视为兑换不成功，扣除的积分将自动返回。";
								} catch (Exception exp) {
									// Any failure in the insert, deduction or log is turned into
									// the page message with the exception text.
									message = "登记失败：" + exp.toString();
								}
							}
						}
					}
				}
				// Counts are read again after any registration, so the page shows the new figures.
				String registerSql = "present_id = " + actionPresentBean.getId()
						+ " AND state IN (0, 1)";
				int registerNum = DAOFactory.getActionPresentDAO().getNumberOfExPresentBeansLimit(
						registerSql);

				String receiveSql = "present_id = " + actionPresentBean.getId()
						+ " AND state = 1";
				int receiveNum = DAOFactory.getActionPresentDAO().getNumberOfExPresentBeansLimit(
						receiveSql);
				actionPresentBean.setRegisterNum(registerNum);
				actionPresentBean.setReceiveNum(receiveNum);
				// The displayed halve note is rebuilt from scratch. If any rule of the library is
				// active today, it shows that rule's halved score, remaining quota and date range,
				// regardless of this reader's own usage.
				actionPresentBean.setIsScoreHalve(0);
				
				Collection presentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getPresentCategoryBeansByLibcode(libcode);
	
				String today = DateUtil.formatDate(now);
				String limit2 = "libcode = '" + actionPresentBean.getLibcode() +
					"' AND state = 1 AND TO_CHAR(start_date, 'YYYY-MM-DD') <= '" + today + 
					"' AND TO_CHAR(end_date, 'YYYY-MM-DD') >= '" + today + "'";
				int totalNumber = DAOFactory.getActionPresentDAO().getNumberOfActionScoreExchangeBeansLimit(limit2);
				Collection actionScoreExchangeBeans = DAOFactory.getActionPresentDAO().getActionScoreExchangeBeans(0, 
						totalNumber, "create_time", "DESC", limit2);
				Iterator actionScoreExchangeIter = actionScoreExchangeBeans.iterator();
				if (actionScoreExchangeIter.hasNext()) {
					ActionScoreExchangeBean actionScoreExchangeBean = (ActionScoreExchangeBean)actionScoreExchangeIter.next();
					
					String sql = "halve_rule_id = " + actionScoreExchangeBean.getId()
							+ " AND state IN (0, 1) AND TO_CHAR(create_time, 'YYYY-MM-DD') >= '" + DateUtil.formatDate(actionScoreExchangeBean.getStartDate()) + "'"
							+ " AND TO_CHAR(create_time, 'YYYY-MM-DD') <= '" + DateUtil.formatDate(actionScoreExchangeBean.getEndDate()) + "'";
					int num = DAOFactory.getActionPresentDAO().getNumberOfExPresentBeansLimit(sql);
					
					int num2 = actionScoreExchangeBean.getHalveLimitNum() - num;
					if(num2 < 0)
						num2 = 0;
					double discountScore = Arith.div(actionPresentBean.getScore() * 50, 100, 0);
					int score2 = new Double(discountScore).intValue();
					actionPresentBean.setIsScoreHalve(1);
					actionPresentBean.setHalveContent("兑换减半:<b>" + actionScoreExchangeBean.getName() + "</b><br/>兑换积分:<font color=\"#ff641a\"><b>"
							+ score2 + "</b></font><br/>剩余名额:<font color=\"#ff641a\"><b>" 
							+ num2 + "</b></font><br/>兑换日期:" 
							+ DateUtil.formatDate(actionScoreExchangeBean.getStartDate()) + "~" 
							+ DateUtil.formatDate(actionScoreExchangeBean.getEndDate()));
				}
				
				target = "viewPresent";
				request.setAttribute("Message", message);
				request.setAttribute("ActionPresentBean",
						actionPresentBean);

				request.setAttribute("PresentCategoryBeans", presentCategoryBeans);
				request.setAttribute("IsSuccess", Integer.valueOf(isSuccess));
			} else if(actionCmd.endsWith("checkLogin")) {
				// Reports login state as JSON when contentType is json, otherwise as UTF-8 XML.
				// state is 1 when a reader is in the session and 0 when not.
				String contentType = ParamUtil.getParameter(request, "contentType");
				ReaderBean readerBean = (ReaderBean)session
						.getAttribute("SessionReaderBean");
				String message = "你未登录或系统超时退出！请重新登录。";
				int state = 0;
				if(readerBean != null) {
					state = 1;
					message = "";
				}
				if(contentType.equals("json")) {
					JSONObject json = new JSONObject();
					json.put("state", Integer.valueOf(state));
					json.put("message", message);
					response.setStatus(HttpServletResponse.SC_OK);
					response.setContentType("text/plain; charset=UTF-8");
					PrintWriter out = response.getWriter();
					out.print(json.toString());
					out.close();
					return null;
				}
				String messageXml = "<?xml version=\"1.0\" ?>\n<action>\n" +
						"<state>" + state + "</state>\n" +
						"<message>" + message + "</message>\n" +
						"</action>\n";
				response.setStatus(HttpServletResponse.SC_OK);
				response.setContentType("text/xml; charset=UTF-8");
				PrintWriter out = response.getWriter();
				out.print(messageXml);
				out.close();
				return null;
			} else if(actionCmd.endsWith("applyVolunteer")) {
				// Same reply shape as checkLogin, but a logged-in reader gets state 2. Nothing is
				// written here.
				String contentType = ParamUtil.getParameter(request, "contentType");
				ReaderBean readerBean = (ReaderBean)session
						.getAttribute("SessionReaderBean");
				String message = "你未登录或系统超时退出！请重新登录。";
				int state = 0;
				if(readerBean != null) {
					state = 2;
					message = "";
				}
				if(contentType.equals("json")) {
					JSONObject json = new JSONObject();
					json.put("state", Integer.valueOf(state));
					json.put("message", message);
					response.setStatus(HttpServletResponse.SC_OK);
					response.setContentType("text/plain; charset=UTF-8");
					PrintWriter out = response.getWriter();
					out.print(json.toString());
					out.close();
					return null;
				}
				String messageXml = "<?xml version=\"1.0\" ?>\n<action>\n" +
						"<state>" + state + "</state>\n" +
						"<message>" + message + "</message>\n" +
						"</action>\n";
				response.setStatus(HttpServletResponse.SC_OK);
				response.setContentType("text/xml; charset=UTF-8");
				PrintWriter out = response.getWriter();
				out.print(messageXml);
				out.close();
				return null;
			} else if(actionCmd.endsWith("checkUpload")) {
				// state 0 means not logged in, 1 means logged in with no sign-up record for this
				// special, and 2 means allowed to upload. The JSON or XML reply follows the same
				// pattern as checkLogin.
				int specialId = ParamUtil.getParameterInt(request, "specialId");
				String contentType = ParamUtil.getParameter(request, "contentType");
				ReaderBean readerBean = (ReaderBean)session
						.getAttribute("SessionReaderBean");
				String message = "你未登录或系统超时退出！请重新登录。";
				int state = 0;
				if(readerBean != null) {
					state = 2;
					message = "";
				}
				
				if(readerBean != null) {
					String limit = "special_id = " + specialId 
							+ " AND rdid = '" + readerBean.getRdid() + "'";
					int enterForNumber = DAOFactory.getReaderActionDAO().getNumberOfBeansByLimit(limit);
					if(enterForNumber == 0) {
						state = 1;
						message = "对不起，您在当前活动没有报名记录，不允许上传附件！";
					}
				}
				
				if(contentType.equals("json")) {
					JSONObject json = new JSONObject();
					json.put("state", Integer.valueOf(state));
					json.put("message", message);
					response.setStatus(HttpServletResponse.SC_OK);
					response.setContentType("text/plain; charset=UTF-8");
					PrintWriter out = response.getWriter();
					out.print(json.toString());
					out.close();
					return null;
				}
				String messageXml = "<?xml version=\"1.0\" ?>\n<action>\n" +
						"<state>" + state + "</state>\n" +
						"<message>" + message + "</message>\n" +
						"</action>\n";
				response.setStatus(HttpServletResponse.SC_OK);
				response.setContentType("text/xml; charset=UTF-8");
				PrintWriter out = response.getWriter();
				out.print(messageXml);
				out.close();
				return null;
			} else if (actionCmd.endsWith("preGetRdid")) {
				// Shows the reader-id lookup form.
				target = "preGetRdid";
			} else if (actionCmd.equals("getRdid")) {
				// Looks up a reader id from identity and name once the captcha and, when enabled,
				// the token pass. Identity and name are emptied when flagged and echoed back to
				// the form.
				String validateCode = ParamUtil.getParameter(request, "validateCode");
				String identity = ParamUtil.getParameter(request, "identity");
				String rdname = ParamUtil.getParameter(request, "rdname");
				
				String sessionCode = (String)session.getAttribute("validateCode");
				
				if(StringUtil.isForbiddenString(identity))
					identity = "";
				if(StringUtil.isForbiddenChar(identity))
					identity = "";
				
				if(StringUtil.isForbiddenString(rdname))
					rdname = "";
				if(StringUtil.isForbiddenChar(rdname))
					rdname = "";
				
				if(sessionCode == null)
					sessionCode = "";
				
				boolean isValidate = true;
				
				int isSuccess = 0;
				String message = "";
				// An empty session code always fails, so a request with no code stored in the
				// session cannot pass, whatever it sends.
				if(sessionCode.length() == 0 || !validateCode.equals(sessionCode)) {
					message = "验证码输入有误。";
					isValidate = false;
				}
				
				if(isValidateToken == 1) {
					if(!tokemProcessor.isTokenValid(request, "web.getrdid.TOKEN", true)) {
						isValidate = false;
						message = "token验证失败！请重新刷新页面。";
					}
				}
				//生成新的4位验证码
				String sRand = "";
				// A fresh 4-digit code is stored after every attempt, right or wrong, so each code
				// is good for one try. The digits are concatenated as text, so leading zeros are
				// kept.
				Random random = new SecureRandom();
				for(int i = 0; i < 4; i++){
				    String rand = String.valueOf(random.nextInt(10));
				    sRand += rand;
				}
				if(isValidate) { 
					// On success the page message is whatever ReaderUtil.getRdid returns.
					message = ReaderUtil.getRdid(identity, rdname, createIp);
				}
				session.setAttribute("validateCode", sRand);
				target = "preGetRdid";	
				request.setAttribute("Message", message);
				request.setAttribute("IsSuccess", Integer.valueOf(isSuccess));
				request.setAttribute("Identity", identity);
				request.setAttribute("Rdname", rdname);
			} else if (actionCmd.equals("preUploadAttach")) {
				int specialId = ParamUtil.getParameterInt(request, "specialId");
				ReaderBean readerBean = (ReaderBean)session
						.getAttribute("SessionReaderBean");
				String message = "";
				// Not logged in: the message is set and the request forwards to error.jsp.
				// Otherwise the special's id is stored on the session reader bean through
				// setTmpSpecialId, and an unknown special leaves the earlier value in place.
				if (readerBean == null) {
					message = "你未登录或系统超时退出！请重新登录。";
					request.setAttribute("Message", message);
					WebHandler.findForward(request, response, "error.jsp");
					return null;
				}
				try {
					IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
					readerBean.setTmpSpecialId(specialBean.getId());
				} catch(Exception exp) {
					
				}
				
				target = "preUploadAttach";
				
				request.setAttribute("SpecialId", specialId);
			} else if(actionCmd.equals("viewDeclare")) {
				int specialId = ParamUtil.getParameterInt(request, "specialId");
				// The special's own declaration wins when non-blank. Otherwise the library's
				// enterForDeclare setting is used, and any failure leaves the text empty.
				String enterForDeclare = "";
				try {
					IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
					String specialEnterForDeclare = specialBean.getEnterForDeclare();
					if(specialEnterForDeclare == null)
						specialEnterForDeclare = "";
					specialEnterForDeclare = specialEnterForDeclare.trim();
					
					enterForDeclare = ConfigUtil.getConfigValueByName(specialBean.getLibcode(), "enterForDeclare");
					if(specialEnterForDeclare.length() != 0)
						enterForDeclare = specialEnterForDeclare;
				} catch(Exception exp) {
					
				}
				target = "viewDeclare";	
				request.setAttribute("EnterForDeclare", enterForDeclare);
			} else if(actionCmd.equals("getUploadPercent")) {
				// Upload progress values are read from the session, and missing ones count as 0.
				// Bytes are divided by 1024 to one decimal and shown in K, or divided again and
				// shown in M above 1024 K. For example, 3145728 bytes gives 3072.0K, which then
				// becomes 3.0M.
				Object percentage = session.getAttribute("UPLOAD_PERCENTAGE");
				Object bytesReader = session.getAttribute("UPLOAD_BYTESREAD");
				Object bytesTotal = session.getAttribute("UPLOAD_BYTESTOTAL");
				
				if(percentage == null)
					percentage = "0";
				if(bytesReader == null)
					bytesReader= "0";
				if(bytesTotal == null)
					bytesTotal = "0";
				
				double fileReadSize = 0;
				double fileTotalSize = 0;
				String fileReadSizeStr = "0K";
				String fileTotalSizeStr = "0K";
				try {
					fileReadSize = Double.parseDouble(bytesReader.toString());
					fileReadSize = Arith.div(fileReadSize, 1024, 1);
					if(fileReadSize > 1024) {
						fileReadSize = Arith.div(fileReadSize, 1024, 1);
						fileReadSizeStr = fileReadSize + "M";
					} else {
						fileReadSizeStr = fileReadSize + "K";
					}
				} catch(Exception exp) {
					
				}
				try {
					fileTotalSize = Double.parseDouble(bytesTotal.toString());
					fileTotalSize = Arith.div(fileTotalSize, 1024, 1);
					if(fileTotalSize > 1024) {
						fileTotalSize = Arith.div(fileTotalSize, 1024, 1);
						fileTotalSizeStr = fileTotalSize + "M";
					} else {
						fileTotalSizeStr = fileTotalSize + "K";
					}
				} catch(Exception exp) {
					
				}
				
				StringBuffer xmlBuff = new StringBuffer();
				xmlBuff.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n");
				xmlBuff.append("<upload_percent>\n");
				xmlBuff.append("<percentage>" + percentage + "</percentage>\n");
				xmlBuff.append("<read_size>" + fileReadSizeStr + "</read_size>\n");
				xmlBuff.append("<total_size>" + fileTotalSizeStr + "</total_size>\n");
				xmlBuff.append("</upload_percent>\n");
				XmlUtil.showXMLPage(response, xmlBuff.toString());
				return null;
			} else if(actionCmd.equals("calendar")) {
				// Logs the visit and forwards to the calendar mapping.
				String logtime = DateUtil.getCurrentCNTimestamp().toString();
				String visitIp = request.getRemoteAddr();
				System.out.println(logtime + " IP:" + visitIp + " publish.do?actionCmd=calendar");
				if(StringUtil.isForbiddenString(sessionLibcode))
					sessionLibcode = "";
				if(StringUtil.isForbiddenChar(sessionLibcode))
					sessionLibcode = "";
				String libraryCodes = NetOfficeConfig.getLibraryCodes();
				if(libraryCodes == null)
					libraryCodes = "";
				libraryCodes = libraryCodes.trim();
				if(sessionLibcode.length() != 0) {
					sessionLibcode = " AND libcode = '" + sessionLibcode + "'";
				} else if(libraryCodes.length() != 0){
					String[] libcodeArray = StringUtil.getStringArray(libraryCodes, ";");
					if(libcodeArray.length == 1)
						sessionLibcode = " AND libcode = '" + libraryCodes + "'";
					if(libcodeArray.length > 1) {
						String libcodeStr = "";
						for(int i=0; i<libcodeArray.length; i++) {
							libcodeStr += "'" + libcodeArray[i] + "'";
							if(i < libcodeArray.length - 1)
								libcodeStr += ",";
						}
						sessionLibcode = " AND libcode IN (" + libcodeStr + ")";
					}
				}
				
				String currentMonth = DateUtil.getMonthFromTime(now);
				String limit = "state != 0 AND is_group_action = 0 AND TO_CHAR(act_start_time, 'YYYY-MM') = '" 
						+ currentMonth + "'" + sessionLibcode;
				String libraryCategoryIds = NetOfficeConfig.getLibraryCategoryIds();
				if(libraryCategoryIds == null)
					libraryCategoryIds = "";
				libraryCategoryIds = libraryCategoryIds.trim();
				target = "calendar";
			} else if(actionCmd.equals("getBooks")) {
				// Asks an external recommendation service for books related to a special, and
				// returns them as a JSON array. The token is the MD5 of dataLibraryCode, dataGlc,
				// today's yyyyMMdd date and the special id, so it changes daily and per special.
				// The logged URL leaves the token out.
				int specialId = ParamUtil.getParameterInt(request, "specialId");
				int rows = ParamUtil.getParameterInt(request, "rows", 100);
				
				IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
				String libcode = specialBean.getLibcode();

				String dataActRecommendUrl = ConfigUtil.getConfigValueByName(libcode, "dataActRecommendUrl");
				String dataGlc = ConfigUtil.getConfigValueByName(libcode, "dataGlc");
				String key = ConfigUtil.getConfigValueByName(libcode, "dataLibraryCode");
				String token = key + dataGlc + DateUtil.formatYyyyMMddDate(now) + specialId;
				token = MD5.MD5Encode(token);
				String url = dataActRecommendUrl + "?actId=" + specialId + "&glc=" 
						+ dataGlc + "&limit=" + rows + "&token=" + token;
				System.out.println("recommend url:" + dataActRecommendUrl + "?actId=" + specialId + "&glc=" 
						+ dataGlc + "&limit=" + rows);
				String returnJson = HttpClientUtil.getHttpContent(url);
				int recommendNum = 0;
				int totalBeans=0;
				Collection bookBeans = new ArrayList();
				//调用大数据分析平台
				String message = "";
				JSONArray bookJsonCells = new JSONArray();
				try {
					// The reply is expected as {ack, msg, idata:[...]}, with BOOKRECNO, ISBN,
					// TITLE, AUTHOR and PUBLISHER on each item. Items are read even when ack is
					// false. A parse failure keeps the items read so far.
					JSONObject jb = JSONObject.fromObject(returnJson);
					boolean ack = jb.getBoolean("ack");
					message = jb.getString("msg");
					if(!ack){
						System.out.println("Publish getBooks:" + message);
						message = "调用大数据分析平台推荐接口失败，原因：" + message;
					}
					JSONArray array = jb.getJSONArray("idata");
					 for(Iterator iter = array.iterator(); iter.hasNext();){
						 JSONObject jsonObject = (JSONObject)iter.next();
						 String bookrecno = String.valueOf(jsonObject.getLong("BOOKRECNO"));
						 String isbn = jsonObject.getString("ISBN");
						 String title = jsonObject.getString("TITLE");
						 String author = jsonObject.getString("AUTHOR");
						 String publisher = jsonObject.getString("PUBLISHER");
						 System.out.println("Publish getBooks title:" + title);
						 BookBean bookBean = new BookBean();
						 bookBean.setBookrecno(bookrecno);
						 bookBean.setIsbn(isbn);
						 bookBean.setTitle(title);
						 bookBean.setAuthor(author);
						 bookBean.setPublisher(publisher);
						 
						 bookBeans.add(bookBean);
						 
						 JSONObject jsoncell = new JSONObject();
						 jsoncell.put("bookrecno", bookrecno);
						 jsoncell.put("isbn", isbn);
						 jsoncell.put("title", title);
						 jsoncell.put("author", author);
						 jsoncell.put("publisher", publisher);
						 bookJsonCells.add(jsoncell);
						 
						 recommendNum ++;
					 }
				}catch (Exception e) {
					System.out.println("Publish getBooks Exception:" + e);
					message = "调用大数据分析平台推荐接口失败，原因：" + e;
				}
				
				// The auto_recommend_count statistic is raised only when at least one item came
				// back, and a failure there is ignored.
				if(recommendNum != 0) {
					try {
						SystemUtil.increaseStatFieldCount(now, "auto_recommend_count");
					} catch(Exception exp) {
						
					}
				}
				
				response.setStatus(HttpServletResponse.SC_OK);
				response.setContentType("text/plain; charset=UTF-8");
				PrintWriter out = response.getWriter();
				out.print(bookJsonCells.toString());
				out.close();
			} else if(actionCmd.equals("getRecommedSpecials")) {
				// Recommends specials for the rdid given in the request. The token is built the
				// same way as in getBooks, and the reply carries id, title, a combined act_time
				// string and a picture per item.
				int specialId = ParamUtil.getParameterInt(request, "specialId");
				String rdid = ParamUtil.getParameter(request, "rdid");
				int rows = ParamUtil.getParameterInt(request, "rows", 100);
				
				IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
				String libcode = specialBean.getLibcode();
				
				String recommendSpecialUrl = ConfigUtil.getConfigValueByName(libcode, "recommendSpecialUrl");
				String dataGlc = ConfigUtil.getConfigValueByName(libcode, "dataGlc");
				String key = ConfigUtil.getConfigValueByName(libcode, "dataLibraryCode");
				String token = key + dataGlc + DateUtil.formatYyyyMMddDate(now) + specialId;
				token = MD5.MD5Encode(token);
				String url = recommendSpecialUrl + "?glc=" + dataGlc + "&rdid=" + rdid + "&limit=" + rows + "&token=" + token;
				System.out.println("recommend url:" + recommendSpecialUrl + "?glc=" + dataGlc + "&rdid=" + rdid + "&limit=" + rows);
				String returnJson = HttpClientUtil.getHttpContent(url);
				int totalBeans=0;
				Collection bookBeans = new ArrayList();
				//调用大数据分析平台
				String message = "";
				JSONArray bookJsonCells = new JSONArray();
				int recommendNum = 0;
				try {
					JSONObject jb = JSONObject.fromObject(returnJson);
					boolean ack = jb.getBoolean("ack");
					message = jb.getString("msg");
					if(!ack){
						System.out.println("Publish getBooks:" + message);
						message = "调用大数据分析平台推荐接口失败，原因：" + message;
					}
					JSONArray array = jb.getJSONArray("idata");
					 for(Iterator iter = array.iterator(); iter.hasNext();){
						 JSONObject jsonObject = (JSONObject)iter.next();
						 
						 String id = String.valueOf(jsonObject.getLong("id"));
						 String title = jsonObject.getString("title");
						 String pic = jsonObject.getString("pic");
						 if(pic == null)
							 pic = "";
						 
						 long actStartTimeNum = 0;
						 try{
							 // Start and end times come as epoch milliseconds. A missing or
							 // non-numeric field stays 0.
							 actStartTimeNum = jsonObject.getLong("act_start_time");
						 } catch(Exception exp){
							 
						 }
						 long actEndTimeNum = 0;
						 try{
							 actEndTimeNum = jsonObject.getLong("act_end_time");
						 } catch(Exception exp){
							;
						 }
						 
						 // Each millisecond value is formatted in the JVM's default time zone and
						 // parsed back into a Timestamp. The current time remains only if that
						 // conversion throws, so a value of 0 becomes the epoch start, not now.
						 Timestamp actStartTime = DateUtil.getCurrentCNTimestamp();
						 try {
							 Date actStartTimeDate = new Date(actStartTimeNum);
							 SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							 String actStartTimeStr = format.format(actStartTimeDate);
							 actStartTime = DateUtil.changeTimestamp(actStartTimeStr);
						 } catch(Exception exp){
							 
						 }
						 Timestamp actEndTime = DateUtil.getCurrentCNTimestamp();
						 try {
							 Date actEndTimeDate = new Date(actEndTimeNum);
							 SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							 String actEndTimeStr = format.format(actEndTimeDate);
							 actEndTime = DateUtil.changeTimestamp(actEndTimeStr);
						 } catch(Exception exp){
							 
						 }
						 
						 System.out.println("Publish getBooks title:" + title);
						 JSONObject jsoncell = new JSONObject();
						 jsoncell.put("id", id);
						 jsoncell.put("title", title);
						 jsoncell.put("act_time", DateUtil.changeLinkTime(actStartTime, actEndTime));
						 jsoncell.put("pic", pic);
						 
						 bookJsonCells.add(jsoncell);
						 recommendNum++;
					 }
				}catch (Exception e) {
					System.out.println("Publish getBooks Exception:" + e);
					message = "调用大数据分析平台推荐接口失败，原因：" + e;
				}
				
				if(recommendNum != 0) {
					try {
						SystemUtil.increaseStatFieldCount(now, "auto_recommend_count");
					} catch(Exception exp) {
						
					}
				}
				
				response.setStatus(HttpServletResponse.SC_OK);
				response.setContentType("text/plain; charset=UTF-8");
				PrintWriter out = response.getWriter();
				out.print(bookJsonCells.toString());
				out.close();
				
			}
		}catch (Exception e) {
			// Any exception in a branch is printed and swallowed. Control reaches findForward with
			// the target set so far, which is index unless the branch had already assigned its
			// own.
			System.out.println("this is an exception:" + e.toString());
		}

		return mapping.findForward(target);
	}

	/**
	 * Accepts a name that starts with a letter or underscore, followed by letters, digits,
	 * underscores or dots, such as act_start_time or t.name. Spaces, commas and quotes fail, so a
	 * client can choose only one column.
	 */
	private static boolean isSortColumn(String name) {
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_.]*");
	}

	/**
	 * Null or empty passes, as do ASC and DESC in any case. An empty direction is then passed on
	 * as the order together with the chosen column.
	 */
	private static boolean isSortOrder(String order) {
		return order == null || order.length() == 0
				|| order.equalsIgnoreCase("ASC") || order.equalsIgnoreCase("DESC");
	}
}
