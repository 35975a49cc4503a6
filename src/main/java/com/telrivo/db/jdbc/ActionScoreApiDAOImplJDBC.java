/*
 * Reads and writes rows of the action_score_api table over JDBC, mapping each row to an
 * ActionScoreApiBean and back. Every method borrows its own connection from DBUtils, runs one
 * prepared statement with a ten-second query timeout, and releases the result set, statement and
 * connection in a finally block, so no state is shared between calls. Lookups by id or api_code
 * throw ObjectNotFoundException when nothing matches, and each SQLException becomes a
 * DatabaseException. Listing goes through getBeansLimit, which picks a MySQL LIMIT query or a
 * scrollable-cursor query depending on the database type DBUtils reports.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.ActionScoreApiBean;
import com.telrivo.db.ActionScoreApiDAO;
import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.javaseeker.core.db.DBUtils;

/**
 * 接口权限台呀
 *
 */
public class ActionScoreApiDAOImplJDBC implements ActionScoreApiDAO {

    /**
     * Columns the paging queries may sort by; ORDER BY cannot take a bound parameter, so any sort
     * name not in this set is replaced rather than placed into the SQL text.
     */
    private static final Set<String> SORT_COLUMNS = new HashSet<String>(Arrays.asList(
            "id", "system_name", "api_code", "password", "is_ip_limit", "ip_permit", "type", "score",
            "log_name", "state", "create_time", "request_times", "libcode", "year_request_times",
            "is_limit_time", "start_time", "end_time"));

    /**
     * Trims and lowercases the requested column and checks it against SORT_COLUMNS, so " Score "
     * becomes "score". A null or unknown name such as "name" falls back to api_code, which keeps
     * the ORDER BY clause valid for every input.
     */
    private static String sortColumn(String sort) {
        if (sort != null && SORT_COLUMNS.contains(sort.trim().toLowerCase())) {
            return sort.trim().toLowerCase();
        }
        return "api_code";
    }

    /**
     * Only "desc", in any case and with surrounding spaces, yields DESC; null, empty or any other
     * value such as "down" yields ASC.
     */
    private static String sortOrder(String order) {
        if (order != null && "desc".equalsIgnoreCase(order.trim())) {
            return "DESC";
        }
        return "ASC";
    }

