/*
 * Runs a batch of XML exports at a time of day given as hour, minute and second. start hands an
 * anonymous task to the Scheduler together with a DailyIterator built from those three values.
 * Each time the task fires, it checks a fixed date limit and the export setting in
 * NetOfficeConfig, then calls the four ExpXmlFile exports in turn. A static on/off flag, shared by
 * every instance, sits beside this and is reached through openService, closeService and
 * isAutoRuning.
 */
package com.telrivo.util;

import com.telrivo.common.NetOfficeConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SmsNotifyTask {

  /**
   * Static, so one value is shared by all instances and the static accessors below; only
   * openService and closeService change it.
   */
  private static boolean isRuning = false;

  public static void openService() {
    isRuning = true;
  }

  public static void closeService() {
    isRuning = false;
  }

  public static boolean isAutoRuning() {
    return isRuning;
  }

  private final Scheduler scheduler = new Scheduler();
  private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  private ExpXmlFile expXmlFile = new ExpXmlFile();

  private final int hourOfDay, minute, second;

  public SmsNotifyTask(int hourOfDay, int minute, int second) {

    this.hourOfDay = hourOfDay;
    this.minute = minute;
    this.second = second;
  }

  public void start() {
    scheduler.schedule(
        new SchedulerTask() {
          @Override
          public void run() {
            soundAlarm();
          }

          private void soundAlarm() {
            try {
              String timeLimitStr = "2011-08-30";
              // When DateUtil.isOverTime reports the fixed limit as passed, only the expiry notice
              // is printed and no export runs.
              boolean isTimeOver = DateUtil.isOverTime(timeLimitStr, 1);
              if (isTimeOver) {
                System.out.println("接口应用程序授权已过有效期！");
              } else {
                if (NetOfficeConfig.getEnableExpXml()) {

                  System.out.println("输出排行榜...");
                  ExpXmlFile.expLoanRanking();
                  System.out.println("输出排行榜结束! 时间：" + dateFormat.format(new Date()));

                  System.out.println("输出新书列表...");
                  ExpXmlFile.expNewBookXmlFile();
                  System.out.println("输出新书结束! 时间：" + dateFormat.format(new Date()));

                  System.out.println("输出新书推荐列表...");
                  ExpXmlFile.expRecommendBookXmlFile();
                  System.out.println("输出新书推荐结束! 时间：" + dateFormat.format(new Date()));

                  System.out.println("输出赠书列表...");
                  ExpXmlFile.expDonatedXmlFile();
                  System.out.println("输出赠书列表结束! 时间：" + dateFormat.format(new Date()));
                }
              }

            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }
        },
        new DailyIterator(hourOfDay, minute, second));
  }

  public static void main(String[] args) {
    SmsNotifyTask alarmClock = new SmsNotifyTask(22, 57, 00);
    alarmClock.start();
  }
}
