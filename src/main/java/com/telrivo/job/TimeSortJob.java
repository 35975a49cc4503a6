/*
 * A Quartz job that recomputes the display order of activity specials for each library. Libraries
 * come from the PLibcode table and are optionally narrowed to the semicolon-separated codes in the
 * configuration. Specials whose end time is still ahead of the database clock get sort state 1 and
 * an index rising with start time. Specials that ended in the last seven days get sort state 0, an
 * index rising as start time goes back, and their show-top mark cleared. Older specials are left
 * as they are.
 */
package com.telrivo.job;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.PLibcodeBean;
import com.telrivo.util.DateUtil;
import com.telrivo.util.StringUtil;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * TimeSortJob是运用quartz实现对活动资源排序的工作类。
 *
 */
public class TimeSortJob implements Job { 
	
	private String validateDate = "";
	private static int count	= 0;
	private static Logger log = (Logger) Logger.getInstance(TimeSortJob.class);//log4j对象
	
    public TimeSortJob() { 
    	
    }
    
    public void execute(JobExecutionContext context) throws JobExecutionException { 
           
    	   try {

    		   String libraryCodes = NetOfficeConfig.getLibraryCodes();
    		   // For example, "A;B" gives ["A","B"]; an empty array switches the filter below off,
    		   // so every library is processed.
    		   String[] libcodeArray = StringUtil.getStringArray(libraryCodes, ";");
    		   Timestamp now = DateUtil.getCurrentCNTimestamp();
    		   String nowStr = DateUtil.formatDate(now);
    		   Collection pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
    		   
    		   for (Iterator pLibcodeIter = pLibcodeBeans.iterator(); pLibcodeIter.hasNext();) {
    			   PLibcodeBean pLibcodeBean = (PLibcodeBean)pLibcodeIter.next();
    			   String libcode = pLibcodeBean.getLibcode();
    			   // A null code becomes empty, so it only matches an empty entry in the
    			   // configured list.
    			   if (libcode == null) {
    				   libcode = "";
    			   }
    			   if (libcodeArray.length > 0) {
    				   String libcodeStr = "";
    				   boolean isFind = false;
    				   for (int i = 0; i < libcodeArray.length; i++) {
    					   libcodeStr = libcodeArray[i];
    					   if (libcodeStr == null) {
    						   libcodeStr = "";
    					   }
    					   if (libcodeStr.equals(libcode)) {
    						   isFind = true;
    						   break;
    					   }
    				   }
    				   
    				   // A library missing from a non-empty configured list is skipped without
    				   // touching its specials.
    				   if (!isFind) {
    					   continue;
    				   }
    			   }
    			   
    			   // SYSDATE is the database clock, not the JVM's, so "still running" is judged by
    			   // the database server's time.
    			   String limit1 = "libcode = '" + libcode + "' AND act_end_time > SYSDATE";
        		   Collection specialBeans1 = DAOFactory.getIntegralActSpecialDAO().getSpecialBeansByLimitBySort(limit1, "act_start_time", "ASC");
        		   // The index follows the ascending start-time order of the query: specials
        		   // starting first, second and third get 0, 1 and 2.
        		   int count1 = 0;
        		   for (Iterator specialIter = specialBeans1.iterator(); specialIter.hasNext();) {
        			   IntegralActSpecialBean specialBean = (IntegralActSpecialBean)specialIter.next();
        			   int specialId = specialBean.getId();
        			   // A failed update is ignored, but the counter still moves on, so that
        			   // special keeps its old values and leaves a gap in the sequence.
        			   try {
            			   DAOFactory.getIntegralActSpecialDAO().updateSortStateFlag(specialId, 1);
            			   DAOFactory.getIntegralActSpecialDAO().updateSortTimeFlag(specialId, count1);
        			   }
        			   catch (Exception e) {
        				   
        			   }
        			   count1++;
        		   }
        		   // Both bounds are strict, so a special ending exactly at SYSDATE or exactly
        		   // seven days earlier falls into neither query and keeps its previous sort
        		   // values.
        		   String limit2 = "libcode = '" + libcode + "' AND act_end_time > SYSDATE - 7 AND act_end_time < SYSDATE";
        		   Collection specialBeans2 = DAOFactory.getIntegralActSpecialDAO().getSpecialBeansByLimitBySort(limit2, "act_start_time", "DESC");
        		   // Descending start time here means the most recently started of the ended
        		   // specials gets index 0.
        		   int count2 = 0;
        		   for (Iterator specialIter = specialBeans2.iterator(); specialIter.hasNext();) {
        			   IntegralActSpecialBean specialBean = (IntegralActSpecialBean)specialIter.next();
        			   int specialId = specialBean.getId();
        			   try {
            			   DAOFactory.getIntegralActSpecialDAO().updateSortStateFlag(specialId, 0);
            			   DAOFactory.getIntegralActSpecialDAO().updateSortTimeFlag(specialId, count2);
            			   // Only ended specials lose their show-top mark; the first loop never
            			   // changes it.
            			   DAOFactory.getIntegralActSpecialDAO().cancelShowTop(specialId);
        			   }
        			   catch (Exception e) {
        				   
        			   }
        			   count2++;
        		   }
    		   }
    		    
           } 
            
           catch(Exception ex){
        	   // An exception outside the per-special try, such as a failing query, stops the
        	   // remaining libraries for this run.
        	   System.out.println("TimeSortJob exception:" + ex.toString());
           }
	 } 
}