    /**
     * 根据备用键 [关键词] 进行查找，如果查找不到，则抛出异常。
     *
     * @param apiCode
     * @throws ObjectNotFoundException when can not find
     * @throws DatabaseException when SQL error of other error in server.
     */
    @Override
	public void findByAlternateKey_ApiCode(String apiCode) throws ObjectNotFoundException, DatabaseException {

        // Existence check: it returns normally when at least one row has this api_code and reads
        // no column values.
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT api_code");
        sql.append(" FROM action_score_api");
        sql.append(" WHERE api_code = ?");

        try{
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            // setQueryTimeout is in seconds, so a statement that runs longer than ten seconds is
            // cancelled and surfaces as an SQLException.
            statement.setQueryTimeout(10);
            statement.setString(1, apiCode);

            resultSet = statement.executeQuery();

            // An empty result is the only case that throws ObjectNotFoundException; one or more
            // matching rows count as found.
            if(resultSet.next()){
                // Nothing to do
            }else{
                throw new ObjectNotFoundException(new StringBuilder("查找不到关键词 (").append(apiCode).append(") 的记录.").toString());
            }
        }catch(java.sql.SQLException sqle){
            // The SQLException text is not appended here, unlike in most other methods, so the
            // message only names the method.
            throw new DatabaseException("执行SQL失败 ActionScoreApiDAOImplJDBC.findByAlternateKey_ApiCode.");
        }finally{
            // Resources are released in reverse order of opening: result set, then statement, then
            // connection.
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 创建对象
     * 系统名称
     * 接口名称
     * 访问密码
     * IP限制
     * IP允许
     * 用户类型
     * 消耗积分
     * 日志名称
     * 状态
     * 创建时间
     * 请求次数
     * 馆藏代码
     * 最大请求次数
     * 是否限制时间
     * 开始时间
     * 结束时间
     * @throws CreateException 创建错误
     * @throws DatabaseException 数据库错误 DatabaseException
     */
    @Override
	public void create(
            String systemName,
            String apiCode,
            String password,
            int isIpLimit,
            String ipPermit,
            int type,
            int score,
            String logName,
            int state,
            java.sql.Timestamp createTime,
            int requestTimes,
            String libcode,
            int yearRequestTimes,
            int isLimitTime,
            String startTIme,
            String endTime
            ) throws CreateException, DatabaseException {

        // Inserts one row from the sixteen arguments; id is not among the inserted columns, so
        // callers cannot choose it here.
        Connection connection = null;
        PreparedStatement pstatement = null;
        StringBuffer sql = new StringBuffer(512);

        // The column list and the sixteen placeholders must stay in the same order as the setX
        // calls below; adding a column means updating all three.
        sql.append("INSERT INTO action_score_api (system_name, api_code, password, is_ip_limit, ip_permit,");
        sql.append(" type, score, log_name, state, create_time, request_times, libcode, year_request_times, is_limit_time, start_time, end_time)");
        sql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

        try{
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setQueryTimeout(10);
            // Parameter indexes are one-based and follow the column list: index 1 is system_name,
            // index 16 is end_time.
            pstatement.setString(1, systemName);
            pstatement.setString(2, apiCode);
            pstatement.setString(3, password);
            pstatement.setInt(4, isIpLimit);
            pstatement.setString(5, ipPermit);
            pstatement.setInt(6, type);
            pstatement.setInt(7, score);
            pstatement.setString(8, logName);
            pstatement.setInt(9, state);
            // create_time is written exactly as the caller passes it; no current time is filled in
            // here.
            pstatement.setTimestamp(10, createTime);
            pstatement.setInt(11, requestTimes);
            pstatement.setString(12, libcode);
            pstatement.setInt(13, yearRequestTimes);
            pstatement.setInt(14, isLimitTime);
            pstatement.setString(15, startTIme);
            pstatement.setString(16, endTime);

            // executeUpdate returns the affected row count; anything other than exactly one
            // inserted row is reported as CreateException.
            if(pstatement.executeUpdate() != 1){
                throw new CreateException("创建记录出错！");
            }

        }catch(java.sql.SQLException sqle){
            // The SQLException is folded into the message text, so the original exception object
            // is not attached to the DatabaseException.
            throw new DatabaseException("执行SQL语句发生错误："+"ActionScoreApiDAOImplJDBC.create."+sqle);
        }finally{
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }

    }

    /**
     * 更改对象
     * 系统名称
     * 访问密码
     * IP限制
     * IP过滤
     * 类型
     * 分数
     * 日志名称
     * 状态
     * 请求次数
     * 最大请求次数
     * 是否限制时间
     * 开始时间
     * 结束时间
     * @throws DatabaseException 数据库错误 DatabaseException
     */
    @Override
	public void update(
            int id,
            String systemName,
            String password,
            int isIpLimit,
            String ipPermit,
            int type,
            int score,
            String logName,
            int state,
            int requestTimes,
            int yearRequestTimes,
            int isLimitTime,
            String startTIme,
            String endTime
            ) throws DatabaseException {

        // Rewrites thirteen columns of the row with this id; api_code, libcode and create_time are
        // not in the SET list and keep their stored values.
        Connection connection = null;
        PreparedStatement pstatement = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("UPDATE action_score_api SET system_name = ?, password = ?, is_ip_limit = ?, ip_permit = ?,");
        sql.append(" type = ?, score = ?, log_name = ?, state = ?, request_times = ?, year_request_times = ?, is_limit_time = ?, start_time = ?, end_time = ?");
        sql.append(" WHERE id = ?");

        try{
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setQueryTimeout(10);
            pstatement.setString(1, systemName);
            pstatement.setString(2, password);
            pstatement.setInt(3, isIpLimit);
            pstatement.setString(4, ipPermit);
            pstatement.setInt(5, type);
            pstatement.setInt(6, score);
            pstatement.setString(7, logName);
            pstatement.setInt(8, state);
            pstatement.setInt(9, requestTimes);
            pstatement.setInt(10, yearRequestTimes);
            pstatement.setInt(11, isLimitTime);
            pstatement.setString(12, startTIme);
            pstatement.setString(13, endTime);
            // The id placeholder is last because the WHERE clause follows the thirteen SET
            // placeholders.
            pstatement.setInt(14, id);

            // A count other than one, including zero when no row has this id, becomes a
            // DatabaseException rather than ObjectNotFoundException.
            if(pstatement.executeUpdate() != 1){
                throw new DatabaseException("修改记录出错！");
            }
        }catch(java.sql.SQLException sqle){
            throw new DatabaseException("执行SQL语句发生错误："+"ActionScoreApiDAOImplJDBC.update."+sqle);
        }finally{
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }

    }

    /**
     * 根据主键删除记录对象。
     *
     * @param id
     * @throws DatabaseException 数据库错误 DatabaseException
     */
    @Override
	public void delete(int id) throws DatabaseException {

        // Deletes by primary key and expects exactly one affected row.
        Connection connection = null;
        PreparedStatement pstatement = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("DELETE FROM action_score_api");
        sql.append(" WHERE id = ?");

        try{
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setQueryTimeout(10);
            pstatement.setInt(1, id);

            int ret = pstatement.executeUpdate();
            // Zero affected rows, meaning no row had this id, is reported as a DatabaseException
            // whose message names the id.
            if(ret == 1){
                // Nothing to do
            }else{
                throw new DatabaseException(new StringBuilder("查找不到关键字id为").append(id).append("的记录").toString());
            }
        }catch(java.sql.SQLException sqle){
            throw new DatabaseException(new StringBuilder("执行SQL语句发生错误：ActionScoreApiDAOImplJDBC.delete.").append(sqle).toString());
        }finally{
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }

    }


    /**
     * 根据主键获得对象
     *
     * @param id primary key value
     * @return a Bean
     */
    @Override
	public ActionScoreApiBean getBean(int id) throws ObjectNotFoundException, DatabaseException {
    	// retValue is assigned only on the found branch; the other branch throws, so the return
    	// below always sees a filled bean.
    	ActionScoreApiBean retValue;
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        // id is not selected because the caller already supplied it; it is copied from the
        // argument into the bean below.
        sql.append("SELECT system_name, api_code, password, is_ip_limit, ip_permit, type, score, ");
        sql.append(" log_name, state, create_time, request_times, libcode, year_request_times, is_limit_time, start_time, end_time");
        sql.append(" FROM action_score_api");
        sql.append(" WHERE id = ?");

        try{
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, id);

            resultSet = statement.executeQuery();

            if(resultSet.next()){
                retValue = new ActionScoreApiBean();
                // Columns are read by name, so the order of the setters need not match the SELECT
                // list.
                retValue.setId(id);
                retValue.setSystemName(resultSet.getString("system_name"));
                retValue.setApiCode(resultSet.getString("api_code"));
                retValue.setPassword(resultSet.getString("password"));
                retValue.setIsIpLimit(resultSet.getInt("is_ip_limit"));
                retValue.setIpPermit(resultSet.getString("ip_permit"));
                retValue.setType(resultSet.getInt("type"));
                retValue.setScore(resultSet.getInt("score"));
                retValue.setLogName(resultSet.getString("log_name"));
                retValue.setState(resultSet.getInt("state"));
                retValue.setRequestTimes(resultSet.getInt("request_times"));
                retValue.setCreateTime(resultSet.getTimestamp("create_time"));
                retValue.setLibcode(resultSet.getString("libcode"));
                retValue.setYearRequestTimes(resultSet.getInt("year_request_times"));
                retValue.setIsLimitTime(resultSet.getInt("is_limit_time"));
                retValue.setStartTime(resultSet.getString("start_time"));
                retValue.setEndTime(resultSet.getString("end_time"));

            }else{
                throw new ObjectNotFoundException(new StringBuilder("检索不到主键为 (").append(id).append(") 的记录。").toString());
            }
        }catch(java.sql.SQLException sqle){
            throw new DatabaseException("执行SQL语句发生错误： ActionScoreApiDAOImplJDBC.getBean.");
        }finally{
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
        // Returned only after the finally block has released the JDBC resources.
        return retValue;

    }
    
    /**
     * 根据接口代码获得对象
     *
     * @param apiCode api code value
     * @return a Bean
     */
    @Override
    public ActionScoreApiBean getApiBean(String apiCode) throws ObjectNotFoundException, DatabaseException {
    	// Same mapping as getBean, but keyed by api_code; api_code is left out of the SELECT and
    	// id is read from the row instead.
    	ActionScoreApiBean retValue;
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT id, system_name, password, is_ip_limit, ip_permit, type, score, ");
        sql.append(" log_name, state, create_time, request_times, libcode, year_request_times, is_limit_time, start_time, end_time");
        sql.append(" FROM action_score_api");
        sql.append(" WHERE api_code = ?");

        try{
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setString(1, apiCode);

            resultSet = statement.executeQuery();

            // Only the first row is read; if several rows share this api_code, which one is
            // returned depends on the database, since the query has no ORDER BY.
            if(resultSet.next()){
                retValue = new ActionScoreApiBean();
                retValue.setId(resultSet.getInt("id"));
                retValue.setSystemName(resultSet.getString("system_name"));
                // api_code is taken from the argument, not from the row, because the query does
                // not select it.
                retValue.setApiCode(apiCode);
                retValue.setPassword(resultSet.getString("password"));
                retValue.setIsIpLimit(resultSet.getInt("is_ip_limit"));
                retValue.setIpPermit(resultSet.getString("ip_permit"));
                retValue.setType(resultSet.getInt("type"));
                retValue.setScore(resultSet.getInt("score"));
                retValue.setLogName(resultSet.getString("log_name"));
                retValue.setState(resultSet.getInt("state"));
                retValue.setRequestTimes(resultSet.getInt("request_times"));
                retValue.setCreateTime(resultSet.getTimestamp("create_time"));
                retValue.setLibcode(resultSet.getString("libcode"));
                retValue.setYearRequestTimes(resultSet.getInt("year_request_times"));
                retValue.setIsLimitTime(resultSet.getInt("is_limit_time"));
                retValue.setStartTime(resultSet.getString("start_time"));
                retValue.setEndTime(resultSet.getString("end_time"));

            }else{
                throw new ObjectNotFoundException(new StringBuilder("检索不到主键为 (").append(apiCode).append(") 的记录。").toString());
            }
        }catch(java.sql.SQLException sqle){
            throw new DatabaseException(new StringBuilder("执行SQL语句发生错误： ActionScoreApiDAOImplJDBC.getApiBean.").append(sqle).toString());
        }finally{
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
        return retValue;

    }

    /**
     * 根据限制条件获取系统的项目数目。
     *
     * @param limit 查询限制条件，SQL的WHERE语句。
     * @return  项目数目。
     */
    @Override
	public int getNumberOfBeansLimit(String limit) throws DatabaseException {

        // Counts rows, optionally narrowed by limit, which is appended as raw SQL after WHERE;
        // limit must not be null, and an empty string counts the whole table.
        Connection connection = null;
        PreparedStatement statement = null;
        int retValue = 0;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT Count(*)");
        sql.append(" FROM action_score_api");

        // For example, limit "state = 1" produces SELECT Count(*) FROM action_score_api WHERE
        // state = 1.
        if(limit.length() > 0){
            sql.append(new StringBuilder(" WHERE ").append(limit).toString());
        }

        try{
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);

            resultSet = statement.executeQuery();

            // A COUNT(*) query without GROUP BY returns one row, so the else branch only guards
            // against an empty result.
            if(resultSet.next()){
                retValue = resultSet.getInt(1);
            }else{
                retValue = 0;
            }
        }catch(java.sql.SQLException sqle){
            throw new DatabaseException("Error executing SQL in ActionScoreApiDAOImplJDBC.getNumberOfDateArrangeBeansByLimit.");
        }finally{
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
        return retValue;
    }

    /**
     * 根据限制条件，获取系统项目集合。
     * 从offset处开始，最多取rows条。
     * 可以根据指定的列进行排序。
     *
     * @param offset 丛那里开始，0表示丛头开始显示。
     * @param rows   显示多少条。
     * @param sort   根据那项进行排序。
     * @param order  asc/desc，表示升序/降序。
     * @param keyLimit  如果为空，表示不作为限制条件，取所有系统条目，否则返回根据此条件限制后的条目。
     * @return  返回系统项目集合(ActionScoreApiBean的Collection对象)。
     * @see DBUtils#getDatabaseType
     * @see #getBeansLimitMySQL
     * @see #getBeansLimitOracle
     */
    @Override
	public Collection getBeansLimit(int offset, int rows, String sort, String order, String keyLimit)
            throws DatabaseException{

        // 15 is the MySQL database type
        if(DBUtils.getDatabaseType() == DBUtils.DATABASE_MYSQL){
            // Any database type other than MySQL uses the scrollable-cursor query, which relies
            // only on standard JDBC calls instead of a LIMIT clause.
            return getBeansLimitMySQL(offset, rows, sort, order, keyLimit);
        }else{
            return getBeansLimitOracle(offset, rows, sort, order, keyLimit);
        }
    }

    /**
	 * Used by getBeansLimit only.
     */
    public Collection getBeansLimitOracle(int offset, int rows, String sort, String order, String keyLimit)
            throws DatabaseException {

        // Pages through the table with a scrollable cursor: it caps the result at offset + rows
        // rows, jumps to row offset + 1, and collects at most rows beans. keyLimit is appended as
        // a raw WHERE clause and must not be null.
        Connection connection = null;
        PreparedStatement statement = null;
        // An offset past the end of the result leaves this list empty rather than throwing.
        Collection retValue = new ArrayList();
        ActionScoreApiBean item;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT id, system_name, api_code, password, is_ip_limit, ip_permit, type, score, ");
        sql.append(" log_name, state, create_time, request_times, libcode, year_request_times, is_limit_time, start_time, end_time");
        sql.append(" FROM action_score_api");

        if(keyLimit.length() > 0){
            sql.append(new StringBuilder(" WHERE ").append(keyLimit).toString());
        }

        // The sort column and direction come from the whitelist helpers, so, for example, sort
        // "score" and order "DESC" give ORDER BY score DESC.
        sql.append(new StringBuilder(" ORDER BY ").append(sortColumn(sort)).append(" ").append(sortOrder(order)).toString());

        try{
            connection = DBUtils.getConnection();

            // TYPE_SCROLL_INSENSITIVE is needed because absolute() below is not allowed on a
            // forward-only result set.
            statement = connection.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            statement.setQueryTimeout(10);

            // setMaxRows stops the driver after offset + rows rows; with offset 20 and rows 10 the
            // result holds at most 30 rows, of which the last ten are kept.
            statement.setMaxRows(offset + rows);
            try{
                // The fetch size is only a hint, so a driver refusing it is ignored and the query
                // runs with its default fetch size.
                statement.setFetchSize(rows);
            }catch(java.sql.SQLException e){
                // Intentionally Left Blank
            }

            resultSet = statement.executeQuery();

            // absolute() is one-based, so offset 0 positions on the first row; it returns false
            // when the result has fewer than offset + 1 rows, which skips the loop.
            boolean bContinue = resultSet.absolute(offset + 1);
            while(bContinue){
                item = new ActionScoreApiBean();
                item.setId(resultSet.getInt("id"));
                item.setSystemName(resultSet.getString("system_name"));
                item.setApiCode(resultSet.getString("api_code"));
                item.setPassword(resultSet.getString("password"));
                item.setIsIpLimit(resultSet.getInt("is_ip_limit"));
                item.setIpPermit(resultSet.getString("ip_permit"));
                item.setType(resultSet.getInt("type"));
                item.setScore(resultSet.getInt("score"));
                item.setLogName(resultSet.getString("log_name"));
                item.setState(resultSet.getInt("state"));
                item.setRequestTimes(resultSet.getInt("request_times"));
                item.setCreateTime(resultSet.getTimestamp("create_time"));
                item.setLibcode(resultSet.getString("libcode"));
                item.setYearRequestTimes(resultSet.getInt("year_request_times"));
                item.setIsLimitTime(resultSet.getInt("is_limit_time"));
                item.setStartTime(resultSet.getString("start_time"));
                item.setEndTime(resultSet.getString("end_time"));
                retValue.add(item);

                // Stopping at rows items avoids calling next() once more after the page is full;
                // otherwise next() advances until the capped result runs out.
                if(retValue.size() == rows){
                    break;
                }else{
                    bContinue = resultSet.next();
                }
            }
        }catch(java.sql.SQLException sqle){
            throw new DatabaseException(new StringBuilder("执行SQL语句发生错误： ActionScoreApiDAOImplJDBC.getBeansLimit(pk).").append(sqle).toString());
        }finally{
            DBUtils.closeResultSet(resultSet);
            // The statement is passed to resetStatement before it is closed, following the same
            // close order as the other methods.
            DBUtils.resetStatement(statement);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }

        return retValue;
    }

    /**
	 * Used by getBeansLimit only.
     */
    public Collection getBeansLimitMySQL(int offset, int rows, String sort, String order, String keyLimit)
            throws DatabaseException {

        // MySQL paging: the database itself skips offset rows and returns at most rows rows
        // through LIMIT, so every row read here is kept. keyLimit must not be null; an empty
        // string applies no WHERE clause.
        Connection connection = null;
        PreparedStatement statement = null;
        Collection retValue = new ArrayList();
        ActionScoreApiBean item;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT id, system_name, api_code, password, is_ip_limit, ip_permit, type, score, ");
        sql.append(" log_name, state, create_time, request_times, libcode, year_request_times, is_limit_time, start_time, end_time");
        sql.append(" FROM action_score_api");

        if(keyLimit.length() > 0){
            sql.append(new StringBuilder(" WHERE ").append(keyLimit).toString());
        }

        // The ORDER BY is placed before LIMIT, which makes the page contents follow the chosen
        // sort; without it the pages could overlap.
        sql.append(new StringBuilder(" ORDER BY ").append(sortColumn(sort)).append(" ").append(sortOrder(order)).toString());
        // MySQL reads LIMIT a, b as skip a rows and return b, so offset 20 with rows 10 returns
        // rows 21 to 30.
        sql.append(" LIMIT ?, ?");

        try{
            connection = DBUtils.getConnection();

            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            // Offset and row count are bound as parameters because, unlike the sort column, they
            // are values and not identifiers.
            statement.setInt(1, offset);
            statement.setInt(2, rows);
            resultSet = statement.executeQuery();

            // No row count check is needed here, because LIMIT has already bounded the result.
            while(resultSet.next()){
                item = new ActionScoreApiBean();
                item.setId(resultSet.getInt("id"));
                item.setSystemName(resultSet.getString("system_name"));
                item.setApiCode(resultSet.getString("api_code"));
                item.setPassword(resultSet.getString("password"));
                item.setIsIpLimit(resultSet.getInt("is_ip_limit"));
                item.setIpPermit(resultSet.getString("ip_permit"));
                item.setType(resultSet.getInt("type"));
                item.setScore(resultSet.getInt("score"));
                item.setLogName(resultSet.getString("log_name"));
                item.setState(resultSet.getInt("state"));
                item.setRequestTimes(resultSet.getInt("request_times"));
                item.setCreateTime(resultSet.getTimestamp("create_time"));
                item.setLibcode(resultSet.getString("libcode"));
                item.setYearRequestTimes(resultSet.getInt("year_request_times"));
                item.setIsLimitTime(resultSet.getInt("is_limit_time"));
                item.setStartTime(resultSet.getString("start_time"));
                item.setEndTime(resultSet.getString("end_time"));
                retValue.add(item);
            }
        }catch(java.sql.SQLException sqle){
            throw new DatabaseException(new StringBuilder("执行SQL语句发生错误： ActionScoreApiDAOImplJDBC.getBeansLimit(pk).").append(sqle).toString());
        }finally{
            DBUtils.closeResultSet(resultSet);
            DBUtils.resetStatement(statement);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }

        return retValue;
    }

    /**
     * 获取所有系统项目。
     *
     * @return 返回系统项目集合 (ActionScoreApiBean的Collection对象)。
     */
    @Override
	public Collection getBeans() throws DatabaseException {

        // Loads every row with no filter or paging, so the list grows with the table; an empty
        // table yields an empty list.
        Connection connection = null;
        PreparedStatement statement = null;
        Collection retValue = new ArrayList();
        ActionScoreApiBean item;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT id, system_name, api_code, password, is_ip_limit, ip_permit, type, score, ");
        sql.append(" log_name, state, create_time, request_times, libcode, year_request_times, is_limit_time, start_time, end_time");
        sql.append(" FROM action_score_api");
        // The order is fixed to api_code ascending, matching the default sort used by the paging
        // methods.
        sql.append(" ORDER BY api_code ASC");

        try{
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);

            resultSet = statement.executeQuery();

            // Each row gets its own new bean, so the beans in the list do not share state.
            while(resultSet.next()){
                item = new ActionScoreApiBean();
                item.setId(resultSet.getInt("id"));
                item.setSystemName(resultSet.getString("system_name"));
                item.setApiCode(resultSet.getString("api_code"));
                item.setPassword(resultSet.getString("password"));
                item.setIsIpLimit(resultSet.getInt("is_ip_limit"));
                item.setIpPermit(resultSet.getString("ip_permit"));
                item.setType(resultSet.getInt("type"));
                item.setScore(resultSet.getInt("score"));
                item.setLogName(resultSet.getString("log_name"));
                item.setState(resultSet.getInt("state"));
                item.setRequestTimes(resultSet.getInt("request_times"));
                item.setCreateTime(resultSet.getTimestamp("create_time"));
                item.setLibcode(resultSet.getString("libcode"));
                item.setYearRequestTimes(resultSet.getInt("year_request_times"));
                item.setIsLimitTime(resultSet.getInt("is_limit_time"));
                item.setStartTime(resultSet.getString("start_time"));
                item.setEndTime(resultSet.getString("end_time"));
                retValue.add(item);
            }
        }catch(java.sql.SQLException sqle){
            throw new DatabaseException(new StringBuilder("执行SQL语句发生错误： ActionScoreApiDAOImplJDBC.getBeans(pk).").append(sqle).toString());
        }finally{
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }

        return retValue;
    }

}
