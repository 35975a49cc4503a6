/*
 * Keeps a file-system Lucene index in step with activity special records, adding, replacing or
 * removing one document per call by record id. Each method opens its own IndexWriter on the
 * configured directory with an IKAnalyzer, makes one change, then commits and closes in finally,
 * so a change is durable when the call returns normally. Insert and update load the record through
 * the DAO and normalise every text field, turning null or blank values into the literal "NULL".
 * Update and delete locate documents by the id term. Errors are printed and rethrown, while commit
 * and close errors are only printed.
 */
package com.telrivo.search;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.util.DateUtil;

import java.nio.file.FileSystems;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.wltea.analyzer.lucene.IKAnalyzer;

public class LuceneUtil {

	//增加索引
	public static void insert(int specialId) throws Exception{
		// Errors after the index directory is read are printed and then thrown to the caller.
		String indexDir = NetOfficeConfig.getSearchIndexDir();
		IndexWriter indexWriter = null;
		
		try {
			Directory dir = FSDirectory.open(FileSystems.getDefault().getPath(indexDir));
			// IKAnalyzer(true) selects IK's smart segmentation mode; all three methods use the
			// same setting.
			Analyzer analyzer = new IKAnalyzer(true);
			// The default config opens in CREATE_OR_APPEND mode, so an empty directory gets a new
			// index and an existing index is extended.
			IndexWriterConfig iwc = new IndexWriterConfig(analyzer);
			// Each call opens its own writer, which takes the directory's write lock. While
			// another writer holds it, opening fails and the error is printed and thrown.
			indexWriter = new IndexWriter(dir, iwc);
			
			//构建Document
			try{				
				// If loading the record or building the document throws, the inner catch passes it
				// on, nothing is added, and the commit still runs.
				IntegralActSpecialBean actSpecialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
				
				// If the DAO returns null, the first getter throws NullPointerException, which is
				// printed and rethrown like any other error.
				Document doc = new Document();
				
				//预处理专题描述
				String special_desc = actSpecialBean.getSpecialDesc();
				if(special_desc == null){
					special_desc= "";
				}
				special_desc = special_desc.trim();
				// The description is trimmed before the blank test, so "  " becomes "" and then
				// "NULL".
				if(special_desc.length()==0) 
					special_desc = "NULL";
				
				//预处理主题
				String title = actSpecialBean.getName();
				//空值先设为"" 再统一替换为"NULL"
				String site = actSpecialBean.getActionSite();
				String code = actSpecialBean.getDefinedField1();
				String barcode = actSpecialBean.getDefinedField2();
				
				//预处理活动日期
				String show_or_date = "";
				// The date text comes from DateUtil; null or empty output becomes "NULL", and
				// unlike the other fields it is not trimmed.
				String holding_date = DateUtil.formatDate(actSpecialBean.getActStartTime());
				show_or_date = holding_date;
				if(show_or_date == null){
					show_or_date = "";
				}
				if(show_or_date.length() == 0){
					show_or_date = "NULL";
				}
				
				//预处理主题
				if(title == null){
					title = "";
				}
				// The title is not trimmed, so a title made only of spaces is kept as is rather
				// than replaced with "NULL".
				if(title.length() == 0){
					title = "NULL";
				}
				
				//预处理地点
				if(site == null){
					site = "";
				}
				site = site.trim();
				if(site.length()==0){
					site = "NULL";
				}
				
				//预处理自定义字段
				if(code == null){
					code = "";
				}
				
				if(barcode == null){
					barcode = "";
				}
				
				// The custom fields are trimmed after the null check, so " A1 " is stored as "A1"
				// and "  " as "NULL".
				code = code.trim();
				barcode = barcode.trim();
				
				if(code.length()==0){
					code = "NULL";
				}
				
				if(barcode.length()==0){
					barcode = "NULL";
				}
				
				//id
				doc.add(new Field("id", String.valueOf(actSpecialBean.getId()), TextField.TYPE_STORED));
				//主题
				doc.add(new Field("name", title,TextField.TYPE_STORED));
				//描述
				doc.add(new Field("specialDesc", special_desc,TextField.TYPE_STORED));
				//活动日期
				doc.add(new Field("actionDate", show_or_date,TextField.TYPE_STORED));
				//活动地点
				doc.add(new Field("actionSite",site,TextField.TYPE_STORED));
				//自定义1
				doc.add(new Field("definedField1",code,TextField.TYPE_STORED));
				//自定义2
				doc.add(new Field("definedField2",barcode,TextField.TYPE_STORED));
				
				// This is a plain add, so any earlier document with the same id stays; inserting
				// one record twice leaves two documents, which update avoids.
				indexWriter.addDocument(doc);
				
			}catch(Exception exx){
				throw exx;
			}
		} catch (Exception ex) {
			// The message is printed here, and the exception propagates once the finally block has
			// committed and closed.
			System.out.println("创建增量索引Exception:"+ex);
			throw ex;
		}finally{
			// Commit is attempted whenever a writer was opened, even after an error; a commit or
			// close failure is only printed, so the method still returns normally.
			try{
				if(indexWriter != null)
				indexWriter.commit();
			}catch(Exception ex){
				ex.printStackTrace();		
			}
			// Close is in its own try so it still runs when commit fails, which releases the
			// directory write lock for the next call.
			try{
				if(indexWriter != null)
				indexWriter.close();
			}catch(Exception ex){
				ex.printStackTrace();		
			}
		}
		
	}
	
