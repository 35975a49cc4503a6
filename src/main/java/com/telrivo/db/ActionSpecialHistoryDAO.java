/*
 * Declares the data-access contract for history entries tied to a user special record: writes,
 * lookup by id, a count filtered by rdid and a paged read filtered by library code, authorization
 * string and rdid. A missing id surfaces as ObjectNotFoundException, and storage failures surface
 * as DatabaseException.
 */
package com.telrivo.db;

import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Timestamp;
import java.util.Collection;

/**
 * getBeansLimit returns a raw Collection, so its signature leaves the element type open and
 * callers must cast.
 */
public interface ActionSpecialHistoryDAO {
	// 创建一条历史信息
	public void create(String libcode,int userSpecialId,int type,String operator,String content,String rdid,String state,int integral,String remark,Timestamp longTime) throws CreateException, DatabaseException;
	// 修改项目历史信息
	public void update(int id,int userSpecialId,int type,String operator,String content,String rdid,String state,int integral)throws ObjectNotFoundException, DatabaseException;
	// 删除一条历史信息
	public void delete(int id) throws ObjectNotFoundException,
	DatabaseException ;
	// 获得一条历史信息
	public ActionSpecialHistoryBean getBean(int id) throws ObjectNotFoundException,
	DatabaseException ;
	// 统计历史信息数量
	public int getNumberOfBeansLimit(String rdid) throws DatabaseException;
	// 分页获得历史信息
	public Collection getBeansLimit(int page, int size,String libcode, String authorized,String rdid) throws  DatabaseException;
}
