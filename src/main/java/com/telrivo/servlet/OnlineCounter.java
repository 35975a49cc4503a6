/*
 * Keeps a process-wide count of online sessions in a static field and mirrors it into a per-day
 * visit statistics row through the integral-log DAO. raise and reduce are both static
 * synchronized, so the counter change and the database write run under the class lock, one caller
 * at a time. Each call looks up the row for the configured library code and today's date and
 * updates it, or creates it when the lookup throws ObjectNotFoundException. Any other failure is
 * swallowed, so the in-memory count still changes when the database write fails.
 */
package com.telrivo.servlet;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionVisitStatBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.DateUtil;

import java.sql.Timestamp;

public class OnlineCounter {

/**
     * 当前在线数目
     */
    private static int online = 0;

    /**
     * Holds the maximum read from today's stat row on the last successful lookup; every raise or
     * reduce call overwrites it rather than accumulating it here.
     */
    private static int maxOnline = 0;

    public static int getOnline() {
        return online;
    }
    /**
     * Increments the count, then writes it as cur_online_count and, when it beats the stored
     * maximum, as a new max_online_count stamped with the current time. Example: with a stored max
     * of 5 and online going from 5 to 6, cur becomes 6 and max becomes 6 at writeTime; going from
     * 4 to 5 only updates cur.
     */
    public static synchronized void raise() {
        online++;
        try{
        	String libcode = NetOfficeConfig.getLibraryCodes();
        	if(libcode==null) {libcode = "";}
        	libcode = libcode.trim();
        	String actionLibcode = libcode;
        	// An empty or missing library code configuration falls back to the key 999, so lookup
        	// and creation always use the same non-empty code.
        	if (actionLibcode.length()==0){actionLibcode = "999";}
            Timestamp writeTime = DateUtil.getCurrentCNTimestamp();
        	try {
        		String actionDate = DateUtil.formatDate(writeTime);
        		ActionVisitStatBean actionVisitStatBean = DAOFactory.getIntegralLogDAO().getActionVisitStatBeanByDate(actionLibcode, actionDate);
        		int recno = actionVisitStatBean.getId();
        		maxOnline = actionVisitStatBean.getMaxOnlineCount();//获取最大在线数
        		Timestamp maxOnlineTime = actionVisitStatBean.getMaxOnlineTime();//获取最大在线数日期
                // The existing max time is passed back unchanged, so refreshing the current count
                // does not move the timestamp of the peak.
                DAOFactory.getIntegralLogDAO().updateFieldCountMaxOnline(recno,"cur_online_count",online,maxOnlineTime);
                if(online>maxOnline)
                {
                    DAOFactory.getIntegralLogDAO().updateFieldCountMaxOnline(recno,"max_online_count",online,writeTime);                	
                }
        	}
        	catch (ObjectNotFoundException exe){
        		// No row exists yet for this code and date, so one is created with every traffic
        		// counter at zero and both the current and maximum online counts set to the new
        		// count, timed at writeTime.
        		int webHomeViewCount = 0;//首页浏览人次
                int weixinHomeViewCount = 0;//首页浏览人次
                int webLoginCount = 0;//登录次数
                int webViewCount = 0;//页面浏览人次
                int weixinViewCount = 0;//页面浏览人次
                int libraryCommendCount = 0;//分馆推荐浏览人次
                int webEnterForCount = 0;//参与人次
                int weixinEnterForCount = 0;//参与数量
                int webSignCount = 0;//报名次数
                int weixinSignCount = 0;//报名次数
                int weixinLoginCount = 0;//微信登录次数
                int apiViewCount = 0;//移动端人次
                int apiEnterForCount = 0;//移动端访问相关
                int curOnlineCount = online;//当前在线人数统计
                int maxOnlineCount = online;//最大在线统计

        		DAOFactory.getIntegralLogDAO().createVisitStat(webHomeViewCount, weixinHomeViewCount, webLoginCount, webViewCount, weixinViewCount, libraryCommendCount, webEnterForCount, weixinEnterForCount, webSignCount, weixinSignCount, writeTime, actionLibcode, weixinLoginCount, apiViewCount, apiEnterForCount, curOnlineCount, maxOnlineCount, writeTime, 0, 0);
        	}
        }catch (Exception exe){
        	//do nothing
        }
    }

    /**
     * Decrements the count, floored at zero so an extra call cannot drive it negative, and writes
     * only cur_online_count, so a decrease never changes the stored maximum.
     */
    public static synchronized void reduce() {
        online--;
        if (online < 0) {
            online = 0;
        }
        try{
        	String libcode = NetOfficeConfig.getLibraryCodes();
        	if(libcode==null) {libcode = "";}
        	libcode = libcode.trim();
        	String actionLibcode = libcode;
        	if (actionLibcode.length()==0){actionLibcode = "999";}
            Timestamp writeTime = DateUtil.getCurrentCNTimestamp();
        	try {
        		String actionDate = DateUtil.formatDate(writeTime);
        		ActionVisitStatBean actionVisitStatBean = DAOFactory.getIntegralLogDAO().getActionVisitStatBeanByDate(actionLibcode, actionDate);
        		int recno = actionVisitStatBean.getId();
        		maxOnline = actionVisitStatBean.getMaxOnlineCount();//获取最大在线数
        		Timestamp maxOnlineTime = actionVisitStatBean.getMaxOnlineTime();//获取最大在线数日期
                DAOFactory.getIntegralLogDAO().updateFieldCountMaxOnline(recno,"cur_online_count",online,maxOnlineTime);
        	}
        	catch (ObjectNotFoundException exe){
        		// Uses the same first-write-of-the-day creation as raise, so a logout can also
        		// start the row; cur and max both start at the already-decremented count.
        		int webHomeViewCount = 0;//首页浏览人次
                int weixinHomeViewCount = 0;//首页浏览人次
                int webLoginCount = 0;//登录次数
                int webViewCount = 0;//页面浏览人次
                int weixinViewCount = 0;//页面浏览人次
                int libraryCommendCount = 0;//分馆推荐浏览人次
                int webEnterForCount = 0;//参与人次
                int weixinEnterForCount = 0;//参与数量
                int webSignCount = 0;//报名次数
                int weixinSignCount = 0;//报名次数
                int weixinLoginCount = 0;//微信登录次数
                int apiViewCount = 0;//移动端人次
                int apiEnterForCount = 0;//移动端访问相关
                int curOnlineCount = online;//当前在线人数统计
                int maxOnlineCount = online;//最大在线统计
        		DAOFactory.getIntegralLogDAO().createVisitStat(webHomeViewCount, weixinHomeViewCount, webLoginCount, webViewCount, weixinViewCount, libraryCommendCount, webEnterForCount, weixinEnterForCount, webSignCount, weixinSignCount, writeTime, actionLibcode, weixinLoginCount, apiViewCount, apiEnterForCount, curOnlineCount, maxOnlineCount, writeTime, 0, 0);
        	}
        }catch (Exception exe){
        	//do nothing
        }
    }
}