	//修改索引
	public static void update(int specialId) throws Exception{
		// Writer setup and field normalisation match insert exactly; only the final index
		// operation differs.
		String indexDir = NetOfficeConfig.getSearchIndexDir();
		IndexWriter indexWriter = null;

		try {
			Directory dir = FSDirectory.open(FileSystems.getDefault().getPath(indexDir));
			Analyzer analyzer = new IKAnalyzer(true);
			IndexWriterConfig iwc = new IndexWriterConfig(analyzer);
			indexWriter = new IndexWriter(dir, iwc);
			
			//构建Document
			try{				
				IntegralActSpecialBean actSpecialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
				
				Document doc = new Document();
				
				//预处理专题描述
				String special_desc = actSpecialBean.getSpecialDesc();
				if(special_desc == null){
					special_desc= "";
				}
				special_desc = special_desc.trim();
				if(special_desc.length()==0) 
					special_desc = "NULL";
				
				//预处理主题
				String title = actSpecialBean.getName();
				//空值先设为"" 再统一替换为"NULL"
				String site = actSpecialBean.getActionSite();
				String code = actSpecialBean.getDefinedField1();
				String barcode = actSpecialBean.getDefinedField2();
				
				//预处理活动日期
				String show_or_date = "";
				String holding_date = DateUtil.formatDate(actSpecialBean.getActStartTime());
				show_or_date = holding_date;
				if(show_or_date == null){
					show_or_date = "";
				}
				if(show_or_date.length() == 0){
					show_or_date = "NULL";
				}
				
				//预处理主题
				if(title == null){
					title = "";
				}
				if(title.length() == 0){
					title = "NULL";
				}
				
				//预处理地点
				if(site == null){
					site = "";
				}
				site = site.trim();
				if(site.length()==0){
					site = "NULL";
				}
				
				//预处理自定义字段
				if(code == null){
					code = "";
				}
				
				if(barcode == null){
					barcode = "";
				}
				
				code = code.trim();
				barcode = barcode.trim();
				
				if(code.length()==0){
					code = "NULL";
				}
				
				if(barcode.length()==0){
					barcode = "NULL";
				}
				
				//id
				doc.add(new Field("id", String.valueOf(actSpecialBean.getId()), TextField.TYPE_STORED));
				//主题
				doc.add(new Field("name", title,TextField.TYPE_STORED));
				//描述
				doc.add(new Field("specialDesc", special_desc,TextField.TYPE_STORED));
				//活动日期
				doc.add(new Field("actionDate", show_or_date,TextField.TYPE_STORED));
				//活动地点
				doc.add(new Field("actionSite",site,TextField.TYPE_STORED));
				//自定义1
				doc.add(new Field("definedField1",code,TextField.TYPE_STORED));
				//自定义2
				doc.add(new Field("definedField2",barcode,TextField.TYPE_STORED));
				
				// The term uses the id read from the loaded record, which is the same value insert
				// stores in the id field.
				Term term = new Term("id", String.valueOf(actSpecialBean.getId()));
				// updateDocument deletes every document matching the id term and adds the new one
				// as one atomic step; when nothing matches it acts as a plain add.
				indexWriter.updateDocument(term, doc);
				
			}catch(Exception exx){
				throw exx;
			}
		} catch (Exception ex) {
			System.out.println("修改增量索引Exception:"+ex);
			throw ex;
		}finally{
			try{
				if(indexWriter != null)
				indexWriter.commit();
			}catch(Exception ex){
				ex.printStackTrace();		
			}
			try{
				if(indexWriter != null)
				indexWriter.close();
			}catch(Exception ex){
				ex.printStackTrace();		
			}
		}
	}
	
	//删除索引
	public static void delete(int specialId) throws Exception{
		String indexDir = NetOfficeConfig.getSearchIndexDir();
		IndexWriter indexWriter = null;
		
		try {
			Directory dir = FSDirectory.open(FileSystems.getDefault().getPath(indexDir));
			Analyzer analyzer = new IKAnalyzer(true);
			IndexWriterConfig iwc = new IndexWriterConfig(analyzer);
			indexWriter = new IndexWriter(dir, iwc);
			
			//按id删除Document
			try{
				// Built from the parameter alone, so no database lookup happens and a record
				// already gone from the database can still be removed.
				Term term = new Term("id", String.valueOf(specialId));
				// Removes every document with this id term; an id with no indexed document is not
				// an error, and the commit then changes nothing.
				indexWriter.deleteDocuments(term);
				
			}catch(Exception exx){
				throw exx;
			}
		} catch (Exception ex) {
			System.out.println("删除增量索引Exception:"+ex);
			throw ex;
		}finally{
			try{
				if(indexWriter != null)
				indexWriter.commit();
			}catch(Exception ex){
				ex.printStackTrace();		
			}
			try{
				if(indexWriter != null)
				indexWriter.close();
			}catch(Exception ex){
				ex.printStackTrace();		
			}
		}
	}
	
	/**
	 * Empty entry point, so running the class does nothing.
	 */
	public static void main(String[] args) {
		
	}
}
