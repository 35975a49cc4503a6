/*
 * Serves a command-style HTTP API for a library activity system: every GET or POST goes to
 * process, which reads the cmd parameter, runs the matching block, writes JSON, XML or a redirect,
 * and returns. Read commands list, search and count activities. Most build SQL-style WHERE
 * fragments passed to MobileApiUtil and ActionSearchUtil; one queries a Lucene index directly and
 * then loads beans through DAOFactory. Reader commands may first sync the reader from an external
 * library system or SSO server, then check the main reader table and fall back to the temporary
 * reader table. A successful login stores the reader bean in the HTTP session as
 * SessionReaderBean. Most read commands bump the api_view_count statistic keyed on the request
 * time, and failures of that counter are ignored.
 */
package com.telrivo.servlet;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.common.NetOfficeInfo;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.IntegralActCategoryBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.MessageBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.db.SpecialSortBean;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.ActionSearchUtil;
import com.telrivo.util.ActionUtil;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.EnterForUtil;
import com.telrivo.util.MD5;
import com.telrivo.util.MDUtil;
import com.telrivo.util.MobileApiUtil;
import com.telrivo.util.NetworkUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.ReaderUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;
import com.telrivo.util.ZThttpClient;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.nio.file.FileSystems;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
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
import org.wltea.analyzer.lucene.IKAnalyzer;

/**
 * One servlet serves many API operations, chosen by the cmd request parameter rather than by
 * separate URL paths; all request data lives in locals of process.
 */
public class MobileApi extends HttpServlet
{

	private static Logger log = Logger.getLogger(MobileApi.class);
	public Collection cacheClientRequestArray = null;

	/**
	 * Startup only logs the product version and build date; no resources are opened here, so there
	 * is nothing to release in destroy.
	 */
	public void init() throws ServletException
	{
		log.info("<<---- NetSeekerUserServlet has been inited.  Detailed info: " + NetOfficeInfo.getProductVersion() + " (Build: " + NetOfficeInfo.getProductReleaseDate() + ") ---->>");
	}	
	
	/**
	 * GET and POST share one handler, so every command accepts its parameters either in the query
	 * string or in a form body.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
       this.process(request, response);
    }
    
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        this.process(request, response);
    }
    
    public void destroy()
    {
    }
    
    /**
     * Dispatches on cmd through a chain of independent if-blocks, each writing its own response
     * and returning. getCurScore has no return, so control passes through the remaining
     * comparisons, none of which match. Anything thrown inside the try, including
     * NumberFormatException from parsing and IllegalArgumentException from URL decoding, reaches
     * the catch at the end and is rethrown as ServletException.
     */
    public void process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        String method = request.getMethod();  
        if(method == null) method = "";
        // A request whose method is not one of these six ends here with nothing read and no body
        // written.
        if(!(method.equalsIgnoreCase("post") || method.equalsIgnoreCase("get") || 
                method.equalsIgnoreCase("head") || method.equalsIgnoreCase("trace") || 
                method.equalsIgnoreCase("connect") || method.equalsIgnoreCase("options")))
        	return;
        
        // Must run before the first parameter is read, because the container fixes the body
        // encoding when it first parses parameters; moved lower, form bodies would be decoded with
        // the default charset.
        request.setCharacterEncoding("UTF-8");
        // Every branch compares this value with equals, so command names are case-sensitive.
        String actionCmd = ParamUtil.getParameter(request, "cmd");

        String contentType = "";
		String returnMessage = "";	

		// Taken once per request and shared by every branch: the statistics counters are keyed on
		// it, and the search and estimate filters format it into their time comparisons.
		Timestamp now = DateUtil.getCurrentCNTimestamp();

