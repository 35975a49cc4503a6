/*
 * A Quartz job that uploads today's activity specials for each configured branch to an external
 * API. The configuration string yields a branch code, sub-library id, secret and optional category
 * ids for each branch. For each branch it queries specials created today with non-zero state,
 * reloads each one by id, and posts it as a signed form with its poster file. Replies whose JSON
 * code is 200 count as successes. Per-branch start and end summaries go to standard output, and an
 * empty API URL turns the whole job off.
 */
package com.telrivo.job;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.MD5;

import freemarker.template.utility.StringUtil;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.UUID;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * ZslibUploadJob 上传分馆活动数据工作类。
 *
 */
public class ZslibUploadJob implements Job { 
	
	private static int count	= 0;
	private static Logger log = (Logger) Logger.getInstance(ZslibUploadJob.class);//log4j对象
	
	public ZslibUploadJob() { 
    	
    }
    
    public void execute(JobExecutionContext context) throws JobExecutionException { 
           
    	   try {
    		   
    		   // The query below compares this value with create_time rendered as YYYY-MM-DD, so
    		   // only specials created on the current date are picked up.
    		   String today = DateUtil.formatDate(DateUtil.getCurrentCNTimestamp());
    		   String zslibApiUrl = NetOfficeConfig.getZslibApiUrl();
    		   String zslibApiPicPath = NetOfficeConfig.getZslibApiPicPath();
    		   String zslibApiConfig = NetOfficeConfig.getZslibApiConfig();
    		   System.out.println("ZslibUploadJob zslibApiUrl：" + zslibApiUrl);
    		   System.out.println("ZslibUploadJob zslibApiPicPath：" + zslibApiPicPath);
    		   if (zslibApiUrl.length() != 0) {
    			   // 配置格式：分馆代码:sub_lib_id:secret[:分类ID]，多项以 | 分隔
    			   String[] zslibApiConfigArray = StringUtil.split(zslibApiConfig, '|');
    			   if (zslibApiConfigArray != null & zslibApiConfigArray.length > 0) {
    				   // For example, the entry "A01:17:abc:5" gives libcode A01, subLibId 17,
    				   // secret abc and categoryIds 5.
    				   for (int i = 0; i < zslibApiConfigArray.length; i++) {
    					   String zslibApi = zslibApiConfigArray[i];
    					   String[] zslibApiArray = StringUtil.split(zslibApi, ':');
    					   String libcode = "";
    					   String subLibId = "";
    					   String secret = "";
    					   String categoryIds = "";
    					   // An entry with fewer than three parts leaves libcode, subLibId and
    					   // secret empty, so the query looks for libcode = '' and any upload
    					   // carries an empty sub_lib_id and secret.
    					   if (zslibApiArray.length > 2) {
    						   libcode = zslibApiArray[0];
    						   subLibId = zslibApiArray[1];
    						   secret = zslibApiArray[2];
    					   }
    					   if (zslibApiArray.length > 3) {
    						   categoryIds = zslibApiArray[3];
    					   }
    					   
    					   String limit = "libcode = '" + libcode + "' AND state != 0 AND TO_CHAR(create_time, 'YYYY-MM-DD') = '" + today + "'";
    					   
    					   // The helper's result is placed inside IN (...), so it must be a
    					   // comma-separated id list; the query is then restricted to the
    					   // configured categories and what the helper derives from them.
    					   if (categoryIds.length() != 0) {
    						   String childCategoryIdsStr = CommonUtil.getZslibUploadChildCategoryIdsStr(categoryIds);
    						   limit = limit + " AND category_id IN (" + childCategoryIdsStr + ")";
    					   }

    					   // Ascending create_time means specials are uploaded oldest first within
    					   // the day.
    					   Collection specialBeans = DAOFactory.getIntegralActSpecialDAO().getSpecialBeansByLimitBySort(limit, "create_time", "ASC");		

    					   String nowTime = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
    					   System.out.println(nowTime + " ===================ZslibUploadJob==start==================");
    					   System.out.println(nowTime + " 分馆代码：" + libcode);
    					   System.out.println(nowTime + " 活动记录数量：" + specialBeans.size());
    					   int success = 0;
    					   int error = 0;
    					   for (Iterator specialIter = specialBeans.iterator(); specialIter.hasNext();) {

    						   IntegralActSpecialBean specialBean = (IntegralActSpecialBean)specialIter.next();
    						   // The list bean is replaced by the record getBean returns for the
    						   // same id, and the poster name and form fields below are read from
    						   // it.
    						   specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialBean.getId());
    						   String playbillPic = specialBean.getPlaybillPic();
    						   if (playbillPic == null) {
    							   playbillPic = "";
    						   }
    						   // When there is no poster name, photoFile stays null and is still
    						   // passed as the photo field.
    						   File photoFile = null;
    						   if (playbillPic.length() != 0) {
    							   photoFile = new File(zslibApiPicPath + File.separator + playbillPic);
    						   }

    						   try {

    							   // The timestamp is milliseconds since the epoch and the nonce
    							   // is a random UUID; the signature is the MD5 of timestamp,
    							   // nonce and branch secret joined with no separator, so the
    							   // receiver can recompute it.
    							   String timestamp = String.valueOf(DateUtil.getCurrentCNTimestamp().getTime());
    							   UUID uuid = UUID.randomUUID();
    							   String nonce = uuid.toString();
    							   String signature = MD5.MD5Encode(timestamp + nonce + secret);
    							   String actStartTime = DateUtil.formatWatchTime(specialBean.getActStartTime());
    							   String actEndTime = DateUtil.formatWatchTime(specialBean.getActEndTime());
    							   // The 30000 ms timeout bounds the request, so one slow call
    							   // delays the branch loop by at most that long before it throws
    							   // into the catch below.
    							   HttpResponse response = HttpRequest.post(zslibApiUrl)
    									   .form("timestamp", timestamp)
    									   .form("nonce", nonce)
    									   .form("signature", signature)
    									   .form("title", specialBean.getName())
    									   .form("content", specialBean.getSpecialDesc())
    									   .form("time", actStartTime)
    									   .form("end_time", actEndTime)
    									   .form("location", specialBean.getActionSite())
    									   .form("sub_lib_id", subLibId)
    									   .form("theme", "")
    									   .form("type", "活动")
    									   .form("author", "")
    									   .form("phone", "")
    									   .form("photo", (Object) photoFile)
    									   .timeout(30000)//超时，连接和数据传输时间 30 S
    									   .execute();

    							   String returnJson = response.body();
    							   nowTime = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
    							   System.out.println(nowTime + " actionUpload returnJson:" + returnJson);
    							   // A missing body counts as one failure and moves on to the next
    							   // special.
    							   if (returnJson == null) {
    								   error++;
    								   continue;
    							   }
    							   JSONObject returnObject = JSONObject.fromObject(returnJson);
    							   if (returnObject == null) {
    								   error++;
    								   continue;
    							   }
    							   // A reply without a numeric code field throws here and is
    							   // handled by the catch below instead of the counters.
    							   int code = returnObject.getInt("code");
    							   if (code == 200) {
    								   success++;
    							   }
    							   else {
    								   error++;
    							   }

    						   }			      
    						   catch (Exception e) {
    							   // Per-special exceptions are printed and the loop goes on, and
    							   // such specials are counted as neither success nor failure, so
    							   // the two totals can add up to less than the record count.
    							   System.out.println("actionUpload Exception:" + e);
    						   }
    					   }
    					   // The closing summary repeats the record count next to the success and
    					   // failure totals for this branch.
    					   nowTime = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
    					   System.out.println(nowTime + " ===================ZslibUploadJob==end==================");
    					   System.out.println(nowTime + " 分馆代码：" + libcode);
    					   System.out.println(nowTime + " 活动记录数量：" + specialBeans.size());
    					   System.out.println(nowTime + " 同步成功数量：" + success);
    					   System.out.println(nowTime + " 同步失败数量：" + error);
    				   }
    			   }
    		   }
           } 
            
           catch(Exception ex){
        	   // An exception outside the per-special try, such as a malformed configuration or a
        	   // failing query, stops every remaining branch for this run.
        	   System.out.println("ReaderSyncJob exception:" + ex.toString());
           }
	 } 
}
