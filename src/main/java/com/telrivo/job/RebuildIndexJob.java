/*
 * Rebuilds the Lucene full-text index of activities from scratch on each run. It empties the
 * configured index directory, opens an IndexWriter with an IK analyzer, and clears any existing
 * documents. It then builds a SQL filter from state, group flag, library codes and category ids,
 * reloads each matching activity by id, and adds one document of seven stored text fields. The
 * writer is committed and closed in a finally block, so documents added before a failure are still
 * saved.
 */
package com.telrivo.job;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.FileUtil;
import com.telrivo.util.StringUtil;

import java.nio.file.FileSystems;
import java.util.Collection;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.wltea.analyzer.lucene.IKAnalyzer;

/**
 * 此类是lucene分词建立索引
 */
public class RebuildIndexJob implements Job {
	private String validateDate = "";
	/**
	 * Static, so it totals documents added across all runs, not per rebuild.
	 */
	private static int count = 0;
	
	private static Logger log = (Logger) Logger.getInstance(RebuildIndexJob.class);

	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			System.out.println("RebuildIndexJob:");
			
			String searchIndexDir = NetOfficeConfig.getSearchIndexDir();
			IndexWriter indexWriter = null;

			try {
				String dir = new String(searchIndexDir);

				try {
					// 创建索引目录
					FileUtil.createDir(dir);
				} catch (Exception ex) {
				}

				// Files are removed before the writer opens, and deleteAll below clears anything
				// the writer still finds, so a failed file delete still leaves only newly added
				// documents once committed.
				try {
					// 删除目录下的所有文件
					FileUtil.deleteDirFiles(dir);
				} catch (Exception ex) {
				}

				// 创建索引
				Directory directory = FSDirectory.open(FileSystems.getDefault().getPath(searchIndexDir));
				Analyzer analyzer = new IKAnalyzer(true);
				IndexWriterConfig indexWriterConfig = new IndexWriterConfig(analyzer);
				indexWriter = new IndexWriter(directory, indexWriterConfig);

				// 删除索引
				indexWriter.deleteAll();

				System.out.println("开始重建索引。。。");
				String limit = "state != 0 AND is_group_action = 0";

				String libraryCodes = NetOfficeConfig.getLibraryCodes();
				if (libraryCodes == null) libraryCodes = "";
				libraryCodes = libraryCodes.trim();
				if (libraryCodes.length() != 0) {
					// With a single code, the whole trimmed string is used as the value; several
					// codes become an IN list, e.g. "A01;B02" gives libcode IN ('A01','B02').
					String[] libcodeArray = StringUtil.getStringArray(libraryCodes, ";");

					// 当只有一个分馆代码时， 搜索仅限于该分馆代码活动
					if (libcodeArray.length == 1) limit += " AND libcode = '" + libraryCodes + "'";
					// 当有多个分馆代码时
					if (libcodeArray.length > 1) {
						String libcodeStr = "";
						for (int i = 0;i < libcodeArray.length;i++) {
							libcodeStr += "'" + libcodeArray[i] + "'";
							if (i < (libcodeArray.length - 1)) libcodeStr += ",";
						}
						limit += " AND libcode IN (" + libcodeStr + ")";
					}
				}

				// 按活动类型过滤活动
				String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
				// An empty id string adds no category filter at all rather than an empty IN list.
				if (childCategoryIdsStr.length() != 0) {
					limit += " AND category_id IN (" + childCategoryIdsStr + ")";
				}

				// 所有活动列表
				Collection<IntegralActSpecialBean> specialBeans = DAOFactory.getIntegralActSpecialDAO().getSpecialBeansByLimit(limit);
				for (IntegralActSpecialBean specialBean : specialBeans) {
					// 读取活动详细信息
					specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialBean.getId());

					Document document = new Document();
					String specialDesc = specialBean.getSpecialDesc();
					if (specialDesc == null) specialDesc = "";
					specialDesc = specialDesc.trim();
					// Empty fields are indexed as the literal text "NULL" instead of being left
					// out, so every document has all seven fields; name is not trimmed, unlike the
					// description, site and custom fields.
					if (specialDesc.length() == 0) specialDesc = "NULL";

					String name = specialBean.getName();
					String actionSite = specialBean.getActionSite();
					String definedField1 = specialBean.getDefinedField1();
					String definedField2 = specialBean.getDefinedField2();
					String actionDate = DateUtil.formatDate(specialBean.getActStartTime());

					if (actionDate == null) actionDate = "";
					if (actionDate.length() == 0) actionDate = "NULL";

					if (name == null) name = "";
					if (name.length() == 0) name = "NULL";

					if (actionSite == null) actionSite = "";
					actionSite = actionSite.trim();
					if (actionSite.length() == 0) actionSite = "NULL";

					if (definedField1 == null) definedField1 = "";
					if (definedField2 == null) definedField2 = "";
					definedField1 = definedField1.trim();
					definedField2 = definedField2.trim();
					if (definedField1.length() == 0) definedField1 = "NULL";
					if (definedField2.length() == 0) definedField2 = "NULL";

					// 索引数据项包括：ID、活动名称、活动内容、活动日期、活动地点、自定义字段1、自定义字段2
					document.add(new Field("id", String.valueOf(specialBean.getId()), TextField.TYPE_STORED));
					document.add(new Field("name", name, TextField.TYPE_STORED));
					document.add(new Field("specialDesc", specialDesc, TextField.TYPE_STORED));
					document.add(new Field("actionDate", actionDate, TextField.TYPE_STORED));
					document.add(new Field("actionSite", actionSite, TextField.TYPE_STORED));
					document.add(new Field("definedField1", definedField1, TextField.TYPE_STORED));
					document.add(new Field("definedField2", definedField2, TextField.TYPE_STORED));
					indexWriter.addDocument(document);
					count++;
				}
				System.out.println("重建索引结束。。。");
			} catch (Exception ex) {
				System.out.println("重建索引Exception:" + ex);
			} finally {
				try {
					// Commit runs even after an exception in the loop, so a partial set of
					// documents replaces the cleared index; close has its own try, so a failed
					// commit still releases the writer.
					if (indexWriter != null) indexWriter.commit();
				} catch (Exception ex2) {
					ex2.printStackTrace();
				}

				try {
					if (indexWriter != null) indexWriter.close();
				} catch (Exception ex2) {
					ex2.printStackTrace();
				}
			}
		} catch (Exception e) {
			System.out.println("RebuildIndexJob exception:" + e.toString());
		}
	}
}
