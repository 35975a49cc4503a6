/*
 * A Quartz job that pushes library logs to another system through WatchWebHandler, but only when
 * the configuration marks this deployment as an other-system install of type "interlibScore". It
 * syncs one set of library codes to one URL, then a second set to a second URL if both are
 * configured. Each run reads the configuration afresh, so changes take effect on the next fire.
 */
package com.telrivo.job;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.util.WatchWebHandler;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * SyncOtherLibraryLogJob是运用quartz实现对其他系统分馆日志的同步的工作类。
 *
 */
public class SyncOtherLibraryLogJob implements Job { 
	
	/**
	 * A fresh handler comes with each job instance, and Quartz's default job factory builds a new
	 * instance for every fire.
	 */
	private WatchWebHandler watchWebHandler = new WatchWebHandler();
	private String validateDate = "";
	private static int count	= 0;
	private static Logger log = (Logger) Logger.getInstance(SyncOtherLibraryLogJob.class);//log4j对象
	
    public SyncOtherLibraryLogJob() { 
    	
    }
    
    public void execute(JobExecutionContext context) throws JobExecutionException { 
           
    	   try {

    		   int isOtherSystem = NetOfficeConfig.getIsOtherSystem();
    		   String otherSystemLibrary = NetOfficeConfig.getOtherSystemLibrary();
    		   // A missing library type is turned into an empty string so the equals check below
    		   // can run, and it then simply fails the gate.
    		   if (otherSystemLibrary == null){
    			   otherSystemLibrary = "";
    		   }
        	   if (isOtherSystem == 1 && otherSystemLibrary.equals("interlibScore")){
        		   
        		   String libraryCodes = NetOfficeConfig.getLibraryCodes();
        		   String libraryCodes2 = NetOfficeConfig.getLibraryCodes2();
        		   String otherSystemSyncUrl = NetOfficeConfig.getOtherSystemSyncUrl();
        		   String otherSystemSyncUrl2 = NetOfficeConfig.getOtherSystemSyncUrl2();
        		   watchWebHandler.syncServerOtherLibcodeLog(libraryCodes, otherSystemSyncUrl);
        		   // The first sync always runs once the gate passes, while the second runs only
        		   // when both its codes and its URL are non-empty.
        		   if (libraryCodes2.length() != 0 && otherSystemSyncUrl2.length() != 0) {
            		   watchWebHandler.syncServerOtherLibcodeLog(libraryCodes2, otherSystemSyncUrl2);
        		   }
        	   }
    			 
           } 
            
           catch(Exception ex){
        	   // The exception is printed and not rethrown, so Quartz records a normal completion;
        	   // if the first sync throws, the second is skipped.
        	   System.out.println("SyncOtherLibraryLogJob exception:" + ex.toString());
           }
	 } 
}