    	try
    	{
    		String clientIp = NetworkUtil.getClientIP(request);
    		String aipPermitIp = NetOfficeConfig.getApiPermitIp();
    		
    		// The permitted list is one config string split on semicolons, for example A;B gives
    		// the entries A and B. A caller matches only by exact string equality with the address
    		// NetworkUtil reports.
    		String[] hostIpArray = StringUtil.getStringArray(aipPermitIp, ";");
    		boolean isFind = false;
    		String hostIpStr;
    		
    		// Sets isFind only on an exact match. viewTmpReader repeats the same scan into its own
    		// flag, and listSearchActions resets isFind and reuses it for a different purpose.
    		for(int i = 0;i < hostIpArray.length;i ++)
    		{
    			hostIpStr = hostIpArray[i];
    			if(hostIpStr.equals(clientIp))
    			{
    				isFind = true;
    				break;
    			}
    		}
    		
			// Created eagerly for every request, so even read-only commands start a container
			// session; the login commands later store the authenticated reader bean in it.
			HttpSession session = request.getSession(true);

			// Returns the reader's name and current score after a password check: JSON when
			// contentType is exactly json, XML for any other value, including an empty one.
			if (actionCmd.equals("getCurScore"))
				{
				contentType = ParamUtil.getParameter(request, "contentType");
				String rdid = ParamUtil.getParameter(request, "rdid");
				String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
				ReaderBean readerBean = null;
				
				String rdname = "";
				int rdscore = 0;
				String message = "";
				boolean isValidate = false;
				
				// When isOtherSystem is 1, the reader is first pulled from the external system
				// named by otherSystemLibrary, so the local lookup below sees fresh data. Any
				// other value goes straight to the local tables, and an unrecognised library name
				// syncs nothing.
				int isOtherSystem = NetOfficeConfig.getIsOtherSystem();
				String otherSystemLibrary = NetOfficeConfig.getOtherSystemLibrary();
				System.out.println("AAAAAAAAAAAAAAA isOtherSystem:"+isOtherSystem);
				System.out.println("AAAAAAAAAAAAAAA otherSystemLibrary:"+otherSystemLibrary);
				String syncReaderMessage = "";
				
				try
				{
					if(isOtherSystem == 1)
					{
						// The gwlib, opac and interlibScore syncs use this password parameter,
						// while nslib uses rdpasswd.
						String password = ParamUtil.getParameter(request, "password");
						password.length();
						
						if(otherSystemLibrary.equals("nslib") == true)
						{
							// For nslib the sync result is stored as the reply message, so it is
							// returned even when the password check succeeds; a failed check
							// overwrites it with the wrong-password text.
							message = ReaderUtil.syncNslibReaderMD5(rdid,rdpasswd);
							System.out.println("BBBBBBBBBBBB message:"+message);
						}								
						else if(otherSystemLibrary.equals("gwlib") == true)
						{
							syncReaderMessage = ReaderUtil.syncGwLibReader(rdid,password);
							System.out.println("syncReaderMessage:"+syncReaderMessage);
						}
						else if(otherSystemLibrary.equals("opac") == true)
						{
							String interlibOpacUrl = NetOfficeConfig.getInterlibOpacUrl();
							String interlibOpacUrl2 = NetOfficeConfig.getInterlibOpacUrl2();
							
							syncReaderMessage = ReaderUtil.syncInterlibReader(interlibOpacUrl,rdid, password);
							System.out.println("interlib syncReaderMessage:"+syncReaderMessage);
							
							// The second OPAC address is optional. When it is configured the
							// reader is synced against both addresses, and syncReaderMessage keeps
							// only the second result, which is used only for console output.
							if(interlibOpacUrl2.length() != 0)
							{
								syncReaderMessage = ReaderUtil.syncInterlibReader(interlibOpacUrl2,rdid, password);
								System.out.println("interlib syncReaderMessage2:"+syncReaderMessage);									
							}
						}
						else if(otherSystemLibrary.equals("interlibScore") == true)
						{
							String libraryCodes = NetOfficeConfig.getLibraryCodes();
							String libraryCodes2 = NetOfficeConfig.getLibraryCodes2();
							String otherSystemSyncUrl = NetOfficeConfig.getOtherSystemSyncUrl();
							String otherSystemSyncUrl2 = NetOfficeConfig.getOtherSystemSyncUrl2();
							
			    			syncReaderMessage = ReaderUtil.syncInterlibServerReader(rdid, password,
			    					libraryCodes,otherSystemSyncUrl);
			    			
				    		// The second interlib sync runs only when both the second library
				    		// codes and the second sync URL are configured; if either is empty it
				    		// is skipped.
				    		if(libraryCodes2.length() != 0 && otherSystemSyncUrl2.length() != 0)
				    		{
				    			syncReaderMessage = ReaderUtil.syncInterlibServerReader(rdid, password,
				    					libraryCodes2,otherSystemSyncUrl2);				    						    			
				    		}												
						}
					}			
					
					// getBean signals an unknown reader with ObjectNotFoundException. That routes
					// to the temporary-reader lookup in the catch below instead of failing the
					// request.
					readerBean = DAOFactory.getReaderDAO().getBean(rdid);
					rdname = readerBean.getRdname();
					rdscore = readerBean.getRdscore();
					String password = readerBean.getRdpasswd();
					
					// Accepts either the MD5 digest of the stored password or the stored value
					// itself, so the client may send it in either form. On a mismatch, name and
					// score are reset so the reply carries only the rdid and the error message.
					if(rdpasswd.equals(MD5.MD5Encode(password)) || rdpasswd.equals(password))
					{
						isValidate = true;
					}
					else
					{
						message = "密码错误！";
						rdscore = 0;
						rdname = "";
					}
				}
				catch(ObjectNotFoundException ex)
				{
					// Second chance for readers registered only in the temporary table, using the
					// same two-form password rule. Any failure here, not only not-found, gives the
					// not-found message with validate false and score 0.
					try
					{
						readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
						rdname = readerBean.getRdname();
						rdscore = readerBean.getRdscore();
						String password = readerBean.getRdpasswd();
					
						if(rdpasswd.equals(MD5.MD5Encode(password)) || rdpasswd.equals(password))
						{
							isValidate = true;
						}
						else
						{
							message = "密码错误！";
							rdscore = 0;
							rdname = "";
						}
					}						
					catch( Exception e )
					{
						message = "查找不到证号: " + rdid + "的持证读者或注册读者！";
					}
				}
				
				if(contentType.equals("json"))
				{
					JSONObject json = new JSONObject();
					json.put("validate", isValidate);
					json.put("rdid", rdid);
					json.put("rdname", rdname);
					json.put("rdscore", rdscore);
					json.put("message", message);
					
					response.setStatus(HttpServletResponse.SC_OK);
					response.setContentType("text/plain; charset=UTF-8");
			        PrintWriter out = response.getWriter();
			        out.print(json.toString());
			        out.close();
				}
				else
				{
					// Builds the XML by string concatenation with a reader root element; the same
					// five values as the JSON form appear as child elements.
					StringBuffer messageBuffer = new StringBuffer();
					messageBuffer.append("<?xml version=\"1.0\" ?>\n");
					messageBuffer.append("<reader>\n");
					messageBuffer.append("<validate>"+isValidate+"</validate>\n");
					messageBuffer.append("<rdid>"+rdid+"</rdid>\n");
					messageBuffer.append("<rdname>"+rdname+"</rdname>\n");
					messageBuffer.append("<rdscore>"+rdscore+"</rdscore>\n");
					messageBuffer.append("<message>"+message+"</message>\n");
					messageBuffer.append("</reader>\n");

			        response.setStatus(HttpServletResponse.SC_OK);
			        response.setContentType("text/xml; charset=UTF-8");
			        PrintWriter out = response.getWriter();
			        out.print(messageBuffer.toString());
			        out.close();
				}					
			}

			// Lists recent activities through MobileApiUtil.getListNewAction, passing the score
			// and rdscore filters and a base link for detail pages; the reply is the JSON text
			// that call returns.
			if(actionCmd.equals("listNewActions") == true)
			{
				String libcode = ParamUtil.getParameter(request, "libcode");
				int categoryId = ParamUtil.getParameterInt(request, "categoryId",0);
				int score = ParamUtil.getParameterInt(request, "score",0);
				int rdscore = ParamUtil.getParameterInt(request, "rdscore",0);
	            int offset = ParamUtil.getParameterInt(request, "offset",0);
	            int rows = ParamUtil.getParameterInt(request, "rows",10);
	            
	            // Page size is capped at 50 whatever the client asks; offset has no upper bound.
	            if(rows > 50)
	            	rows = 50;
	            
	            // A libcode that StringUtil flags, either as a forbidden string or as containing a
	            // forbidden character, is cleared to empty rather than rejected. The same
	            // clear-instead-of-reject pattern is used for text parameters throughout the file.
	            if(StringUtil.isForbiddenString(libcode)) libcode = "";
	            if(StringUtil.isForbiddenChar(libcode)) libcode = "";
	            
	            String scheme = request.getScheme(); 

	            int serverPort = request.getServerPort(); 

	            String domainName = scheme+"://"+request.getServerName()+((serverPort == 80) ? ""
	            		: ":" + request.getServerPort()) + "/action";
	            
	            String specialJson = MobileApiUtil.getListNewAction(libcode, categoryId, domainName,score,
	            		rdscore,offset,rows);
	            
        		try
	    		{
	    			// The statistics increment has its own empty catch, so a counting failure
	    			// never changes the API response. Every later counter call uses the same
	    			// pattern.
	    			SystemUtil.increaseStatFieldCount(now, "api_view_count");
	    		}
	    		catch(Exception e) {}

	            
	            response.setStatus(HttpServletResponse.SC_OK);
	            response.setContentType("text/plain; charset=UTF-8");
		        PrintWriter out = response.getWriter();
		        out.print(specialJson);
		        out.close();
		        
		        return;
			}

			// Lists activities that are not in state 0 and have publish_type 0 or 2, optionally
			// narrowed by library and category. Paging uses offset and rows, and rows has no upper
			// cap here.
			if(actionCmd.equals("listAllActions") == true)
			{
				String libcode = ParamUtil.getParameter(request, "libcode");
				int categoryId = ParamUtil.getParameterInt(request, "categoryId",0);
	            int offset = ParamUtil.getParameterInt(request, "offset",0);
	            int rows = ParamUtil.getParameterInt(request, "rows",12);
	            
	            if(StringUtil.isForbiddenString(libcode)) libcode = "";
	            if(StringUtil.isForbiddenChar(libcode)) libcode = "";
	            
	    		String searchLimit = "state != 0 AND publish_type IN (0, 2)";
	    		
	            if(libcode.length() != 0)
	    		{
	    			// libcode is quoted into the fragment only after the forbidden checks above;
	    			// the whole searchLimit string is passed to MobileApiUtil as a WHERE
	    			// condition.
	    			searchLimit += " AND libcode = '" + libcode + "'";
	    		}
	            
	    		String serverName = request.getServerName();
	    		// Always uses http whatever the request scheme was, and again drops the port only
	    		// when it is 80.
	    		String url = "http://" + serverName + ((request.getServerPort() == 80) ? ""
	    				: ":" + request.getServerPort());
	            
	            // A top-level category (parent id 0) expands to itself plus its direct children:
	            // children 5 and 6 of category 2 give category_id IN (5,6,2). A child category, a
	            // parent without children, or any lookup failure falls back to category_id = 2.
	            if(categoryId != 0)
	            {
	            	String childCategoryIds = "";
	            	
	            	try
	            	{
		            	IntegralActCategoryBean categoryBean = DAOFactory.getIntegralActCategoryDAO().getById(categoryId);
		            	if(categoryBean.getPId() == 0)
		            	{
		            		Iterator categoryIter;
		            		IntegralActCategoryBean childBean;
		            		
		    				Collection childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getChildByPId(categoryId);
		    				int count = 0;
		    				for(categoryIter = childCategoryBeans.iterator();categoryIter.hasNext();)
		    				{
		    					childBean = (IntegralActCategoryBean)categoryIter.next();
		    					
		    					childCategoryIds += childBean.getId();
		    					// Puts a comma after every child except the last by comparing a
		    					// running count with the collection size, so the list never ends
		    					// with a separator.
		    					if(count < childCategoryBeans.size() - 1) childCategoryIds += ",";
		    					count ++;
		    				}	
		            	}
	            	}
	            	catch(Exception e) {}
	            	
	            	if(childCategoryIds.length() != 0)
	            	{
	            		searchLimit += " AND category_id IN (" + childCategoryIds + "," + 
	            				categoryId + ")";
	            	}
	            	else
	            	{
	                	searchLimit += " AND category_id = " + categoryId;
	            	}
	            }
	            else
	            {
	            	// With no category chosen, results are limited to the ids CommonUtil returns;
	            	// when that string is empty, no category condition is added.
	            	String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
	            	if(childCategoryIdsStr.length() != 0)
	            	{
	                	searchLimit += " AND category_id IN (" + childCategoryIdsStr + ")";
	            	}
	            }
	            
	    		returnMessage = MobileApiUtil.getSearchAllSpecialInfo(offset, rows, 0, searchLimit,
	    				url);
	    		
		    	try
	    		{
	    			SystemUtil.increaseStatFieldCount(now, "api_view_count");
	    		}
	    		catch(Exception e) {}

				response.setStatus(HttpServletResponse.SC_OK);
		        response.setContentType("text/plain; charset=UTF-8");
			    PrintWriter out = response.getWriter();
			    out.print(returnMessage);
			    out.close();
			    
				return;
			}					
			
			// Full-text search over the Lucene index directory named in config, not the database.
			// Hits are re-checked, sorted by action date and paged here, and then each surviving
			// activity bean is loaded through the DAO.
			if(actionCmd.equals("luceneSearch") == true)
			{
				contentType = ParamUtil.getParameter(request, "contentType");
				String searchKey = ParamUtil.getParameter(request, "searchKey");
	    		int offset = ParamUtil.getParameterInt(request, "offset", 0);
	    		int rows = ParamUtil.getParameterInt(request, "rows", 20);
	    		
	    		if(rows > 50)
	    			rows = 50;

	    		// The forbidden checks run on the raw parameter; URL decoding happens only
	    		// afterwards, and only when a non-empty key is left.
	    		if(StringUtil.isForbiddenString(searchKey)) searchKey = "";
	    		if(StringUtil.isForbiddenChar(searchKey)) searchKey = "";
	    		
	    		if(searchKey.length() != 0)
	    		{
		            searchKey = URLDecoder.decode(searchKey, "UTF-8");	    			
	    		}
	    		
	    		// Overrides whatever contentType the client sent, so this command always answers
	    		// as JSON, and the text/xml choice below is never taken for it.
	    		contentType = "json";
	            String libraryCodes = NetOfficeConfig.getLibraryCodes();
	            
	            if(libraryCodes == null) libraryCodes = "";
	            libraryCodes = libraryCodes.trim();
	    		
				// specialBeans holds only the page being returned, while totalBeans counts every
				// hit that passed the substring check, so clients can page through the whole
				// result.
				Collection specialBeans = new ArrayList();
	    		int totalBeans = 0;	
				
				String searchIndexDir = NetOfficeConfig.getSearchIndexDir();
				
				DirectoryReader indexReader = null;

				try
				{
					// The index is opened on every request and closed in the finally block, so
					// newly written index data is visible without a restart, at the cost of one
					// open per search.
					Directory directory = FSDirectory.open(FileSystems.getDefault().getPath(searchIndexDir));
					
					indexReader = DirectoryReader.open(directory);
					IndexSearcher indexSearcher = new IndexSearcher(indexReader);
					
					// IKAnalyzer with true uses its smart segmentation mode for Chinese text; the
					// same analyzer tokenises the query for all three fields.
					Analyzer analyzer = new IKAnalyzer(true);
					
					String[] fields = {"name", "specialDesc", "actionSite"};
					// SHOULD on every field means a document matches when the query matches any
					// one of name, specialDesc or actionSite.
					BooleanClause.Occur[] clauses = {BooleanClause.Occur.SHOULD, BooleanClause.Occur.SHOULD, 
							BooleanClause.Occur.SHOULD};
					System.out.println("searchKey:"+searchKey);
					
					Query multiFieldQuery = MultiFieldQueryParser.parse(searchKey, fields, clauses, analyzer);

					ScoreDoc before = null;
					TopDocs topDocs = null;
					ScoreDoc[] scoreDocs = null;

    				// Takes at most 10000 top-scoring hits in a single pass; hits beyond that
    				// cannot appear on any page.
    				topDocs = indexSearcher.search(multiFieldQuery, 10000);
    				scoreDocs = topDocs.scoreDocs;

	    			ScoreDoc scoreDoc;
	    			Document document;
	    			SpecialSortBean bean;
	    			String idStr;
	    			String name;
	    			String specialDesc;
	    			String actionSite;
	    			String actionDate;
	    			int specialId;

    				int count = 0;
    				Vector specialIdV = new Vector();
    				if(scoreDocs != null)
    				{
    					// Upper-cases the key once so the containment test below ignores the case
    					// of Latin letters; each document's fields get the same treatment before
    					// comparing.
    					searchKey = searchKey.toUpperCase();
		    			for(int i = 0;i < scoreDocs.length; i++)
		    		    {
		    				scoreDoc = scoreDocs[i];
		    		    	
		    		    	document = indexSearcher.doc(scoreDoc.doc);
		    		    	
		    		    	idStr = document.get("id");
		    		    	name = document.get("name");
		    		    	specialDesc = document.get("specialDesc");
		    		    	actionSite = document.get("actionSite");
		    		    	actionDate = document.get("actionDate");
		    		    	
		    		    	// The stored id must be an integer string. A missing or malformed id
		    		    	// throws here, which aborts the whole search into the catch below
		    		    	// before any bean is loaded, leaving an empty page with total 0.
		    		    	specialId = Integer.parseInt(idStr);
		    		    	if(name == null) name = "";
		    		    	if(specialDesc == null) specialDesc = "";
		    		    	if(actionSite == null) actionSite = "";
		    		    	if(actionDate == null) actionDate = "";
		    		    	
		    		    	name = name.toUpperCase();
		    		    	specialDesc = specialDesc.toUpperCase();
		    		    	actionSite = actionSite.toUpperCase();
		    		    	
		    		    	// Keeps only hits whose name, description or site contains the whole
		    		    	// key literally. The analyzer can match a document on one segmented
		    		    	// token, so for a key AB CD a document containing only AB may score;
		    		    	// this test drops it.
		    		    	if(name.indexOf(searchKey) == -1 && specialDesc.indexOf(searchKey) == -1 &&
		    		    			actionSite.indexOf(searchKey) == -1)
		    		    	{
		    		    		continue;
		    		    	}
		  
		    				bean = new SpecialSortBean();
		    				bean.setSpecialId(specialId);
		    				bean.setActionDate(actionDate);
		    				
		    				specialIdV.add(bean);
		    		    }
    				}
    				
        			if(specialIdV.size() != 0)
        			{
        				// newest action date first
    					Collections.sort(specialIdV,new Comparator()
    					{			
    						// Compares action dates as strings in descending order. This is
    						// chronological only when every stored date uses the same zero-padded
    						// layout; a missing date counts as empty and sorts last.
    						public int compare(Object o1, Object o2)
    						{							
    							SpecialSortBean bean1 = (SpecialSortBean)o1;
    							SpecialSortBean bean2 = (SpecialSortBean)o2;
    							
    							String str1 = bean1.getActionDate();
    							String str2 = bean2.getActionDate();
    							
    							if(str1 == null) str1 = "";
    							if(str2 == null) str2 = "";
    							
    							return str2.compareTo(str1);
    						}
    					});	        				
        			}
        			
        			// The total is taken after filtering and sorting but before paging, so it
        			// counts filtered hits, not the raw Lucene hit count.
        			totalBeans = specialIdV.size();
        			System.out.println("specialIdV size:"+specialIdV.size());
    				count = 0;
	        		SpecialSortBean sortBean;
	        		
	        		// Pages by position: entries before offset are skipped, then beans are loaded
	        		// until rows have been collected. A bean that fails to load is skipped without
	        		// counting, so the next entry takes its place. With 30 filtered hits, offset
	        		// 20 and rows 20, entries 20 to 29 are loaded and the page holds 10.
	        		for(int i = 0; i < specialIdV.size(); i++)
	        		{
	        			if(i < offset)
	        				continue;
	        			
	        			sortBean = (SpecialSortBean)specialIdV.get(i);

	        			try
	    				{
	        				IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(sortBean.getSpecialId());

	        				specialBeans.add(specialBean);

	        				count ++;
	        				if(count >= rows)
	            				break;
	        			}
	        			catch(Exception ex) {}
	        		}
				}
				catch(Exception e)
				{
					// Any failure while opening, parsing or searching is printed and swallowed.
					// The reply is still built from whatever beans were collected, which may be
					// none.
					System.out.println("LUCENE:"+e);
					e.printStackTrace();
				}			
				finally
				{
					try
					{
						if( indexReader != null ) indexReader.close();
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}
				}
    			
    			Iterator iter;
    			IntegralActSpecialBean bean;
    			String compressPic = "";
    			
    			// For each activity with a non-blank compressed picture, that picture replaces the
    			// playbill picture on the in-memory bean, so the reply points at the compressed
    			// image; nothing is saved back here.
    			for(iter = specialBeans.iterator();iter.hasNext();)
    			{
    				bean = (IntegralActSpecialBean)iter.next();
    				compressPic = bean.getCompressPic();
    				if(compressPic == null)
    					compressPic = "";
    				
    				compressPic = compressPic.trim();
    				if(compressPic.length() != 0)
    					bean.setPlaybillPic(compressPic);
    			}
	            
	    		int serverPort = request.getServerPort(); 
	    		String url = request.getScheme() + "://" + request.getServerName();
	    		if(serverPort != 80)
	    			url += ":" + serverPort;
	            
	            // Passes the page bounds together with the filtered total, so the client's paging
	            // math uses the post-filter count.
	            returnMessage = ActionSearchUtil.changeSearchSpecialInfo(offset, rows, totalBeans,
	            		specialBeans, url, contentType);
	            
	    		try
	    		{
	    			SystemUtil.increaseStatFieldCount(now, "api_view_count");
	    		}
	    		catch(Exception e) {}
	    		
		        response.setStatus(HttpServletResponse.SC_OK);
		        if(contentType.equals("json"))
		        	response.setContentType("text/plain; charset=UTF-8");
		        else
		        	response.setContentType("text/xml; charset=UTF-8");
		        PrintWriter out = response.getWriter();
		        out.print(returnMessage);
		        out.close();
		        
				return;		            
			}					
			
			// Returns today's sign-in activities for a library through
			// MobileApiUtil.getTodaySignSpecialInfo; libcode is the only parameter read.
			if(actionCmd.equals("listSignActions") == true)
			{
				String libcode = ParamUtil.getParameter(request, "libcode");
	            
	            if(StringUtil.isForbiddenString(libcode)) libcode = "";
	            if(StringUtil.isForbiddenChar(libcode)) libcode = "";
	            
	    		returnMessage = MobileApiUtil.getTodaySignSpecialInfo(libcode);
	    		
		    	try
	    		{
	    			SystemUtil.increaseStatFieldCount(now, "api_view_count");
	    		}
	    		catch(Exception e) {}

				response.setStatus(HttpServletResponse.SC_OK);
		        response.setContentType("text/plain; charset=UTF-8");
			    PrintWriter out = response.getWriter();
			    out.print(returnMessage);
			    out.close();
			    
				return;
			}					
			
			// Advanced search: many optional filters are combined into one WHERE fragment for
			// MobileApiUtil.getSearchSpecialInfo. Numeric filters have defaults that mean no
			// filter; text filters are URL-decoded, checked, and quoted into the fragment.
			if(actionCmd.equals("listSearchActions") == true)
			{
				String libcode = ParamUtil.getParameter(request, "libcode");
	            String name = ParamUtil.getParameter(request, "name");
	            String createStartDate = ParamUtil.getParameter(request, "createStartDate");
	            String createEndDate = ParamUtil.getParameter(request, "createEndDate");
	            String actStartDate = ParamUtil.getParameter(request, "actStartDate");
	            String actEndDate = ParamUtil.getParameter(request, "actEndDate");
	            String ids = ParamUtil.getParameter(request, "ids");
	            int categoryId = ParamUtil.getParameterInt(request, "categoryId",0);
	            int state = ParamUtil.getParameterInt(request, "state",0);
	            int actType = ParamUtil.getParameterInt(request, "actType",0);
	            int isVolunteer = ParamUtil.getParameterInt(request, "isVolunteer",0);
	            int enterForLimitNumStart = ParamUtil.getParameterInt(request, "enterForLimitNumStart",0);
	            int enterForLimitNumEnd = ParamUtil.getParameterInt(request, "enterForLimitNumEnd",0);
	            int startAge = ParamUtil.getParameterInt(request, "startAge",0);
	            int endAge = ParamUtil.getParameterInt(request, "endAge",0);
	            // Defaults double as no-filter markers tested below: scoreType 2, isNotSign 2,
	            // isSendEticket 9, publishType 9, cancelHours 200 and leaveDays 200 leave their
	            // columns unconstrained, while most other flags use 0. None of these sentinel
	            // values can be sent as a real filter value.
	            int scoreType = ParamUtil.getParameterInt(request, "scoreType",2);
	            int actScoresStart = ParamUtil.getParameterInt(request, "actScoresStart",0);
	            int actScoresEnd = ParamUtil.getParameterInt(request, "actScoresEnd",0);
	            String actionSite = ParamUtil.getParameter(request, "actionSite");
	            int isSendEticket = ParamUtil.getParameterInt(request, "isSendEticket",9);
	            int isSmsNotify = ParamUtil.getParameterInt(request, "isSmsNotify",0);
	            int isEmailNotify = ParamUtil.getParameterInt(request, "isEmailNotify",0); //邮件
	            int isWeixinNotify = ParamUtil.getParameterInt(request, "isWeixinNotify",0); //微信
	            int personTimeLimitNumStart = ParamUtil.getParameterInt(request, "personTimeLimitNumStart",0);
	            int personTimeLimitNumEnd = ParamUtil.getParameterInt(request, "personTimeLimitNumEnd",0);
	            int isEnterForAll = ParamUtil.getParameterInt(request, "isEnterForAll",0);
	            int isNoEnterForSign = ParamUtil.getParameterInt(request, "isNoEnterForSign",0);
	            String enterForStartDate = ParamUtil.getParameter(request, "enterForStartDate");
	            String enterForEndDate = ParamUtil.getParameter(request, "enterForEndDate");
	            String signStartDate = ParamUtil.getParameter(request, "signStartDate");
	            String signEndDate = ParamUtil.getParameter(request, "signEndDate");
	            String honouredGuest = ParamUtil.getParameter(request, "honouredGuest");
	            int publishType = ParamUtil.getParameterInt(request, "publishType",9);
	            int cancelHours = ParamUtil.getParameterInt(request, "cancelHours",200);
	            int leaveDays = ParamUtil.getParameterInt(request, "leaveDays",200);
	            int isNeedAuditing = ParamUtil.getParameterInt(request, "isNeedAuditing",0); //是否需要审核
	            int isNotSign = ParamUtil.getParameterInt(request, "isNotSign",2);
	            int isNotBadAttendance = ParamUtil.getParameterInt(request, "isNotBadAttendance",0); //是否不记录不良记录
	            int isVolunteerUser = ParamUtil.getParameterInt(request, "isVolunteerUser",0); //是否计入志愿者
	            int isLimitReader = ParamUtil.getParameterInt(request, "isLimitReader",0);
	            int isNeedCredit = ParamUtil.getParameterInt(request, "isNeedCredit",0);
	            int isLimitEnter = ParamUtil.getParameterInt(request, "isLimitEnter",0);//是否限制报名人数
	            int isLimitRdsex = ParamUtil.getParameterInt(request, "isLimitRdsex",0);
	            int curMinScore = ParamUtil.getParameterInt(request, "curMinScore",0);
	            String specialDesc = ParamUtil.getParameter(request, "specialDesc");
	            String playbillPicTag = ParamUtil.getParameter(request, "playbillPicTag");
	            
	            int offset = ParamUtil.getParameterInt(request, "offset",0);
	            int rows = ParamUtil.getParameterInt(request, "rows",12);

	            // Decoding comes before the forbidden checks, so percent-encoded forbidden
	            // characters are caught in decoded form. A malformed percent sequence makes
	            // URLDecoder throw, which ends in the ServletException catch.
	            name = URLDecoder.decode(name, "UTF-8");
	            actionSite = URLDecoder.decode(actionSite, "UTF-8");
	            honouredGuest = URLDecoder.decode(honouredGuest, "UTF-8");
	            specialDesc = URLDecoder.decode(specialDesc, "UTF-8");
	            playbillPicTag = URLDecoder.decode(playbillPicTag, "UTF-8");
	            
	            // Page size is capped at 20 here, lower than in the other list commands.
	            if(rows > 20)
	            	rows = 20;
	            
	            System.out.println("AAAAAAAA123");
	            // isFind now means that at least one text parameter was flagged and cleared; its
	            // earlier IP-match value is discarded.
	            isFind = false;
	            
	    		if(StringUtil.isForbiddenString(libcode))
	    		{
	    			libcode = "";
	    			isFind = true;
	    		}
	    		if(StringUtil.isForbiddenChar(libcode))
	    		{
	    			libcode = "";
	    			isFind = true;
	    		}	
	    		
	    		if(StringUtil.isForbiddenString(name))
	    		{
	    			name = "";
	    			isFind = true;
	    		}	
	    		if(StringUtil.isForbiddenChar(name))
	    		{
	    			name = "";
	    			isFind = true;
	    		}	
	    		
	    		if(StringUtil.isForbiddenString(createStartDate))
	    		{
	    			createStartDate = "";
	    			isFind = true;
	    		}	
	    		if(StringUtil.isForbiddenChar(createStartDate))
	    		{
	    			createStartDate = "";
	    			isFind = true;
	    		}	
	    		
	    		if(StringUtil.isForbiddenString(createEndDate))
	    		{
	    			createEndDate = "";
	    			isFind = true;
	    		}	
	    		if(StringUtil.isForbiddenChar(createEndDate))
	    		{
	    			createEndDate = "";
	    			isFind = true;
	    		}		
	    		
	    		if(StringUtil.isForbiddenString(actStartDate))
	    		{
	    			actStartDate = "";
	    			isFind = true;
	    		}	
	    		if(StringUtil.isForbiddenChar(actStartDate))
	    		{
	    			actStartDate = "";
	    			isFind = true;
	    		}	
	    		
	    		if(StringUtil.isForbiddenString(actEndDate))
	    		{
	    			actEndDate = "";
	    			isFind = true;
	    		}	
	    		if(StringUtil.isForbiddenChar(actEndDate))
	    		{
	    			actEndDate = "";
	    			isFind = true;
	    		}	
	    		
	    		if(StringUtil.isForbiddenString(actionSite))
	    		{
	    			actionSite = "";
	    			isFind = true;
	    		}	
	    		if(StringUtil.isForbiddenChar(actionSite))
	    		{
	    			actionSite = "";
	    			isFind = true;
	    		}		
	    		
	    		// For these date and guest fields the two checks run in the opposite order; both
	    		// only clear the value and set the flag, so the order does not change the outcome.
	    		if(StringUtil.isForbiddenChar(enterForStartDate))
	    		{
	    			enterForStartDate = "";
	    			isFind = true;
	    		}	
	    		if(StringUtil.isForbiddenString(enterForStartDate))
	    		{
	    			enterForStartDate = "";
	    			isFind = true;
	    		}			
	    		
	    		if(StringUtil.isForbiddenChar(enterForEndDate))
	    		{
	    			enterForEndDate = "";
	    			isFind = true;
	    		}	
	    		if(StringUtil.isForbiddenString(enterForEndDate))
	    		{
	    			enterForEndDate = "";
	    			isFind = true;
	    		}	
	    		
	    		if(StringUtil.isForbiddenChar(signStartDate))
	    		{
	    			signStartDate = "";
	    			isFind = true;
	    		}	
	    		if(StringUtil.isForbiddenString(signStartDate))
	    		{
	    			signStartDate = "";
	    			isFind = true;
	    		}	
	    		
	    		if(StringUtil.isForbiddenChar(signEndDate))
	    		{
	    			signEndDate = "";
	    			isFind = true;
	    		}	
	    		if(StringUtil.isForbiddenString(signEndDate))
	    		{
	    			signEndDate = "";
	    			isFind = true;
	    		}		
	    		
	    		if(StringUtil.isForbiddenChar(honouredGuest))
	    		{
	    			honouredGuest = "";
	    			isFind = true;
	    		}	
	    		if(StringUtil.isForbiddenString(honouredGuest))
	    		{
	    			honouredGuest = "";
	    			isFind = true;
	    		}		
	    		
	    		if(StringUtil.isForbiddenString(ids))
	    		{
	    			ids = "";
	    			isFind = true;
	    		}	
	    		if(StringUtil.isForbiddenChar(ids))
	    		{
	    			ids = "";
	    			isFind = true;
	    		}	
	    		
	    		if(StringUtil.isForbiddenString(specialDesc))
	    		{
	    			System.out.println("EEEE1");
	    			specialDesc = "";
	    			isFind = true;
	    		}	
	    		if(StringUtil.isForbiddenChar(specialDesc))
	    		{
	    			System.out.println("EEEE2");
	    			specialDesc = "";
	    			isFind = true;
	    		}	
	    		
	    		if(StringUtil.isForbiddenString(playbillPicTag))
	    		{
	    			System.out.println("EEEE3");
	    			playbillPicTag = "";
	    			isFind = true;
	    		}	
	    		if(StringUtil.isForbiddenChar(playbillPicTag))
	    		{
	    			System.out.println("EEEE4");
	    			playbillPicTag = "";
	    			isFind = true;
	    		}		    		
	    		
	    		System.out.println("BBBBBBBB66666666666");
	    		// any forbidden input yields an empty result
	    		if(isFind == true)
	    		{
	    			System.out.println("CCCCCCCCCC77777777777");
	    			// The fixed id = -1 condition, with an empty url and json form, goes through
	    			// the same builder as a real search, so the reply keeps the usual page shape.
	    			returnMessage = MobileApiUtil.getSearchSpecialInfo(offset, rows, 0, "id = -1", "",
	    					"json");
	                
	                try
	        		{
	        			SystemUtil.increaseStatFieldCount(now, "api_view_count");
	        		}
	        		catch(Exception e) {}
	                
	    			response.setStatus(HttpServletResponse.SC_OK);
	    	        response.setContentType("text/plain; charset=UTF-8");
	    		    PrintWriter out = response.getWriter();
	    		    out.print(returnMessage);
	    		    out.close();
	    		    
	    			return;
	    		}
	    		
	            // nowTime is compared as a string with TO_CHAR(..., 'YYYY-MM-DD HH24:MI:SS')
	            // values, so DateUtil.formatTime must produce that same zero-padded layout for the
	            // comparisons to follow time order.
	            String nowTime = DateUtil.formatTime(now);
	    		
	    		// These fragments record the library, category and time conditions separately from
	    		// searchLimit, because the state 1 branch discards searchLimit and rebuilds it,
	    		// adding back the library and category parts.
	    		String addLibcodeLimit = "";
				String addCategoryIdLimit = "";
				String addTimeLimit = "";
	            
				// Base condition: the activity is not in state 0, has publish_type 0 or 1, and
				// either does not publish enrolment or its enrolment start time has already
				// passed.
				String searchLimit = "state != 0 AND publish_type IN (0, 1) AND ((is_publish_enter = 1 AND TO_CHAR(enter_for_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowTime + "')"
	    				+ " OR (is_publish_enter = 0))";
	            
	    		
	    		// actType narrows the results only when it is 1; any other value leaves the
	    		// activity type unconstrained.
	    		if(actType == 1)
	    		{
	    			searchLimit += " AND act_type != 0";
	    		}		
	    		if(isNotSign != 2)
	    		{
	    			searchLimit += " AND is_not_sign = " + isNotSign;
	    		}
	    		if(isVolunteer != 0)
	    		{
	    			searchLimit += " AND is_volunteer = " + isVolunteer;
	    		}		
	    		// A range applies only when both bounds are non-zero, so start 10 with end 0 is
	    		// ignored entirely rather than treated as open-ended. The age, score and
	    		// person-time ranges below follow the same rule.
	    		if(enterForLimitNumStart != 0 && enterForLimitNumEnd != 0)
	    		{
	    			searchLimit += " AND enter_for_limit_num >= " + enterForLimitNumStart + 
	    					" AND enter_for_limit_num <=" + enterForLimitNumEnd;
	    		}		
	    		if(startAge != 0 && endAge != 0)
	    		{
	    			searchLimit += " AND start_age >= " + startAge + " AND end_age <=" + endAge;
	    		}		
	    		if(scoreType != 2)
	    		{
	    			searchLimit += " AND score_type = " + scoreType;
	    		}		
	    		if(actScoresStart != 0 && actScoresEnd != 0)
	    		{
	    			searchLimit += " AND act_cores >= " + actScoresStart + " AND act_cores <=" 
	    					+ actScoresEnd;
	    		}		    				
	    		if(isSendEticket != 9)
	    		{
	    			searchLimit += " AND is_send_eticket = " + isSendEticket;
	    		}
	    		if(isSmsNotify != 0)
	    		{
	    			searchLimit += " AND is_sms_notify = " + isSmsNotify;
	    		}
	    		if(isEmailNotify != 0)
	    		{
	    			searchLimit += " AND is_email_notify = " + isEmailNotify;
	    		}
	    		if(isWeixinNotify != 0)
	    		{
	    			searchLimit += " AND is_weixin_notify = " + isWeixinNotify;
	    		}	
	    		if(publishType != 9)
	    		{
	    			searchLimit += " AND publish_type = " + publishType;
	    		}	
	    		if(cancelHours != 200)
	    		{
	    			searchLimit += " AND cancel_hours = " + cancelHours;
	    		}
	    		if(leaveDays != 200)
	    		{
	    			searchLimit += " AND leave_days = " + leaveDays;
	    		}		    			    		
	    		if(isNeedAuditing != 0)
	    		{
	    			searchLimit += " AND is_need_auditing = " + isNeedAuditing;
	    		}	
	    		if(isNotBadAttendance != 0)
	    		{
	    			searchLimit += " AND is_not_bad_attendance = " + isNotBadAttendance;
	    		}	
	    		if(isVolunteerUser != 0)
	    		{
	    			searchLimit += " AND is_volunteer_user = " + isVolunteerUser;
	    		}	
	    		if(isLimitReader != 0)
	    		{
	    			searchLimit += " AND is_limit_reader = " + isLimitReader;
	    		}		
	    		if(isNeedCredit != 0)
	    		{
	    			searchLimit += " AND is_need_credit = " + isNeedCredit;
	    		}
	    		if(isLimitEnter != 0)
	    		{
	    			searchLimit += " AND is_limit_enter = " + isLimitEnter;
	    		}
	    		if(isLimitRdsex != 0)
	    		{
	    			searchLimit += " AND is_limit_rdsex = " + isLimitRdsex;
	    		}	
	    		if(curMinScore != 0)
	    		{
	    			searchLimit += " AND cur_min_score >= " + curMinScore;
	    		}
	    		if(personTimeLimitNumStart != 0 && personTimeLimitNumEnd != 0)
	    		{
	    			searchLimit += " AND person_time_limit_num >= " + personTimeLimitNumStart + 
	    					" AND person_time_limit_num <=" + personTimeLimitNumEnd;
	    		}	
	    		if(isEnterForAll != 0)
	    		{
	    			searchLimit += " AND is_enter_for_all = " + isEnterForAll;
	    		}	
	    		if(isNoEnterForSign != 0)
	    		{
	    			searchLimit += " AND is_no_enter_for_sign = " + isNoEnterForSign;
	    		}	    		
	    		
	    		// An explicit libcode takes priority. Otherwise the configured library codes limit
	    		// the results: one code becomes an equality, several become a quoted IN list, and
	    		// none adds no condition.
	    		if(libcode.length() != 0)
	    		{
	    			searchLimit += " AND libcode = '" + libcode + "'";
	    			
	    			addLibcodeLimit = " AND libcode = '" + libcode + "'";
	    		}
	    		else
	    		{
	    			String libraryCodes = NetOfficeConfig.getLibraryCodes();
	    			if(libraryCodes == null) libraryCodes = "";
	    			libraryCodes = libraryCodes.trim();
	    			
		    		if(libraryCodes.length() != 0)
		    		{
		    			String libcodeArray[] = StringUtil.getStringArray(libraryCodes, ";");
		    		
		    			// With a single code, the whole trimmed config string is used as the
		    			// literal; for example A gives libcode = 'A'.
		    			if(libcodeArray.length == 1)
		    			{
			    			searchLimit += " AND libcode = '" + libraryCodes + "'";
			    			
			    			addLibcodeLimit = " AND libcode = '" + libraryCodes + "'";
		    			}
		    			
		    			if(libcodeArray.length > 1)
		    			{
		    				String libcodeStr = "";
		    				int i;
		    				
		    				for(i = 0;i < libcodeArray.length;i ++)
		    				{
		    					// Each code is quoted and joined with commas, so A;B;C gives
		    					// libcode IN ('A','B','C').
		    					libcodeStr += "'" + libcodeArray[i] + "'";
		    					if(i < libcodeArray.length - 1) libcodeStr += ",";
		    				}
		    				
		    				searchLimit += " AND libcode IN (" + libcodeStr + ")";
			    			
			    			addLibcodeLimit = " AND libcode IN (" + libcodeStr + ")";			    				
		    			}
		    		}
	    		}
	            
	            // Same category expansion as in listAllActions, also recorded in
	            // addCategoryIdLimit so it survives the state 1 rebuild.
	            if(categoryId != 0)
	            {
	            	String childCategoryIds = "";
	            	
	            	try
	            	{
		            	IntegralActCategoryBean categoryBean = DAOFactory.getIntegralActCategoryDAO().getById(categoryId);
		            	if(categoryBean.getPId() == 0)
		            	{
		            		Iterator categoryIter;
		            		IntegralActCategoryBean childBean;
		            		
		    				Collection childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getChildByPId(categoryId);
		    				int count = 0;
		    				for(categoryIter = childCategoryBeans.iterator();categoryIter.hasNext();)
		    				{
		    					childBean = (IntegralActCategoryBean)categoryIter.next();
		    					
		    					childCategoryIds += childBean.getId();
		    					if(count < childCategoryBeans.size() - 1) childCategoryIds += ",";
		    					count ++;
		    				}	
		            	}
	            	}
	            	catch(Exception e) {}
	            	
	            	if(childCategoryIds.length() != 0)
	            	{
	            		searchLimit += " AND category_id IN (" + childCategoryIds + "," + 
	            				categoryId + ")";
	            		
	            		addCategoryIdLimit = " AND category_id IN (" + childCategoryIds + "," + 
	            				categoryId + ")";	
	            	}
	            	else
	            	{
	                	searchLimit += " AND category_id = " + categoryId;
	                	
	                	addCategoryIdLimit = " AND category_id = " + categoryId;
	            	}
	            }
	            else
	            {
	            	String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
	            	if(childCategoryIdsStr.length() != 0)
	            	{
	                	searchLimit += " AND category_id IN (" + childCategoryIdsStr + ")";
	                	
	                	addCategoryIdLimit = " AND category_id IN (" + childCategoryIdsStr + ")";
	            	}
	            }
	    		
	    		// Create-time bounds are inclusive day comparisons on TO_CHAR(create_time,
	    		// 'YYYY-MM-DD'). Either bound can be given alone, and both together form a closed
	    		// range.
	    		if(createStartDate.length() != 0)
	    		{
	    			if(createEndDate.length() != 0)
		        	{
			    		searchLimit += " AND TO_CHAR(create_time, 'YYYY-MM-DD') >= '" + createStartDate +
			    				"'" + " AND TO_CHAR(create_time, 'YYYY-MM-DD') <= '" + createEndDate + "'";
			    		
			    		addTimeLimit += " AND TO_CHAR(create_time, 'YYYY-MM-DD') >= '" + createStartDate +
			    				"'" + " AND TO_CHAR(create_time, 'YYYY-MM-DD') <= '" + createEndDate + "'";
		        	}
	    			else
		        	{
	    				searchLimit += " AND TO_CHAR(create_time, 'YYYY-MM-DD') >= '" + createStartDate +
			    				"'";
			    		
			    		addTimeLimit += " AND TO_CHAR(create_time, 'YYYY-MM-DD') >= '" + createStartDate +
			    				"'";		    				
		        	}
	    		}
	    		else if(createEndDate.length() != 0)
	    		{
	    			searchLimit += " AND TO_CHAR(create_time, 'YYYY-MM-DD') <= '" + createEndDate +
		    				"'";
		    		
		    		addTimeLimit += " AND TO_CHAR(create_time, 'YYYY-MM-DD') <= '" + createEndDate +
		    				"'";
	    		}	
	    		
	    		// The activity, enrolment and sign date filters depend only on their start
	    		// parameter; when it is present, both bounds are appended, with the end value
	    		// inserted as received.
	    		if(actStartDate.length() != 0)
	    		{
	    			searchLimit += " AND TO_CHAR(act_start_time, 'YYYY-MM-DD') >= '" 
	    					+ actStartDate + "' AND " + "TO_CHAR(act_start_time, 'YYYY-MM-DD') <= '"
	    					+ actEndDate + "'";
	    			
	    			addTimeLimit += " AND TO_CHAR(act_start_time, 'YYYY-MM-DD') >= '" 
	    					+ actStartDate + "' AND " + "TO_CHAR(act_start_time, 'YYYY-MM-DD') <= '"
	    					+ actEndDate + "'";
	    		}
	    		
	    		if(enterForStartDate.length() != 0)
	    		{
	    			searchLimit += " AND TO_CHAR(enter_for_start_time, 'YYYY-MM-DD') >= '" 
	    					+ enterForStartDate + "' AND " + "TO_CHAR(enter_for_start_time, 'YYYY-MM-DD') <= '"
	    					+ enterForEndDate + "'";
	    			
	    			addTimeLimit += " AND TO_CHAR(enter_for_start_time, 'YYYY-MM-DD') >= '" 
	    					+ enterForStartDate + "' AND " + "TO_CHAR(enter_for_start_time, 'YYYY-MM-DD') <= '"
	    					+ enterForEndDate + "'";
	    		}		    		

	    		if(signStartDate.length() != 0)
	    		{
	    			searchLimit += " AND TO_CHAR(sign_start_time, 'YYYY-MM-DD') >= '" 
	    					+ signStartDate + "' AND " + "TO_CHAR(sign_start_time, 'YYYY-MM-DD') <= '"
	    					+ signEndDate + "'";
	    			
	    			addTimeLimit += " AND TO_CHAR(sign_start_time, 'YYYY-MM-DD') >= '" 
	    					+ signStartDate + "' AND " + "TO_CHAR(sign_start_time, 'YYYY-MM-DD') <= '"
	    					+ signEndDate + "'";
	    		}			    		
	    		
	    		if(signStartDate.length() != 0)
	    		{
	    			searchLimit += " AND TO_CHAR(sign_start_time, 'YYYY-MM-DD') >= '" 
	    					+ signStartDate + "' AND " + "TO_CHAR(sign_start_time, 'YYYY-MM-DD') <= '"
	    					+ signEndDate + "'";
	    			
	    			addTimeLimit += " AND TO_CHAR(sign_start_time, 'YYYY-MM-DD') >= '" 
	    					+ signStartDate + "' AND " + "TO_CHAR(sign_start_time, 'YYYY-MM-DD') <= '"
	    					+ signEndDate + "'";
	    		}	
	    		
	            // State 1, open or upcoming: searchLimit is replaced by six alternatives, one for
	            // each combination of activity type, enrolment publishing and sign mode. Only the
	            // library and category limits are added back. The flag and date filters above are
	            // dropped, but the text and id filters appended after this block still apply.
	            if(state == 1)
	            {
	            	// Enrolment is published and sign-in is used. The activity qualifies once
	            	// enrolment has opened and either sign-in starts in the future with enrolment
	            	// closing before it, or enrolment closes after sign-in starts and has not
	            	// closed yet.
	            	String limit = "act_type != 0 AND is_publish_enter = 1 AND is_not_sign = 0 AND TO_CHAR(enter_for_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowTime + "'" +
	            			" AND ((TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowTime + "' AND " +
	            			"enter_for_end_time <= sign_start_time)" +
	            			" OR (enter_for_end_time >= sign_start_time AND " +
	            			"TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "'))";
	            	
	            	// Same rule as the previous alternative for activities without sign-in, with
	            	// the activity start time in place of the sign start time.
	            	String limit2 = "act_type != 0 AND is_publish_enter = 1 AND is_not_sign = 1 AND TO_CHAR(enter_for_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowTime + "'" +
	            			" AND ((TO_CHAR(act_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowTime + "' AND " +
	            			"enter_for_end_time <= act_start_time)" +
	            			" OR (enter_for_end_time >= act_start_time AND " +
	            			"TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "'))";
	            	
	            	// The two variants for unpublished enrolment repeat those rules without
	            	// requiring that enrolment has already opened.
	            	String limit3 = "act_type != 0 AND is_publish_enter = 0 AND is_not_sign = 0 AND (" +
	            			"(TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowTime + "' AND " +
	            			"enter_for_end_time <= sign_start_time)" +
	            			" OR (enter_for_end_time >= sign_start_time AND " +
	            			"TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "'))";
	            	
	            	String limit4 = "act_type != 0 AND is_publish_enter = 0 AND is_not_sign = 1 AND (" +
	            			"(TO_CHAR(act_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowTime + "' AND " +
	            			"enter_for_end_time <= act_start_time)" +
	            			" OR (enter_for_end_time >= act_start_time AND " +
	            			"TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "'))";
	            	
	            	// act_type 0 with sign-in: the sign start is still ahead and sign-in ends
	            	// before the activity starts, or sign-in ends after the activity starts and
	            	// has not yet closed.
	            	String limit5 = "act_type = 0 AND is_not_sign = 0 AND (" +
	            			"(TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowTime + "' AND " +
	            			"sign_end_time <= act_start_time)" +
	            			" OR (TO_CHAR(sign_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "' AND " +
	            					"sign_end_time >= act_start_time))";
	            	
	            	// act_type 0 without sign-in qualifies until its activity end time has passed.
	            	String limit6 = "act_type = 0 AND is_not_sign = 1 AND " +
	            			"TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowTime + "'";
	            	
	            	searchLimit = "((" + limit + ") OR (" + limit2 + ") OR (" + limit3 + ") OR (" + limit4 + ") OR (" + limit5 + ") OR (" + limit6 + "))" +
	            			" AND state NOT IN (0, 3) AND publish_type IN (0, 1)" + addLibcodeLimit + addCategoryIdLimit;
	            }	
	            else if(state == 2)
	            {
	            	// State 2, signing in now: sign-in activities whose sign window contains
	            	// nowTime, with the start inclusive and the end exclusive, excluding state 3.
	            	searchLimit += " AND state != 3 AND (is_not_sign = 0 AND" + 
		            		" TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowTime + "'" +
		            		" AND TO_CHAR(sign_end_time, 'YYYY-MM-DD HH24:MI:SS') > "
	            			+ "'" + nowTime + "')";
	            }	
	            else if(state == 3)
	            {
	            	// State 3 keeps every filter built so far and adds only this condition; states
	            	// 0 and any unknown values add nothing.
	            	searchLimit += " AND state = 3";
	            }	
	            else if(state == 4)
	            {
	            	// State 4, finished: the activity end time is strictly before now, excluding
	            	// state 3.
	            	searchLimit += " AND state != 3 AND " + 
		            		"TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') < '" + nowTime + "'";
	            }	
	            else if(state == 5)
	            {
	            	// State 5, in progress: the activity start is at or before now and the end is
	            	// after now, excluding state 3.
	            	searchLimit += " AND state != 3 AND " + 
		            		"TO_CHAR(act_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowTime + "'" +
		            		" AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "'";
	            }	
	            
	            // Text filters are substring matches, each wrapping the value in LIKE '%...%'.
	            if(name.length() != 0)
	            {
	            	searchLimit += " AND name LIKE '%" + name + "%'";
	            }	
	            if(actionSite.length() != 0)
	            {
	            	searchLimit += " AND action_site LIKE '%" + actionSite + "%'";
	            }	
	            if(honouredGuest.length() != 0)
	            {
	            	searchLimit += " AND honoured_guest LIKE '%" + honouredGuest + "%'";
	            }
	            if(specialDesc.length() != 0)
	            {
	            	// special_desc is a LOB column, so only its first 2000 characters, taken from
	            	// position 1, are searched.
	            	searchLimit += " AND DBMS_LOB.SUBSTR(special_desc, 2000, 1) LIKE '%" + specialDesc + "%'";
	            }
	            if(playbillPicTag.length() != 0)
	            {
	            	searchLimit += " AND playbill_pic_tag LIKE '%" + playbillPicTag + "%'";
	            }
	            
	            if(ids.length() != 0)
	    		{
	            	// ids is a colon-separated list; entries that are not integers are skipped, so
	            	// 12:x:7 becomes id IN (12,7). If no entry parses, no id condition is added.
	            	String idsArray[] = StringUtil.getStringArray(ids, ":");
	            	
	            	String idsStr = "";
	            	
	            	String idStr;
	            	int specialId;
	            	
	            	for(int i = 0;i < idsArray.length; i++)
	            	{
	            		idStr = idsArray[i];
	            		
	            		try
	            		{
	            			specialId = Integer.parseInt(idStr);
	            		}
	            		catch(Exception e)
	            		{
	            			continue;
	            		}
	            		
	            		if(idsStr.length() != 0) idsStr += ",";
	            		idsStr += idsArray[i];
	            	}
	            	
	            	if(idsStr.length() != 0)
	            	{
	                	searchLimit += " AND id IN (" + idsStr + ")";
	            	}
	    		} 

	    		int serverPort = request.getServerPort(); 
	    		String url = request.getScheme() + "://" + request.getServerName();
	    		
	    		if(serverPort != 80)
	    			url += ":" + serverPort;
	            
	            // The third argument is always 0 and the reply is always JSON for this command.
	            returnMessage = MobileApiUtil.getSearchSpecialInfo(offset, rows, 0, searchLimit,
	            		url,"json");
	            
	    		try
	    		{
	    			SystemUtil.increaseStatFieldCount(now, "api_view_count");
	    		}
	    		catch(Exception e) {}

				response.setStatus(HttpServletResponse.SC_OK);
		        response.setContentType("text/plain; charset=UTF-8");
			    PrintWriter out = response.getWriter();
			    out.print(returnMessage);
			    out.close();
			    
				return;		            
			}		

			// Lists activities for a date range through ActionSearchUtil.getEstimateSpecialInfo.
			// Missing bounds default to the first day of the current year and to today. Unlike
			// most read commands, this one does not bump api_view_count.
			if(actionCmd.equals("listEstimateSearch") == true)
			{
				String libcode = ParamUtil.getParameter(request, "libcode");
	            String actStartDate = ParamUtil.getParameter(request, "actStartDate");
	            String actEndDate = ParamUtil.getParameter(request, "actEndDate");
	            
	            if(StringUtil.isForbiddenString(libcode)) libcode = "";
	            if(StringUtil.isForbiddenChar(libcode)) libcode = "";
	            
	            if(StringUtil.isForbiddenString(actStartDate)) actStartDate = "";
	            if(StringUtil.isForbiddenChar(actStartDate)) actStartDate = "";
	            
	            if(StringUtil.isForbiddenString(actEndDate)) actEndDate = "";
	            if(StringUtil.isForbiddenChar(actEndDate)) actEndDate = "";
	            
	    		String searchLimit = "state != 0";
	    		
	    		String curYear = DateUtil.getYearFromTime(now);
	    		String today = DateUtil.formatDate(now);
	    		
	    		if(libcode.length() != 0)
	    		{
	    			searchLimit += " AND libcode = '" + libcode + "'";
	    		}
	    		
	    		if(actStartDate.length() == 0)
	    		{
	    			actStartDate = curYear + "-01-01";
	    		}
	    		
	    		if(actEndDate.length() == 0)
	    		{
	    			actEndDate = today;
	    		}
	    		
	    		// Selects activities that start on or after the range start and end on or after
	    		// the range end, or that end within the range. All comparisons use YYYY-MM-DD
	    		// strings, which sort like dates.
	    		searchLimit += " AND ((TO_CHAR(act_start_time, 'YYYY-MM-DD') >= '" + actStartDate + "'" +
	    				" AND " + "TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '" + actEndDate + "')" + 
	    				" OR (TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '" + actStartDate + "'" + 
	    				" AND " + "TO_CHAR(act_end_time, 'YYYY-MM-DD') <= '" + actEndDate + "'))";
	    		
	    		String serverName = request.getServerName();
	    		
	    		// A per-library domainName setting, when non-empty, replaces the request host in
	    		// links; the scheme is always http.
	    		String domainName = ConfigUtil.getConfigValueByName(libcode, "domainName");
	    		
	    		if(domainName.length() != 0)
	    			serverName = domainName;
	    		
	    		String url = "http://" + serverName + ((request.getServerPort() == 80) ? ""
	    				: ":" + request.getServerPort());
	            
	    		returnMessage = ActionSearchUtil.getEstimateSpecialInfo(libcode, searchLimit,
	    				url);		

				response.setStatus(HttpServletResponse.SC_OK);
		        response.setContentType("text/plain; charset=UTF-8");
			    PrintWriter out = response.getWriter();
			    out.print(returnMessage);
			    out.close();
			    
				return;
			}					
	        
			// Returns month-scoped activity JSON from MobileApiUtil; the month string is passed on
			// unparsed, unlike in getMonthNumber. No status is set, so the container default of
			// 200 applies.
			if(actionCmd.equals("getMonthAction") == true)
			{
				String libcode = ParamUtil.getParameter(request, "libcode");
	            int categoryId = ParamUtil.getParameterInt(request, "categoryId",0);
	            String month = ParamUtil.getParameter(request, "month");
	            
	            if(StringUtil.isForbiddenString(libcode)) libcode = "";
	            if(StringUtil.isForbiddenChar(libcode)) libcode = "";
	            
	            if(StringUtil.isForbiddenString(month)) month = "";
	            if(StringUtil.isForbiddenChar(month)) month = "";
	            
	    		String result = MobileApiUtil.getMonthSpecialJsonInfo(libcode, categoryId, month);
	    		                
	    		try
	    		{
	    			SystemUtil.increaseStatFieldCount(now, "api_view_count");
	    		}
	    		catch(Exception e) {}

		        response.setContentType("text/plain; charset=UTF-8");
		        PrintWriter out = response.getWriter();
		        out.print(result);
		        out.close();
		        
				return;		            
			}

			if(actionCmd.equals("getHotAction") == true)
			{
				String libcode = ParamUtil.getParameter(request, "libcode");
	            String actStartDate = ParamUtil.getParameter(request, "actStartDate");
	            String actEndDate = ParamUtil.getParameter(request, "actEndDate");
	            String name = ParamUtil.getParameter(request, "name");
	            int rows = ParamUtil.getParameterInt(request, "rows",10);
	            
	            // Rows are capped at 100 for the popularity ranking.
	            if(rows > 100)
	            	rows = 100;
	            
	            if(StringUtil.isForbiddenString(libcode)) libcode = "";
	            if(StringUtil.isForbiddenChar(libcode)) libcode = "";
	            
	            if(StringUtil.isForbiddenString(actStartDate)) actStartDate = "";
	            if(StringUtil.isForbiddenChar(actStartDate)) actStartDate = "";
	            
	            if(StringUtil.isForbiddenString(actEndDate)) actEndDate = "";
	            if(StringUtil.isForbiddenChar(actEndDate)) actEndDate = "";
	            
	            String year = DateUtil.getYearFromTime(now);
	            
	            // When actStartDate is missing, the range becomes the current year up to today and
	            // any actEndDate sent is replaced; an end date given alone therefore has no
	            // effect.
	            if(actStartDate.length() == 0)
	            {
	            	actStartDate = year + "-01-01";
	            	actEndDate = DateUtil.formatDate(now);
	            }
	            
	    		String result = ActionSearchUtil.getHotSpecialNumberJsonInfo(libcode,
	    				actStartDate, actEndDate, rows, name);
	    		                
	    		try
	    		{
	    			SystemUtil.increaseStatFieldCount(now, "api_view_count");
	    		}
	    		catch(Exception e) {}

		        response.setContentType("text/plain; charset=UTF-8");
		        PrintWriter out = response.getWriter();
		        out.print(result);
		        out.close();
		        
				return;		            
			}
			
			// Returns activity JSON for one day through MobileApiUtil.getDateSpecialJsonInfo; the
			// date is passed on as received after the forbidden checks.
			if(actionCmd.equals("getDateAction") == true)
			{
				String libcode = ParamUtil.getParameter(request, "libcode");
	            int categoryId = ParamUtil.getParameterInt(request, "categoryId",0);
	            String date = ParamUtil.getParameter(request, "date");
	            
	            if(StringUtil.isForbiddenString(libcode)) libcode = "";
	            if(StringUtil.isForbiddenChar(libcode)) libcode = "";
	            
	            if(StringUtil.isForbiddenString(date)) date = "";
	            if(StringUtil.isForbiddenChar(date)) date = "";
	            
	    		String result = MobileApiUtil.getDateSpecialJsonInfo(libcode, categoryId, date);
	    		                
	    		try
	    		{
	    			SystemUtil.increaseStatFieldCount(now, "api_view_count");
	    		}
	    		catch(Exception e) {}

		        response.setContentType("text/plain; charset=UTF-8");
		        PrintWriter out = response.getWriter();
		        out.print(result);
		        out.close();
		        
				return;		            
			}
			
			if(actionCmd.equals("getMonthNumber") == true)
			{
				// contentType is read and its value discarded, as in the other counting commands
				// below.
				ParamUtil.getParameter(request, "contentType");
				String libcode = ParamUtil.getParameter(request, "libcode");
    			String month = ParamUtil.getParameter(request, "month");
	            
	            if(StringUtil.isForbiddenString(libcode)) libcode = "";
	            if(StringUtil.isForbiddenChar(libcode)) libcode = "";
	            
	            if(StringUtil.isForbiddenString(month)) month = "";
	            if(StringUtil.isForbiddenChar(month)) month = "";	
	            
	            String year = "";
    			int y = 0;
    			int m = 0;
	            
	            // expects YYYY-MM
	            if(month.length() == 7)
	            {
	            	// The seven-character value is split by position without checking the
	            	// separator. Non-digits in either part make parseInt throw, which ends in the
	            	// ServletException catch. Any other length passes year 0 and month 0.
	            	year = month.substring(0, 4);
	            	month = month.substring(5);
	            	
	            	y = Integer.parseInt(year);
	            	m = Integer.parseInt(month);
	            }
	            
	    		returnMessage = ActionSearchUtil.getMonthSpecialNumberJsonInfo(libcode, y, m);
	            
		        response.setStatus(HttpServletResponse.SC_OK);
		        response.setContentType("text/plain; charset=UTF-8");
		        PrintWriter out = response.getWriter();
		        out.print(returnMessage);
		        out.close();
		        
				return;
			}
			
			if(actionCmd.equals("getDateNum") == true)
			{
				ParamUtil.getParameter(request, "contentType");
				String libcode = ParamUtil.getParameter(request, "libcode");
    			// The date comes from the name parameter, not from a date parameter; getYearNum,
    			// getMonthNum and the sign-count commands use the same name parameter for their
    			// period.
    			String date = ParamUtil.getParameter(request, "name");
	            
	            if(StringUtil.isForbiddenString(libcode)) libcode = "";
	            if(StringUtil.isForbiddenChar(libcode)) libcode = "";
	            
	            if(StringUtil.isForbiddenString(date)) date = "";
	            if(StringUtil.isForbiddenChar(date)) date = "";	
	            
	    		returnMessage = ActionSearchUtil.getDateSpecialNumber(libcode,date);
	            
		        response.setStatus(HttpServletResponse.SC_OK);
		        response.setContentType("text/plain; charset=UTF-8");
		        PrintWriter out = response.getWriter();
		        out.print(returnMessage);
		        out.close();
		        
				return;
			}
			
			if(actionCmd.equals("getYearNum") == true)
			{
				ParamUtil.getParameter(request, "contentType");
				String libcode = ParamUtil.getParameter(request, "libcode");
				String year = ParamUtil.getParameter(request, "name");
	            
	            if(StringUtil.isForbiddenString(libcode)) libcode = "";
	            if(StringUtil.isForbiddenChar(libcode)) libcode = "";
	            
	            if(StringUtil.isForbiddenString(year)) year = "";
	            if(StringUtil.isForbiddenChar(year)) year = "";	
	            
	    		// Delegates the per-year activity count to ActionSearchUtil, with the year string
	    		// as received.
	    		returnMessage = ActionSearchUtil.getYearSpecialNumber(libcode,year);
	            
		        response.setStatus(HttpServletResponse.SC_OK);
		        response.setContentType("text/plain; charset=UTF-8");
		        PrintWriter out = response.getWriter();
		        out.print(returnMessage);
		        out.close();
		        
				return;
			}
			
			if(actionCmd.equals("getMonthNum") == true)
			{
				ParamUtil.getParameter(request, "contentType");
				String libcode = ParamUtil.getParameter(request, "libcode");
				String month = ParamUtil.getParameter(request, "name");
	            
	            if(StringUtil.isForbiddenString(libcode)) libcode = "";
	            if(StringUtil.isForbiddenChar(libcode)) libcode = "";
	            
	            if(StringUtil.isForbiddenString(month)) month = "";
	            if(StringUtil.isForbiddenChar(month)) month = "";	
	            
	    		returnMessage = ActionSearchUtil.getMonthSpecialNumber(libcode,month);
	            
		        response.setStatus(HttpServletResponse.SC_OK);
		        response.setContentType("text/plain; charset=UTF-8");
		        PrintWriter out = response.getWriter();
		        out.print(returnMessage);
		        out.close();
		        
				return;
			}
			
			if(actionCmd.equals("getDateSignNum") == true)
			{
				ParamUtil.getParameter(request, "contentType");
				String libcode = ParamUtil.getParameter(request, "libcode");
    			String date = ParamUtil.getParameter(request, "name");
	            
	            if(StringUtil.isForbiddenString(libcode)) libcode = "";
	            if(StringUtil.isForbiddenChar(libcode)) libcode = "";
	            
	            if(StringUtil.isForbiddenString(date)) date = "";
	            if(StringUtil.isForbiddenChar(date)) date = "";	
	            
	    		// Sign-in counts for a day, month or year are delegated in the same way, each
	    		// taking its period from the name parameter.
	    		returnMessage = ActionSearchUtil.getDateSignNumber(libcode,date);
	            
		        response.setStatus(HttpServletResponse.SC_OK);
		        response.setContentType("text/plain; charset=UTF-8");
		        PrintWriter out = response.getWriter();
		        out.print(returnMessage);
		        out.close();
		        
				return;
			}
			
			if(actionCmd.equals("getMonthSignNum") == true)
			{
				ParamUtil.getParameter(request, "contentType");
				String libcode = ParamUtil.getParameter(request, "libcode");
    			String month = ParamUtil.getParameter(request, "name");
	            
	            if(StringUtil.isForbiddenString(libcode)) libcode = "";
	            if(StringUtil.isForbiddenChar(libcode)) libcode = "";
	            
	            if(StringUtil.isForbiddenString(month)) month = "";
	            if(StringUtil.isForbiddenChar(month)) month = "";	
	            
	    		returnMessage = ActionSearchUtil.getMonthSignNumber(libcode,month);
	            
		        response.setStatus(HttpServletResponse.SC_OK);
		        response.setContentType("text/plain; charset=UTF-8");
		        PrintWriter out = response.getWriter();
		        out.print(returnMessage);
		        out.close();
		        
				return;
			}
			
			if(actionCmd.equals("getBlacklist") == true)
			{
				String libcode = ParamUtil.getParameter(request, "libcode");
				String apiPassword = ParamUtil.getParameter(request, "apiPassword");
	            
	            if(StringUtil.isForbiddenString(libcode)) libcode = "";
	            if(StringUtil.isForbiddenChar(libcode)) libcode = "";
	            
    			String NetOfficeApiPassword = NetOfficeConfig.getApiPassword();
	            
	            // The blacklist requires the caller to send the configured API password as
	            // apiPassword. When no password is configured, the check is skipped.
	            if(NetOfficeApiPassword.length() != 0
	            		&& NetOfficeApiPassword.equals(apiPassword) == false)
	            {
	            	String message = "apiPassword密码验证失败！";
					
			    	JSONObject json = new JSONObject();
			    	json.put("state", 0);
					json.put("message", message);
					
					response.setStatus(HttpServletResponse.SC_OK);
			        response.setContentType("text/plain; charset=UTF-8");
			        PrintWriter out = response.getWriter();
			        out.print(json.toString());
			        out.close();
			        
					return;
	            }
	            
            	// Returns the blacklisted readers as a JSON array; an empty libcode is passed
            	// through as is.
            	JSONArray readerJson = MobileApiUtil.listBlacklistReader(libcode);
	            
	            returnMessage = readerJson.toString();
				
				response.setStatus(HttpServletResponse.SC_OK);
		        response.setContentType("text/plain; charset=UTF-8");
		        PrintWriter out = response.getWriter();
		        out.print(returnMessage);
		        out.close();
		        
				return;
			}				
			
			if(actionCmd.equals("getYearSignNum") == true)
			{
				ParamUtil.getParameter(request, "contentType");
				String libcode = ParamUtil.getParameter(request, "libcode");
    			String year = ParamUtil.getParameter(request, "name");
	            
	            if(StringUtil.isForbiddenString(libcode)) libcode = "";
	            if(StringUtil.isForbiddenChar(libcode)) libcode = "";
	            
	            if(StringUtil.isForbiddenString(year)) year = "";
	            if(StringUtil.isForbiddenChar(year)) year = "";	
	            
	    		returnMessage = ActionSearchUtil.getYearSignNumber(libcode,year);
	            
		        response.setStatus(HttpServletResponse.SC_OK);
		        response.setContentType("text/plain; charset=UTF-8");
		        PrintWriter out = response.getWriter();
		        out.print(returnMessage);
		        out.close();
		        
				return;
			}				
			
			if(actionCmd.equals("listCategory") == true)
			{
				String libcode = ParamUtil.getParameter(request, "libcode");
	            
	            if(StringUtil.isForbiddenString(libcode)) libcode = "";
	            if(StringUtil.isForbiddenChar(libcode)) libcode = "";
	            
	    		// Returns the category name list for a library from ActionUtil; it also counts as
	    		// an API view.
	    		String result = ActionUtil.getCategoryNameListInfo(libcode);
	    		
	    		try
	    		{
	    			SystemUtil.increaseStatFieldCount(now, "api_view_count");
	    		}
	    		catch(Exception e) {}

		        response.setContentType("text/plain; charset=UTF-8");
		        PrintWriter out = response.getWriter();
		        out.print(result);
		        out.close();
		        
				return;
			}	
			
			if(actionCmd.equals("viewAction") == true)
			{
				int id = ParamUtil.getParameterInt(request, "id");
				
	            String scheme = request.getScheme(); 

	            int serverPort = request.getServerPort(); 

	            String domainName = scheme+"://"+request.getServerName()+((serverPort == 80) ? ""
	            		: ":" + request.getServerPort()) + "/action";
	            
				// Builds the detail JSON first and only then increments the activity's view_count;
				// a failed increment is ignored, like the statistics counter after it.
				String specialJsonInfo = MobileApiUtil.getViewSpecialInfo(id,domainName);
				
	    		try
	    		{
	    			DAOFactory.getIntegralActSpecialDAO().increaseFieldCount(id, "view_count");
	    		}
	    		catch(Exception e) {}
	    		
	    		try
	    		{
	    			SystemUtil.increaseStatFieldCount(now, "api_view_count");
	    		}
	    		catch(Exception e) {}
				
	            response.setStatus(HttpServletResponse.SC_OK);
		        response.setContentType("text/plain; charset=UTF-8");
			    PrintWriter out = response.getWriter();
			    out.print(specialJsonInfo);
			    out.close();
			    
				return;
			}	
			
			if(actionCmd.equals("enterFor") == true)
			{
				String permitIp = NetOfficeConfig.getApiPermitIp();
				// When this is non-empty, the configured API password is accepted in place of the
				// reader's own password in both lookups below.
				String apiPassword = NetOfficeConfig.getApiPassword();
				
				String rdid = ParamUtil.getParameter(request, "rdid");
				String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
				int specialId = ParamUtil.getParameterInt(request, "specialId",0);
				int dateId = ParamUtil.getParameterInt(request, "dateId",0);
				int isGuestEnterFor = ParamUtil.getParameterInt(request, "isGuestEnterFor",0);
				
				String attachName = ParamUtil.getParameter(request, "attachName");
				int attachSex = ParamUtil.getParameterInt(request, "attachSex",0);
				int attachAge = ParamUtil.getParameterInt(request, "attachAge",0);
				String attachMobile = ParamUtil.getParameter(request, "attachMobile");
				String attachIdentity = ParamUtil.getParameter(request, "attachIdentity");
				String attachDesc = ParamUtil.getParameter(request, "attachDesc");
				int carryNum = ParamUtil.getParameterInt(request, "carryNum", 0);
				
				ParamUtil.getParameter(request, "smsCode");
				String mobile = ParamUtil.getParameter(request, "mobile");
				
				boolean isReaderFind;
				
				if(StringUtil.isForbiddenString(rdid)) rdid = "";
				if(StringUtil.isForbiddenChar(rdid)) rdid = "";
				
				if(attachName.length() != 0)
				{
					attachName = URLDecoder.decode(attachName, "UTF-8");
				}
				
				if(attachDesc.length() != 0)
				{
					attachDesc = URLDecoder.decode(attachDesc, "UTF-8");
				}
				
				// Free-text enrolment fields are replaced by the result of
				// StringUtil.filterForbiddenString instead of being blanked, as rdid is.
				attachName = StringUtil.filterForbiddenString(attachName);
				attachMobile = StringUtil.filterForbiddenString(attachMobile);
				attachIdentity = StringUtil.filterForbiddenString(attachIdentity);
				attachDesc = StringUtil.filterForbiddenString(attachDesc);
				mobile = StringUtil.filterForbiddenString(mobile);
				
				// Syncs the reader before the lookup, so a reader just created by the sync is
				// found in the local tables.
				MobileApiUtil.syncReader(rdid,rdpasswd);
				
            	try
    			{
        			int state = 0;
        			String message = "";
        			
    		    	try 
    		    	{
    		    		isReaderFind = false;
    		    		
    					ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
    					String password = readerBean.getRdpasswd();
    					
    					// Three accepted forms: the MD5 digest of the stored password, the stored
    					// value itself, or the configured API password when one is set.
    					if(rdpasswd.equals(MD5.MD5Encode(password)) || rdpasswd.equals(password)
    							|| (apiPassword.length() != 0 && rdpasswd.equals(apiPassword))) 
    					{
    						isReaderFind = true;
    						
    						// The mobile number is stored only when it has exactly 11 characters;
    						// any other length leaves the stored number unchanged.
    						if(mobile.length() == 11)
    							DAOFactory.getReaderDAO().updateMobile(rdid, mobile);
    					} 
    					else 
    					{ 
    						message = "密码错误！";
    					}
					} 
    		    	catch (ObjectNotFoundException e) 
    		    	{
    		    		try
    					{
        		    		isReaderFind = false;
        		    		
        					ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
        					String libcode = readerBean.getRdlib();
                			
        					int isLoginState = ConfigUtil.getIsLoginState(libcode);
    					
        					if(rdpasswd.equals(MD5.MD5Encode(readerBean.getRdpasswd())) 
        							|| rdpasswd.equals(readerBean.getRdpasswd())
        							|| (apiPassword.length() != 0 && rdpasswd.equals(apiPassword))) 
        					{ 
        						// A temporary reader with actionState 0 is refused only while the
        						// library's login-state setting is 0; any other setting lets
        						// unreviewed accounts enrol.
        						if(readerBean.getActionState() == 0 && isLoginState == 0)
        						{
        							isReaderFind = false;
        							message = "帐号状态未审核，不允许登录！";
        						}
        						else
        						{
        							isReaderFind = true;
        							
        							if(mobile.length() == 11)
        								DAOFactory.getTmpReaderDAO().updateMobile(rdid, mobile);
        						}
        					} 
        					else 
        					{ 
        						isReaderFind = false;
        						message = "密码不匹配！";
        					} 
    					}
    		    		catch(ObjectNotFoundException ex)
    		    		{
    		    			isReaderFind = false;
    		    			
    		    			// For guest enrolment the message stays empty here, because enrolment
    		    			// proceeds anyway.
    		    			if(isGuestEnterFor == 0)
    		    				message = "读者证号或密码有误！";
    		    		}
					}
        			
					// Guests (isGuestEnterFor 1) enrol even when the reader was not found or the
					// password failed; the enrolment result message then replaces any password
					// message.
					if(isReaderFind || isGuestEnterFor == 1)
					{
						// The caller's address from NetworkUtil is recorded with the enrolment,
						// together with the attendee details gathered above.
						MessageBean messageBean = EnterForUtil.readerEnterFor(specialId,
			        			dateId, rdid, carryNum, attachDesc,
			        			attachName, attachSex, attachAge, attachMobile, attachIdentity,
			        			clientIp, 2,
			        			0, 0, 0, "", "", "", "");
						if(messageBean.getState() == true)
		        		{
							state = 1;
							// Counts only successful enrolments. The call is not inside its own
							// try, so if it throws, the outer catch answers with state 0 and the
							// exception text.
							SystemUtil.increaseStatFieldCount(now, "api_enter_for_count");
		        		}
						
						message = messageBean.getContent();
					}
					
					JSONObject json = new JSONObject();
			    	json.put("state", state);
					json.put("message", message);
					
					response.setStatus(HttpServletResponse.SC_OK);
			        response.setContentType("application/json;charset=utf-8");
			        PrintWriter out = response.getWriter();
			        out.print(json.toString());
			        out.close();
    	    	}
    	    	catch(Exception e)
    	    	{
    	    		// Any failure in lookup or enrolment is returned as HTTP 200 JSON with state 0
    	    		// and the exception text in message, not as a servlet error.
    	    		JSONObject json = new JSONObject();
			    	json.put("state", 0);
					json.put("message", "error:"+e);
    	    		
					response.setStatus(HttpServletResponse.SC_OK);
			        response.setContentType("application/json;charset=utf-8");
			        PrintWriter out = response.getWriter();
			        out.print(json.toString());
			        out.close();
			        
					return;
    	    	}

			    return;					
			}
			
			if(actionCmd.equals("cancelAction") == true)
			{
				String rdid = ParamUtil.getParameter(request, "rdid");
				String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
				String type = ParamUtil.getParameter(request, "type");
				int id = ParamUtil.getParameterInt(request, "id");
				
				if(StringUtil.isForbiddenString(rdid)) rdid = "";
				if(StringUtil.isForbiddenChar(rdid)) rdid = "";
				
				// Syncs the reader first; the credentials and the choice of record to cancel by
				// type and id are handled inside MobileApiUtil.cancelReaderAction.
				MobileApiUtil.syncReader(rdid,rdpasswd);
				
	            String result = MobileApiUtil.cancelReaderAction(rdid,rdpasswd,type,id);
				
	            response.setStatus(HttpServletResponse.SC_OK);
		        response.setContentType("text/plain; charset=UTF-8");
			    PrintWriter out = response.getWriter();
			    out.print(result);
			    out.close();
			    return;					
			}				
			
			if(actionCmd.equals("listReaderActionsBySpecial") == true)
			{
				int specialId = ParamUtil.getParameterInt(request, "specialId",0);
				int signType = ParamUtil.getParameterInt(request, "signType",0);
				
	            // No reader credentials are read; the result depends only on specialId and
	            // signType.
	            String result = MobileApiUtil.listReaderActionBySpecialId(specialId,signType);
				
	            response.setStatus(HttpServletResponse.SC_OK);
		        response.setContentType("text/plain; charset=UTF-8");
			    PrintWriter out = response.getWriter();
			    out.print(result);
			    out.close();
			    
				return;					
			}
			
			if(actionCmd.equals("listReaderActions") == true)
			{
				contentType = ParamUtil.getParameter(request, "contentType");
				String rdid = ParamUtil.getParameter(request, "rdid");
				String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
				int offset = ParamUtil.getParameterInt(request, "offset",0);
				int rows = ParamUtil.getParameterInt(request, "rows",10);
				int state = ParamUtil.getParameterInt(request, "state",0);
				int historyState = ParamUtil.getParameterInt(request, "historyState",0);
				int attendanceState = ParamUtil.getParameterInt(request, "attendanceState",2);
				
				String url = "";
				
				if(StringUtil.isForbiddenString(rdid)) rdid = "";
				if(StringUtil.isForbiddenChar(rdid)) rdid = "";
				
				// The reader is synced before listing; the url argument is passed empty, and the
				// credential check is left to MobileApiUtil.listReaderAction.
				MobileApiUtil.syncReader(rdid,rdpasswd);
				
				returnMessage = MobileApiUtil.listReaderAction(rdid,rdpasswd,state,historyState,attendanceState,
						offset,rows,contentType,url);
				
	            response.setStatus(HttpServletResponse.SC_OK);
		        response.setContentType("text/plain; charset=UTF-8");
			    PrintWriter out = response.getWriter();
			    out.print(returnMessage);
			    out.close();
			    return;					
			}

			if(actionCmd.equals("listMobileReaderActions") == true)
			{
				contentType = ParamUtil.getParameter(request, "contentType");
				String mobile = ParamUtil.getParameter(request, "mobile");
				String password = ParamUtil.getParameter(request, "password");
				int offset = ParamUtil.getParameterInt(request, "offset",0);
				int rows = ParamUtil.getParameterInt(request, "rows",10);
				int state = ParamUtil.getParameterInt(request, "state",0);
				int attendanceState = ParamUtil.getParameterInt(request, "attendanceState",2);
				
				String url = "";
				
				if(StringUtil.isForbiddenString(mobile)) mobile = "";
				if(StringUtil.isForbiddenChar(mobile)) mobile = "";
				
				if(StringUtil.isForbiddenString(password)) password = "";
				if(StringUtil.isForbiddenChar(password)) password = "";
				
				// Identifies the reader by mobile number and password instead of reader id, and
				// does no external sync first.
				returnMessage = MobileApiUtil.listMobileReaderAction(mobile,password,state,
						attendanceState,offset,rows,contentType,url);
				
	            response.setStatus(HttpServletResponse.SC_OK);
		        response.setContentType("text/plain; charset=UTF-8");
			    PrintWriter out = response.getWriter();
			    out.print(returnMessage);
			    out.close();
			    
				return;					
			}				
			
			if(actionCmd.equals("viewReaderAction") == true)
			{
				String rdid = ParamUtil.getParameter(request, "rdid");
				String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
				int specialId = ParamUtil.getParameterInt(request, "specialId",0);
				int dateId = ParamUtil.getParameterInt(request, "dateId",0);
				
				if(StringUtil.isForbiddenString(rdid)) rdid = "";
				if(StringUtil.isForbiddenChar(rdid)) rdid = "";

				if(StringUtil.isForbiddenString(rdpasswd)) rdpasswd = "";
				if(StringUtil.isForbiddenChar(rdpasswd)) rdpasswd = "";
				
				// Returns one reader's enrolment for an activity date; both rdid and rdpasswd are
				// cleared if flagged.
				String result = MobileApiUtil.viewReaderAction(rdid,rdpasswd,specialId,dateId);
				
	            response.setStatus(HttpServletResponse.SC_OK);
		        response.setContentType("text/plain; charset=UTF-8");
			    PrintWriter out = response.getWriter();
			    out.print(result);
			    out.close();
			    
				return;					
			}				
			
			if(actionCmd.equals("viewMobileReaderAction") == true)
			{
				String mobile = ParamUtil.getParameter(request, "mobile");
				String password = ParamUtil.getParameter(request, "password");
				int specialId = ParamUtil.getParameterInt(request, "specialId",0);
				int dateId = ParamUtil.getParameterInt(request, "dateId",0);
				
				if(StringUtil.isForbiddenString(mobile)) mobile = "";
				if(StringUtil.isForbiddenChar(mobile)) mobile = "";
				
				if(StringUtil.isForbiddenString(password)) password = "";
				if(StringUtil.isForbiddenChar(password)) password = "";
				
				// Same lookup as viewReaderAction, keyed by mobile number and password.
				String result = MobileApiUtil.viewMobileReaderAction(mobile,password,specialId,dateId);
				
	            response.setStatus(HttpServletResponse.SC_OK);
		        response.setContentType("text/plain; charset=UTF-8");
			    PrintWriter out = response.getWriter();
			    out.print(result);
			    out.close();
			    
				return;					
			}				
			
			// Logs a reader in for web pages. It syncs from external systems, checks the main and
			// then the temporary reader table, stores the bean in the session, and redirects on
			// success.
			if(actionCmd.equals("validateLogin") == true)
			{
				String returnUrl = ParamUtil.getParameter(request, "returnUrl");
				String rdid = ParamUtil.getParameter(request, "rdid");
				String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
				
				if(StringUtil.isForbiddenString(rdid)) rdid = "";
				if(StringUtil.isForbiddenChar(rdid)) rdid = "";

				if(StringUtil.isForbiddenString(rdpasswd)) rdpasswd = "";
				if(StringUtil.isForbiddenChar(rdpasswd)) rdpasswd = "";
				
				MobileApiUtil.syncReader(rdid,rdpasswd);
				
				// An empty returnUrl falls back to a relative path within the application.
				if(returnUrl.length() == 0)
					returnUrl = "weixin.do?cmd=listNewAction";
				
				int state = 0;
				String message = "";
				
				int isOtherSystem = NetOfficeConfig.getIsOtherSystem();
				String otherSystemLibrary = NetOfficeConfig.getOtherSystemLibrary();
				System.out.println("AAAAAAAAAAAAAAA isOtherSystem:"+isOtherSystem);
				System.out.println("AAAAAAAAAAAAAAA otherSystemLibrary:"+otherSystemLibrary);
				
				if(isOtherSystem == 1)
				{
					String password = ParamUtil.getParameter(request, "password");		
					
        			// The password parameter is decoded with MDUtil. When the result is longer
        			// than 10 characters, its first 10 are dropped: a 16-character result keeps
        			// its last 6, while 10 or fewer are used as is.
        			password = MDUtil.decodeString(password);
        			
            		if (password.length() > 10)
            		{
            			password = password.substring(10);
            		}	
					
					String syncReaderMessage = "";
					
					if(otherSystemLibrary.equals("nslib") == true)
					{
						message = ReaderUtil.syncNslibReaderMD5(rdid,rdpasswd);
						System.out.println("BBBBBBBBBBBB message:"+message);
					}								
					else if(otherSystemLibrary.equals("gwlib") == true)
					{
						syncReaderMessage = ReaderUtil.syncGwLibReader(rdid,password);
						System.out.println("syncReaderMessage:"+syncReaderMessage);
					}
					else if(otherSystemLibrary.equals("opac") == true)
					{
						String interlibOpacUrl = NetOfficeConfig.getInterlibOpacUrl();
						String interlibOpacUrl2 = NetOfficeConfig.getInterlibOpacUrl2();
						
						syncReaderMessage = ReaderUtil.syncInterlibReader(interlibOpacUrl,rdid, password);
						System.out.println("interlib syncReaderMessage:"+syncReaderMessage);
						
						if(interlibOpacUrl2.length() != 0)
						{
							syncReaderMessage = ReaderUtil.syncInterlibReader(interlibOpacUrl2,rdid, password);
							System.out.println("interlib syncReaderMessage2:"+syncReaderMessage);									
						}
					}
					else if(otherSystemLibrary.equals("interlibScore") == true)
					{
						String libraryCodes = NetOfficeConfig.getLibraryCodes();
						String libraryCodes2 = NetOfficeConfig.getLibraryCodes2();
						String otherSystemSyncUrl = NetOfficeConfig.getOtherSystemSyncUrl();
						String otherSystemSyncUrl2 = NetOfficeConfig.getOtherSystemSyncUrl2();
						
		    			// interlibScore syncs with rdpasswd here, not with the decoded password,
		    			// while gwlib and opac use the decoded value.
		    			syncReaderMessage = ReaderUtil.syncInterlibServerReader(rdid, rdpasswd,
		    					libraryCodes,otherSystemSyncUrl);
		    			
			    		if(libraryCodes2.length() != 0 && otherSystemSyncUrl2.length() != 0)
			    		{
			    			syncReaderMessage = ReaderUtil.syncInterlibServerReader(rdid, rdpasswd,
			    					libraryCodes2,otherSystemSyncUrl2);				    						    			
			    		}												
					}
				}					
				
	    		String ssoServerUrl = NetOfficeConfig.getSsoServerUrl();
				
				// When an SSO server URL is configured, the reader is also synced from it before
				// the local check.
				if(ssoServerUrl.length() != 0)
				{
					ReaderUtil.syncSsoReader(rdid, rdpasswd);
				}					
				
				try
    			{
	        		ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
        			String password = readerBean.getRdpasswd();
        			
        			if(password == null)
        				password = "";
        			
        			if(rdpasswd.equals(MD5.MD5Encode(password)) || rdpasswd.equals(password))
        			{
	        			// userFlag 1 marks a reader from the main table and 0 a temporary reader;
	        			// session consumers can tell the two apart through the stored bean.
	        			readerBean.setUserFlag(1);
        				session.setAttribute("SessionReaderBean", readerBean);
        				
        				state = 1;
        				message = "验证成功！";
        			}
        			else
        			{
        				message = "证号或密码验证失败！";
        			}
    			}
        		catch(ObjectNotFoundException e)
        		{
        			try
        			{
	        			ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
	        			String password = readerBean.getRdpasswd();
	        			if(password == null)
	        				password = "";
	        			
        				if(rdpasswd.equals(MD5.MD5Encode(password)) || rdpasswd.equals(password))
	        			{
    	        			readerBean.setUserFlag(0);
	        				session.setAttribute("SessionReaderBean", readerBean);
	        				
	        				state = 1;
	        				message = "验证成功！";
	        			}
	        			else
	        			{
	        				message = "证号或密码验证失败！";
	        			}
        			}
        			catch(ObjectNotFoundException ex)
        			{
        				state = 0;
        				message = "证号或密码验证失败！";
        			}
        		}	
    			
    			// On success the client is redirected and receives no JSON, so the JSON below is
    			// only ever a failure reply, and its state is fixed at 0.
    			if(state == 1)
    			{
    	            response.sendRedirect(returnUrl);
    	            return;
    			}
				
		    	JSONObject json = new JSONObject();
		    	json.put("state", 0);
				json.put("message", message);

				response.setStatus(HttpServletResponse.SC_OK);
		        response.setContentType("text/plain; charset=UTF-8");
		        PrintWriter out = response.getWriter();
		        out.print(json.toString());
		        out.close();
        
				return;
			}					
			
			if(actionCmd.equals("wlyLogin") == true)
			{
				String code = ParamUtil.getParameter(request, "code");
				String returnUrl = ParamUtil.getParameter(request, "returnUrl");
				
				// Signs a reader in through an external user centre using an OAuth2 authorization
				// code. The code is exchanged for a token, the token fetches the user profile, and
				// the profile is matched to a local reader by mobile number.
				String wlyApiUrl = NetOfficeConfig.getWlyApiUrl();					
				String wlyApiAppid = NetOfficeConfig.getWlyApiAppid();
				String wlyApiSecret = NetOfficeConfig.getWlyApiSecret();
				
				System.out.println("wlyLogin wlyApiUrl:"+wlyApiUrl);
				System.out.println("wlyLogin wlyApiAppid:"+wlyApiAppid);
				// The secret is masked in the console output: asterisks when it is configured, and
				// empty otherwise.
				System.out.println("wlyLogin wlyApiSecret:"+((wlyApiSecret == null || wlyApiSecret.length() == 0) ? "" : "******"));
				
				// Both endpoint URLs are built from the configured base, app id and secret; only
				// the token exchange carries the one-time code.
				String accessTokenUrl = wlyApiUrl + "/tcc-user-center/oauth2/authorizationCode/accessToken?appId="+wlyApiAppid+
						"&secret="+wlyApiSecret+"&code="+code;
			    
				String userInfoUrl = wlyApiUrl + "/tcc-user-center/oauth2/authorizationCode/userInfo?appId="+wlyApiAppid+
						"&secret="+wlyApiSecret;
	    		
				// only relative return addresses are followed
				if(returnUrl.startsWith("http"))
					returnUrl = "";
				
				ReaderBean readerBean = null;
				
	    		try
	    		{
	    			String tokenStr = ZThttpClient.connectToWebNoToken(accessTokenUrl, "GET", "");
	    			
	    			System.out.println("wlyLogin tokenStr length:"+(tokenStr == null ? 0 : tokenStr.length()));
	    			
	            	JSONObject jsonObject = JSONObject.fromObject(tokenStr);
	            	int jsonCode = 0;
	            	String token = "";
	            	
	            	if(jsonObject != null)
	            	{
	            		// A token reply whose code is not 200 leaves token empty, but the
	            		// user-info call is still made; login happens only if that reply also
	            		// carries code 200.
	            		jsonCode = jsonObject.getInt("code");
	            		if(jsonCode == 200)
	            		{
	            			JSONObject tokenObject = jsonObject.getJSONObject("data");
	            			
	            			token = tokenObject.getString("token");
	            		}
	            	}
	            	
	            	System.out.println("wlyLogin token:"+((token == null || token.length() == 0) ? "" : "******"));
	            	// This output leaves the secret out of the user-info URL.
	            	System.out.println("wlyLogin userInfoUrl:"+wlyApiUrl + "/tcc-user-center/oauth2/authorizationCode/userInfo?appId="+wlyApiAppid);
	            	
	    			String userInfoStr = ZThttpClient.connectToWeb(userInfoUrl, "GET",token, "");
	    			
	            	System.out.println("wlyLogin userInfoStr:"+userInfoStr);
	            	
	    			JSONObject userInfoObject = JSONObject.fromObject(userInfoStr);
	    			
	            	if(userInfoObject != null && userInfoObject.getInt("code") == 200)
	            	{
	            		JSONObject userObject = userInfoObject.getJSONObject("data");
	            		
	            		String userName = userObject.getString("userName");
	            		String nickName = userObject.getString("nickName");
	            		String mobilePhone = userObject.getString("mobilePhone");
	            		
	            		if(userName == null) userName = "";
	            		if(nickName == null) nickName = "";
	            		if(mobilePhone == null) mobilePhone = "";
	            		
	            		try
    					{
	            			// The external account is matched to a local reader only by mobile
	            			// phone: first in the main reader table with userFlag 1, then in the
	            			// temporary table with userFlag 0.
	            			readerBean = DAOFactory.getReaderDAO().getBeanByMobile(mobilePhone);	
	            			
	            			readerBean.setUserFlag(1);
	            			session.setAttribute("SessionReaderBean", readerBean);
    					}
    					catch(ObjectNotFoundException ex)
    					{
    						try
    						{
		            			readerBean = DAOFactory.getReaderDAO().getTmpReaderBeanByMobile(mobilePhone);
		            			
		            			readerBean.setUserFlag(0);
		            			session.setAttribute("SessionReaderBean", readerBean);
    						}
    						catch(ObjectNotFoundException exx)
    						{
    							// unknown mobile: register a temporary reader
    							try
	    						{
    								String libcode = NetOfficeConfig.getSsoSyncLibcode();

    								// The mobile number is passed in three argument positions, and
    								// the external userName is passed as the name. The new reader
    								// is read back by mobile so the session holds the stored bean.
    								DAOFactory.getTmpReaderDAO().createTmpReader(mobilePhone, mobilePhone,
    										userName, 1, now, mobilePhone, "", libcode, 1, "");
    								
			            			readerBean = DAOFactory.getReaderDAO().getTmpReaderBeanByMobile(mobilePhone);
			            			readerBean.setUserFlag(0);
			            			session.setAttribute("SessionReaderBean", readerBean);
	    						}
    							catch(Exception exxx)
    							{
    								// If registration fails, the error is printed and readerBean
    								// stays null, so the failure JSON below is sent.
    								System.out.println("wlyLogin createTmpReader:"+exxx);
    							}
    						}
    					}
	            	}	
	            	
	    			if(readerBean != null)
	    			{
		    			// After a successful login, a non-empty relative returnUrl gets a
		    			// redirect; otherwise a JSON success reply is written.
		    			if(returnUrl.length() != 0)
		    			{
			    			response.sendRedirect(returnUrl);
			    			return;
		    			}	    				
		    			
				    	JSONObject json = new JSONObject();
				    	json.put("state", 1);
						json.put("message", "自动登录成功！");

						response.setStatus(HttpServletResponse.SC_OK);
				        response.setContentType("text/plain; charset=UTF-8");
				        PrintWriter out = response.getWriter();
				        out.print(json.toString());
				        out.close();
		        
						return;		    				
	    			}
	    			else
	    			{
				    	JSONObject json = new JSONObject();
				    	json.put("state", 0);
						json.put("message", "自动登录失败！");

						response.setStatus(HttpServletResponse.SC_OK);
				        response.setContentType("text/plain; charset=UTF-8");
				        PrintWriter out = response.getWriter();
				        out.print(json.toString());
				        out.close();
		        
						return;		    				
	    			}
	    		}
	    		catch(Exception e)
	    		{
	            	// Any exception, for example an unreachable endpoint or a reply missing code
	            	// or data, is only printed; the request then ends with no status or body
	            	// written.
	            	System.out.println("wlyLogin Exception:"+e);
	    		}					
				
				return;
			}	
			
			if(actionCmd.equals("viewTmpReader") == true)
			{
				String rdid = ParamUtil.getParameter(request, "rdid");
				String password = ParamUtil.getParameter(request, "password");
        		// Returns a temporary reader's profile to callers from the permitted address list
        		// only. The password must match the MD5 digest of the stored value or equal the
        		// configured API password.
        		String smsPassword = NetOfficeConfig.getApiPassword();
        		
        		if(StringUtil.isForbiddenString(rdid)) rdid = "";
        		if(StringUtil.isForbiddenChar(rdid)) rdid = "";

        		boolean isValidate = false;
        		StringBuffer messageBuffer = new StringBuffer();
        		String validateMessage = "";
        		String readerXml = "";
        		
        		String rdName = "";
        		String rdcertify = "";
        		String rdborndate = "";
        		String mobile = "";
        		int rdsex = 0;
        		int actionState = 0;
        		String rdlib = "";
        		
        		// only callers from the permitted IP list are served
        		for(int i = 0;i < hostIpArray.length;i ++)
        		{
        			hostIpStr = hostIpArray[i];
        			if(hostIpStr.equals(clientIp))
        			{
        				isValidate = true;
        				break;
        			}
        		}
        		
        		// Checks run in order, and each later message overwrites the earlier one. An empty
        		// password reports the password message even if the address or rdid check also
        		// failed; an empty rdid with a password given keeps the rdid message and skips the
        		// lookup.
        		if(isValidate == false)
        		{
        			System.out.println("aipPermitIp:"+aipPermitIp);
        			validateMessage = "访问IP："+clientIp+" 不在允许的范围内！";
        		}
        		
        		if(rdid.length() == 0)
        		{
        			isValidate = false;
        			validateMessage = "读者证号不能为空！";
        		}
        		if(password.length() == 0)
        		{
        			isValidate = false;
        			validateMessage = "密码不能为空！";
        		}
        		else
        		{
        			if(isValidate)
        			{
        				String rdPasswd = "";
            			try
            			{
            				ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
            				rdPasswd = readerBean.getRdpasswd();
            				
            				// Unlike the login commands, the stored password value itself is not
            				// accepted here.
            				if(password.equals(MD5.MD5Encode(rdPasswd)) || password.equals(smsPassword))
            				{
            					rdlib = readerBean.getRdlib();
            					rdName = readerBean.getRdname();
            					rdcertify = readerBean.getRdcertify();
            					rdsex = readerBean.getRdsex();
            					// mobile is taken from the temporary reader's login id field.
            					mobile = readerBean.getRdloginid();
            					actionState = readerBean.getActionState();
            					
            					if(rdcertify == null) rdcertify = "";
            					if(mobile == null) mobile = "";
            					// The birth date is formatted only when present; otherwise it
            					// stays empty in the reply.
            					if(readerBean.getRdborndate() != null)
            						rdborndate = DateUtil.formatDate(readerBean.getRdborndate());
            					
                				isValidate = true;
            				}
            				else
            				{
                    			validateMessage = "验证密码不匹配！";
            					isValidate = false;
            				}
            			}
            			catch(Exception e)
            			{
                			// Any lookup failure, not only not-found, is reported as no such
                			// registered reader.
                			validateMessage = "没有此注册读者信息！";
        					isValidate = false;
            			}
            		}
        		}
				
        		JSONObject json = new JSONObject();
		    	json.put("validate", isValidate);
		    	json.put("message", validateMessage);
		    	json.put("rdid", rdid);
		    	json.put("state", actionState);
		    	
		    	json.put("rdname", rdName);
		    	json.put("rdlib", rdlib);
		    	json.put("rdsex", rdsex);
		    	json.put("mobile", mobile);
		    	json.put("rdcertify", rdcertify);
		    	json.put("rdborndate", rdborndate);
				
				response.setStatus(HttpServletResponse.SC_OK);
		        response.setContentType("text/plain; charset=UTF-8");
		        PrintWriter out = response.getWriter();
				out.print(json.toString());
				out.close();
		        
				return;
			}
			
			if(actionCmd.equals("validateLoginSession") == true)
			{
				// Runs the same sync and two-table check as validateLogin but never redirects: the
				// outcome is always JSON carrying the real state, and the session is set on
				// success.
				String returnUrl = ParamUtil.getParameter(request, "returnUrl");
				String rdid = ParamUtil.getParameter(request, "rdid");
				String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
				
				if(StringUtil.isForbiddenString(rdid)) rdid = "";
				if(StringUtil.isForbiddenChar(rdid)) rdid = "";

				if(StringUtil.isForbiddenString(rdpasswd)) rdpasswd = "";
				if(StringUtil.isForbiddenChar(rdpasswd)) rdpasswd = "";
				
				MobileApiUtil.syncReader(rdid,rdpasswd);
				
				if(returnUrl.length() == 0)
					returnUrl = "weixin.do?cmd=listNewAction";
				
				int state = 0;
				String message = "";
				
				int isOtherSystem = NetOfficeConfig.getIsOtherSystem();
				String otherSystemLibrary = NetOfficeConfig.getOtherSystemLibrary();
				System.out.println("AAAAAAAAAAAAAAA isOtherSystem:"+isOtherSystem);
				System.out.println("AAAAAAAAAAAAAAA otherSystemLibrary:"+otherSystemLibrary);
				
				if(isOtherSystem == 1)
				{
					String password = ParamUtil.getParameter(request, "password");		
					
        			password = MDUtil.decodeString(password);
        			
            		if (password.length() > 10)
            		{
            			password = password.substring(10);
            		}	
					
					String syncReaderMessage = "";
					
					if(otherSystemLibrary.equals("nslib") == true)
					{
						message = ReaderUtil.syncNslibReaderMD5(rdid,rdpasswd);
						System.out.println("BBBBBBBBBBBB message:"+message);
					}								
					else if(otherSystemLibrary.equals("gwlib") == true)
					{
						syncReaderMessage = ReaderUtil.syncGwLibReader(rdid,password);
						System.out.println("syncReaderMessage:"+syncReaderMessage);
					}
					else if(otherSystemLibrary.equals("opac") == true)
					{
						String interlibOpacUrl = NetOfficeConfig.getInterlibOpacUrl();
						String interlibOpacUrl2 = NetOfficeConfig.getInterlibOpacUrl2();
						
						syncReaderMessage = ReaderUtil.syncInterlibReader(interlibOpacUrl,rdid, password);
						System.out.println("interlib syncReaderMessage:"+syncReaderMessage);
						
						if(interlibOpacUrl2.length() != 0)
						{
							syncReaderMessage = ReaderUtil.syncInterlibReader(interlibOpacUrl2,rdid, password);
							System.out.println("interlib syncReaderMessage2:"+syncReaderMessage);									
						}
					}
					else if(otherSystemLibrary.equals("interlibScore") == true)
					{
						String libraryCodes = NetOfficeConfig.getLibraryCodes();
						String libraryCodes2 = NetOfficeConfig.getLibraryCodes2();
						String otherSystemSyncUrl = NetOfficeConfig.getOtherSystemSyncUrl();
						String otherSystemSyncUrl2 = NetOfficeConfig.getOtherSystemSyncUrl2();
						
		    			syncReaderMessage = ReaderUtil.syncInterlibServerReader(rdid, rdpasswd,
		    					libraryCodes,otherSystemSyncUrl);
		    			
			    		if(libraryCodes2.length() != 0 && otherSystemSyncUrl2.length() != 0)
			    		{
			    			syncReaderMessage = ReaderUtil.syncInterlibServerReader(rdid, rdpasswd,
			    					libraryCodes2,otherSystemSyncUrl2);				    						    			
			    		}												
					}
				}					
				
	    		String ssoServerUrl = NetOfficeConfig.getSsoServerUrl();
				
				if(ssoServerUrl.length() != 0)
				{
					ReaderUtil.syncSsoReader(rdid, rdpasswd);
				}					
				
				// The main reader table is checked first and the temporary table only on
				// ObjectNotFoundException, with userFlag set to 1 or 0 accordingly.
				try
    			{
	        		ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
        			String password = readerBean.getRdpasswd();
        			
        			if(password == null)
        				password = "";
        			
        			if(rdpasswd.equals(MD5.MD5Encode(password)) || rdpasswd.equals(password))
        			{
	        			readerBean.setUserFlag(1);
        				session.setAttribute("SessionReaderBean", readerBean);
        				
        				state = 1;
        				message = "验证成功！";
        			}
        			else
        			{
        				message = "证号或密码验证失败！";
        			}
    			}
        		catch(ObjectNotFoundException e)
        		{
        			try
        			{
	        			ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
	        			String password = readerBean.getRdpasswd();
	        			if(password == null)
	        				password = "";
	        			
        				if(rdpasswd.equals(MD5.MD5Encode(password)) || rdpasswd.equals(password))
	        			{
    	        			readerBean.setUserFlag(0);
	        				session.setAttribute("SessionReaderBean", readerBean);
	        				
	        				state = 1;
	        				message = "验证成功！";
	        			}
	        			else
	        			{
	        				message = "证号或密码验证失败！";
	        			}
        			}
        			catch(ObjectNotFoundException ex)
        			{
        				state = 0;
        				message = "证号或密码验证失败！";
        			}
        		}	
    			
		    	// state is 1 only after a password matched and the bean was stored in the session.
		    	JSONObject json = new JSONObject();
		    	json.put("state", state);
				json.put("message", message);
				
				response.setStatus(HttpServletResponse.SC_OK);
		        response.setContentType("text/plain; charset=UTF-8");
		        PrintWriter out = response.getWriter();
		        out.print(json.toString());
		        out.close();
        
				return;
			}				
    	}
    	catch(Exception e)
    	{ 
    		// Only the exception's toString text is carried into the ServletException; the
    		// original exception is not attached as its cause.
    		throw new ServletException(e.toString());
		}
    }
}
