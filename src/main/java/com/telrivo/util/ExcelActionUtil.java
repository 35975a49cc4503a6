/*
 * Imports activity records from the first sheet of a spreadsheet. Each row becomes an
 * IntegralActSpecialBean saved through the DAO: its text and dates come from fixed columns, and
 * the other settings are copied unchanged from the method's arguments. The file is first opened as
 * .xlsx. If opening or reading it that way throws outside the per-row handling, it is reopened and
 * processed as .xls by an identical loop. Rows are read from index 0 until the first row whose
 * first cell is blank, and the counts of rows tried, saved and failed, plus one message per failed
 * row, are returned in a MessageBean.
 */
package com.telrivo.util;

import com.telrivo.db.DAOFactory;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.MessageBean;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelActionUtil {

	
	/**
	 * Columns 0 to 12 feed, in order: the name, the enrolment limit, the site, the description,
	 * the activity start and end, the guest, the enrolment start and end, the sign start and end,
	 * and the minimum and maximum age. The method never throws. Per-row failures are counted and
	 * reported, and anything else is swallowed, leaving the counts as they stood when it happened.
	 */
	public static MessageBean loadSpecial(String libcode, String createtime, int category, int acttype, int state, int scoretype,
			int scores, int publishtype, int isneedauditing, int isnotsign, int isnotbadattendance, String curUser, String filepath, String enterfortime, 
			String signtime) {
		String message = "";
		// Holds one entry per failed row, in sheet order, and is handed unchanged to the
		// MessageBean at the end.
		Vector errorRowV = new Vector();
		MessageBean messageBean = new MessageBean();
		// Each processed row increments total and exactly one of success or error, so success plus
		// error always equals total.
		int total = 0;
		int success = 0;
		int error = 0;
		try {
			// This creation time is shared by every imported row. A non-empty createtime that
			// DateUtil can parse replaces the current time, and a parse failure silently keeps the
			// current time. A null createtime throws into the outermost empty catch, so nothing is
			// imported and every count stays zero.
			Timestamp curCNTimestamp = DateUtil.getCurrentCNTimestamp();
			if (createtime.length() != 0) {
				try {
					curCNTimestamp = DateUtil.changeTimestamp(createtime);
				} catch (Exception e) {
				}
			}
			InputStream is = null;
			try {
				Workbook wb = null;
				try {
				
					// The path constructor fails for files that are not .xlsx, which sends control
					// to the .xls fallback before any row is counted.
					wb = new XSSFWorkbook(filepath);
					Sheet sheet = wb.getSheetAt(0);
					// getLastRowNum is zero-based, hence the +1. Row 0 is handled like any other
					// row, so a header row with text in its first cell is attempted as a record.
					for(int j = 0; j < (sheet.getLastRowNum() + 1); j++) {
						//获取数据行对象
						Row row = sheet.getRow(j);
						// bu becomes true only after the DAO create succeeds; otherwise mes1
						// carries the exception text reported for this row.
						boolean bu = false;
						String mes1 = "";
						String cardNumber = "";
						try {
							//得到一行中的每个单元格
							Cell hc0 = row.getCell(0);
							Cell hc1 = row.getCell(1);
							Cell hc2 = row.getCell(2);
							Cell hc3 = row.getCell(3);
							Cell hc4 = row.getCell(4);
							Cell hc5 = row.getCell(5);
							Cell hc6 = row.getCell(6);
							Cell hc7 = row.getCell(7);
							Cell hc8 = row.getCell(8);
							Cell hc9 = row.getCell(9);
							Cell hc10 = row.getCell(10);
							Cell hc11 = row.getCell(11);
							Cell hc12 = row.getCell(12);

							String name = "";
							//注意：单元格类型为文本类型，才可以用此种方法读取
							if (hc0 != null) {
								// setCellType rewrites the cell in the in-memory workbook so that
								// a numeric value can be read as text, for example a numeric 3 is
								// read as "3".
								hc0.setCellType(Cell.CELL_TYPE_STRING);
								name = hc0.getStringCellValue();
							}
							if (name == null) {
								name = "";
							}
							name = name.trim();
							// A blank first column ends the whole import, not just this row. The
							// loop breaks before the row is counted, so later rows are never read
							// even if they hold data.
							if (name.length() == 0) {
								break;
							}

							String enterForLimitNumstr = "";
							//注意：单元格类型为文本类型，才可以用此种方法读取
							if (hc1 != null) {
								hc1.setCellType(Cell.CELL_TYPE_STRING);
								enterForLimitNumstr = hc1.getStringCellValue();
							}
							String actsite = "";
							//注意：单元格类型为文本类型，才可以用此种方法读取
							if (hc2 != null) {
								hc2.setCellType(Cell.CELL_TYPE_STRING);
								actsite = hc2.getStringCellValue();
							}
							String desc = "";
							//注意：单元格类型为文本类型，才可以用此种方法读取
							if (hc3 != null) {
								hc3.setCellType(Cell.CELL_TYPE_STRING);
								desc = hc3.getStringCellValue();
							}
							String guest = "";
							//注意：单元格类型为文本类型，才可以用此种方法读取
							if (hc6 != null) {
								hc6.setCellType(Cell.CELL_TYPE_STRING);
								guest = hc6.getStringCellValue();
							}
							String minAge = "";
							//注意：单元格类型为文本类型，才可以用此种方法读取
							if (hc11 != null) {
								hc11.setCellType(Cell.CELL_TYPE_STRING);
								minAge = hc11.getStringCellValue();
							}
							String maxAge = "";
							//注意：单元格类型为文本类型，才可以用此种方法读取
							if (hc12 != null) {
								hc12.setCellType(Cell.CELL_TYPE_STRING);
								maxAge = hc12.getStringCellValue();
							}
							
							String enterForStartTimestr = "";
							String enterForEndTimestr = "";
							String signStartTimestr = "";
							String signEndTimestr = "";
							String actStartTimestr = "";
							String actEndTimestr = "";
							// Every window defaults to the current time. That default is replaced
							// by the enterfortime or signtime argument when it parses, and then by
							// the row's own date cell when that cell is non-zero. The precedence
							// is therefore cell, then argument, then now; the activity times have
							// no argument and fall straight back to now.
							Timestamp enterForStartTime = DateUtil.getCurrentCNTimestamp();
							Timestamp enterForEndTime = DateUtil.getCurrentCNTimestamp();
							Timestamp signStartTime = DateUtil.getCurrentCNTimestamp();
							Timestamp signEndTime = DateUtil.getCurrentCNTimestamp();
							Timestamp actStartTime = DateUtil.getCurrentCNTimestamp();
							Timestamp actEndTime = DateUtil.getCurrentCNTimestamp();
							// The start and the end of a window get the same argument value, so
							// only the cells can make them differ. A null enterfortime or signtime
							// throws here and fails every row.
							if (enterfortime.length() != 0) {
								try {
									enterForStartTime = DateUtil.changeTimestamp(enterfortime);
									enterForEndTime = DateUtil.changeTimestamp(enterfortime);
								} catch (Exception e) {
								}
							}
							if (signtime.length() != 0) {
								try {
									signStartTime = DateUtil.changeTimestamp(signtime);
									signEndTime = DateUtil.changeTimestamp(signtime);
								} catch (Exception e) {
								}
							}
							int enterForLimitNum = 0;
							int startage = 0;
							int endage = 0;
							int score = 0;
							// name was already trimmed and found non-empty above, so it cannot be
							// null at this point.
							if (name == null) {
								name = "标题空";
							}
							if (actsite == null) {
								actsite = "";
							}
							if (guest == null) {
								guest = "";
							}
							if (desc == null) {
								desc = "";
							}
							if (enterForLimitNumstr == null) {
								enterForLimitNumstr = "0";
							}
							if (minAge == null) {
								minAge = "0";
							}
							if (maxAge == null) {
								maxAge = "0";
							}
							// A value that is not a plain integer leaves the limit at 0. For
							// example "12.5", "abc" or an empty cell fails parseInt and is ignored
							// without marking the row as failed; the ages below follow the same
							// rule.
							try {
								enterForLimitNum = Integer.parseInt(enterForLimitNumstr);
							} catch (Exception e) {
							}
							try {
								startage = Integer.parseInt(minAge);
							} catch (Exception e) {
							}
							try {
								endage = Integer.parseInt(maxAge);
							} catch (Exception e) {
							}
							try {
								// Excel stores a date as a serial day number, with a fraction of
								// .5 meaning noon. getJavaDate turns that number into a Date in
								// the JVM's time zone, which is then formatted and reparsed
								// through DateUtil. A missing cell or a text cell throws here, and
								// the activity start stays at the current time.
								actStartTimestr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(org.apache.poi.ss.usermodel.DateUtil.getJavaDate(hc4.getNumericCellValue()));
								actStartTime = DateUtil.changeTimestamp(actStartTimestr);
							} catch (Exception e) {
							}
							try {
								actEndTimestr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(org.apache.poi.ss.usermodel.DateUtil.getJavaDate(hc5.getNumericCellValue()));
								actEndTime = DateUtil.changeTimestamp(actEndTimestr);
							} catch (Exception e) {
							}
							try {
									// A blank cell reads as 0 and is treated as unset, keeping the
									// argument value or the current time; a text cell throws and
									// has the same effect.
									if (hc7 != null && hc7.getNumericCellValue() != 0) {
										enterForStartTimestr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(org.apache.poi.ss.usermodel.DateUtil.getJavaDate(hc7.getNumericCellValue()));
										enterForStartTime = DateUtil.changeTimestamp(enterForStartTimestr);
									}
							} catch (Exception e) {
							}
							try {
									if (hc8 != null && hc8.getNumericCellValue() != 0) {
										enterForEndTimestr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(org.apache.poi.ss.usermodel.DateUtil.getJavaDate(hc8.getNumericCellValue()));
										enterForEndTime = DateUtil.changeTimestamp(enterForEndTimestr);
									}
							} catch (Exception e) {
							}
							try {
									if (hc9 != null && hc9.getNumericCellValue() != 0 ) {
										signStartTimestr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(org.apache.poi.ss.usermodel.DateUtil.getJavaDate(hc9.getNumericCellValue()));
										signStartTime = DateUtil.changeTimestamp(signStartTimestr);
									}
							} catch (Exception e) {
							}
							try {
									if ((hc10 != null) && hc10.getNumericCellValue() != 0) {
										signEndTimestr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(org.apache.poi.ss.usermodel.DateUtil.getJavaDate(hc10.getNumericCellValue()));
										signEndTime = DateUtil.changeTimestamp(signEndTimestr);
									}
							} catch (Exception e) {
							}
							
							IntegralActSpecialBean special = new IntegralActSpecialBean();
							special.setLibcode(libcode);
							special.setCategoryId(category);
							special.setCreateUser(curUser);
							special.setName(name);
							special.setEnterForLimitNum(enterForLimitNum);
							special.setStartAge(startage);
							special.setEndAge(endage);
							special.setActionSite(actsite);
							special.setHonouredGuest(guest);
							special.setEnterForStartTime(enterForStartTime);
							special.setEnterForEndTime(enterForEndTime);
							special.setSignStartTime(signStartTime);
							special.setSignEndTime(signEndTime);
							special.setActStartTime(actStartTime);
							special.setActEndTime(actEndTime);
							// setActScores is called again below with the scores argument. The
							// later call wins, so the stored value is scores, not this local zero.
							special.setActScores(score);
							special.setSpecialDesc(desc);
							special.setState(state);
							special.setActType(acttype);
							special.setScoreType(scoretype);
							special.setActScores(scores);
							special.setPublishType(publishtype);
							special.setIsNeedAuditing(isneedauditing);
							special.setIsNotSign(isnotsign);
							special.setIsNotBadAttendance(isnotbadattendance);
							// The sex-limit flag is fixed at 2 for every imported row, whatever
							// the arguments.
							special.setIsLimitRdsex(2);
							special.setCreateTime(curCNTimestamp);
							try {
								// A DAO failure is recorded against this row only, and the loop
								// continues with the next row.
								DAOFactory.getIntegralActSpecialDAO().create(special);
								success++;
								bu = true;
							} catch (Exception e) {
								error++;
								mes1 = e.toString();
							}
						} catch (Exception e) {
							error++;
							mes1 = e.toString();
						}
						if (!bu) {
							// Row numbers are reported one-based: j = 4 yields a message for row
							// 5, with the exception text in brackets.
							errorRowV.add("第" + (j + 1) + "行（" + mes1 + "）");
						}
						total++;
					}
				
				}catch (Exception e) {
					// Not readable as .xlsx: fall back to the .xls format
					HSSFWorkbook hwb = new HSSFWorkbook(new FileInputStream(filepath));
					// The same per-row rules as the .xlsx loop apply here. The counters and the
					// error vector are not reset before this loop, so anything counted by the
					// .xlsx attempt is kept.
					HSSFSheet sheet = hwb.getSheetAt(0);
					for(int j = 0; j < (sheet.getLastRowNum() + 1); j++) {
						//获取数据行对象
						HSSFRow row = sheet.getRow(j);
						boolean bu = false;
						String mes1 = "";
						String cardNumber = "";
						try {
							//得到一行中的每个单元格
							HSSFCell hc0 = row.getCell(0);
							HSSFCell hc1 = row.getCell(1);
							HSSFCell hc2 = row.getCell(2);
							HSSFCell hc3 = row.getCell(3);
							HSSFCell hc4 = row.getCell(4);
							HSSFCell hc5 = row.getCell(5);
							HSSFCell hc6 = row.getCell(6);
							HSSFCell hc7 = row.getCell(7);
							HSSFCell hc8 = row.getCell(8);
							HSSFCell hc9 = row.getCell(9);
							HSSFCell hc10 = row.getCell(10);
							HSSFCell hc11 = row.getCell(11);
							HSSFCell hc12 = row.getCell(12);

							String name = "";
							if (hc0 != null) {
								hc0.setCellType(Cell.CELL_TYPE_STRING);
								name = hc0.getStringCellValue();
							}
							if (name == null) {
								name = "";
							}
							// As in the .xlsx loop, a blank first cell stops the .xls import here
							// and the row is not counted.
							name = name.trim();
							if (name.length() == 0) {
								break;
							}

							String enterForLimitNumstr = "";
							if (hc1 != null) {
								hc1.setCellType(Cell.CELL_TYPE_STRING);
								enterForLimitNumstr = hc1.getStringCellValue();
							}
							String actsite = "";
							if (hc2 != null) {
								hc2.setCellType(Cell.CELL_TYPE_STRING);
								actsite = hc2.getStringCellValue();
							}
							String desc = "";
							if (hc3 != null) {
								hc3.setCellType(Cell.CELL_TYPE_STRING);
								desc = hc3.getStringCellValue();
							}
							String guest = "";
							if (hc6 != null) {
								hc6.setCellType(Cell.CELL_TYPE_STRING);
								guest = hc6.getStringCellValue();
							}
							String minAge = "";
							if (hc11 != null) {
								hc11.setCellType(Cell.CELL_TYPE_STRING);
								minAge = hc11.getStringCellValue();
							}
							String maxAge = "";
							if (hc12 != null) {
								hc12.setCellType(Cell.CELL_TYPE_STRING);
								maxAge = hc12.getStringCellValue();
							}
							
							String enterForStartTimestr = "";
							String enterForEndTimestr = "";
							String signStartTimestr = "";
							String signEndTimestr = "";
							String actStartTimestr = "";
							String actEndTimestr = "";
							Timestamp enterForStartTime = DateUtil.getCurrentCNTimestamp();
							Timestamp enterForEndTime = DateUtil.getCurrentCNTimestamp();
							Timestamp signStartTime = DateUtil.getCurrentCNTimestamp();
							Timestamp signEndTime = DateUtil.getCurrentCNTimestamp();
							Timestamp actStartTime = DateUtil.getCurrentCNTimestamp();
							Timestamp actEndTime = DateUtil.getCurrentCNTimestamp();
							// A null or unparseable argument behaves as in the .xlsx loop:
							// unparseable values are ignored, and null fails the row.
							if (enterfortime.length() != 0) {
								try {
									enterForStartTime = DateUtil.changeTimestamp(enterfortime);
									enterForEndTime = DateUtil.changeTimestamp(enterfortime);
								} catch (Exception e1) {
								}
							}
							if (signtime.length() != 0) {
								try {
									signStartTime = DateUtil.changeTimestamp(signtime);
									signEndTime = DateUtil.changeTimestamp(signtime);
								} catch (Exception e1) {
								}
							}
							int enterForLimitNum = 0;
							int startage = 0;
							int endage = 0;
							int score = 0;
							if (name == null) {
								name = "标题空";
							}
							if (actsite == null) {
								actsite = "";
							}
							if (guest == null) {
								guest = "";
							}
							if (desc == null) {
								desc = "";
							}
							if (enterForLimitNumstr == null) {
								enterForLimitNumstr = "0";
							}
							if (minAge == null) {
								minAge = "0";
							}
							if (maxAge == null) {
								maxAge = "0";
							}
							try {
								enterForLimitNum = Integer.parseInt(enterForLimitNumstr);
							} catch (Exception e1) {
							}
							try {
								startage = Integer.parseInt(minAge);
							} catch (Exception e1) {
							}
							try {
								endage = Integer.parseInt(maxAge);
							} catch (Exception e1) {
							}
							// A missing or non-numeric date cell leaves the current time here,
							// exactly as in the .xlsx loop.
							try {
								actStartTimestr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(org.apache.poi.ss.usermodel.DateUtil.getJavaDate(hc4.getNumericCellValue()));
								actStartTime = DateUtil.changeTimestamp(actStartTimestr);
							} catch (Exception e1) {
							}
							try {
								actEndTimestr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(org.apache.poi.ss.usermodel.DateUtil.getJavaDate(hc5.getNumericCellValue()));
								actEndTime = DateUtil.changeTimestamp(actEndTimestr);
							} catch (Exception e1) {
							}
							try {
								// Zero, blank or text cells leave the argument value or the
								// current time in place.
								if (hc7 != null && hc7.getNumericCellValue() != 0) {
									enterForStartTimestr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(org.apache.poi.ss.usermodel.DateUtil.getJavaDate(hc7.getNumericCellValue()));
									enterForStartTime = DateUtil.changeTimestamp(enterForStartTimestr);
								}
							} catch (Exception e1) {
							}
							try {
								if (hc8 != null && hc8.getNumericCellValue() != 0) {
									enterForEndTimestr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(org.apache.poi.ss.usermodel.DateUtil.getJavaDate(hc8.getNumericCellValue()));
									enterForEndTime = DateUtil.changeTimestamp(enterForEndTimestr);
								}
							} catch (Exception e1) {
							}
							try {
								if (hc9 != null && hc9.getNumericCellValue() != 0 ) {
									signStartTimestr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(org.apache.poi.ss.usermodel.DateUtil.getJavaDate(hc9.getNumericCellValue()));
									signStartTime = DateUtil.changeTimestamp(signStartTimestr);
								}
							} catch (Exception e1) {
							}
							try {
								if ((hc10 != null) && hc10.getNumericCellValue() != 0) {
									signEndTimestr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(org.apache.poi.ss.usermodel.DateUtil.getJavaDate(hc10.getNumericCellValue()));
									signEndTime = DateUtil.changeTimestamp(signEndTimestr);
								}
							} catch (Exception e1) {
							}
							
							IntegralActSpecialBean special = new IntegralActSpecialBean();
							special.setLibcode(libcode);
							special.setCategoryId(category);
							special.setCreateUser(curUser);
							special.setName(name);
							special.setEnterForLimitNum(enterForLimitNum);
							special.setStartAge(startage);
							special.setEndAge(endage);
							special.setActionSite(actsite);
							special.setHonouredGuest(guest);
							special.setEnterForStartTime(enterForStartTime);
							special.setEnterForEndTime(enterForEndTime);
							special.setSignStartTime(signStartTime);
							special.setSignEndTime(signEndTime);
							special.setActStartTime(actStartTime);
							special.setActEndTime(actEndTime);
							special.setActScores(score);
							special.setSpecialDesc(desc);
							special.setState(state);
							special.setActType(acttype);
							special.setScoreType(scoretype);
							// This later call overrides the zero set just above, so the scores
							// argument is what gets stored.
							special.setActScores(scores);
							special.setPublishType(publishtype);
							special.setIsNeedAuditing(isneedauditing);
							special.setIsNotSign(isnotsign);
							special.setIsNotBadAttendance(isnotbadattendance);
							special.setIsLimitRdsex(2);
							special.setCreateTime(curCNTimestamp);
							try {
								// Only a successful create counts the row as imported; a failure
								// here is kept to this row.
								DAOFactory.getIntegralActSpecialDAO().create(special);
								success++;
								bu = true;
							} catch (Exception e1) {
								error++;
								mes1 = e1.toString();
							}
						} catch (Exception e1) {
							error++;
							mes1 = e1.toString();
						}
						// A row reaches this point unsaved only through one of the two catches,
						// and each of them has already set mes1 and counted the error.
						if (!bu) {
							errorRowV.add("第" + (j + 1) + "行（" + mes1 + "）");
						}
						// total counts only rows processed before any break, matching the success
						// and error tallies.
						total++;
					}
				}
			}catch (Exception e) {
				// This is reached when the .xls attempt also fails, for example for a file in
				// neither format. The exception is printed and counting stops with whatever has
				// been tallied so far.
				System.out.println("ddddddddddddddd: " + e);
			}
		} catch (Exception e) {

		}
		// The summary text reports the total, imported and failed counts. For example, 10 rows
		// with 2 failures report 10 total, 8 succeeded and 2 failed.
		message = "记录总数：" + total + "，导入成功数量：" + success + "，失败数量：" + error + "。";
		messageBean.setContent(message);
		// The vector holds only per-row failures. A file that cannot be opened in either format
		// yields an empty vector and zero counts.
		messageBean.setErrorMessageV(errorRowV);
		return messageBean;
	}
}
