/*
 * Stores and reads reader-activity records through plain JDBC: remarks with an audit state,
 * messages, daily sign-in messages with votes and counters, book reviews, special-topic follows
 * and attachments, look-back entries whose text lives in a CLOB, and reading medals with
 * per-reader score flags. Each public method stands alone. It builds its SQL in a StringBuffer,
 * borrows a connection from DBUtils, binds parameters, sets a ten-second timeout, and runs one
 * statement or a short transaction. It then closes everything in finally. SQLException becomes
 * DatabaseException, and row-count checks raise ObjectNotFoundException or CreateException. No
 * instance state is kept, so the methods need no calling order.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.ActionBookReviewBean;
import com.telrivo.db.ActionLookBackBean;
import com.telrivo.db.ActionMessageBean;
import com.telrivo.db.ActionReadMedalBean;
import com.telrivo.db.ActionReadMedalScoreBean;
import com.telrivo.db.ActionRemarkBean;
import com.telrivo.db.ActionRemarkDAO;
import com.telrivo.db.ActionSpecialAttachBean;
import com.telrivo.db.ActionSpecialFocusBean;
import com.telrivo.db.StatCategoryBean;
import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.DuplicateKeyException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

import net.javaseeker.core.db.DBUtils;

import java.sql.Clob;

import org.apache.log4j.Logger;

/**
 * Each call opens and closes its own connection, so no two methods share a transaction. A caller
 * that pairs createMessageVote with increaseSignVoteCount gets two independent statements on
 * different connections, not one atomic step.
 */
public class ActionRemarkDAOImplJDBC
  implements ActionRemarkDAO
{
  /**
   * One log4j logger serves the whole class. The single-row, counting and update methods log the
   * SQLException with its stack trace before rethrowing. The paged list methods,
   * getActionBookReviewBeans and the two grouping methods rethrow without a log line.
   */
  private static Logger log = (Logger) Logger.getInstance(ActionRemarkDAOImplJDBC.class);

  /**
   * Tests whether a reader follows a special topic. Any action_special_focus row with both the
   * given rdid and specialId gives true, and none gives false. Only existence matters, so
   * duplicate rows still give a single true. Absence is a normal result here, not an
   * ObjectNotFoundException. This is the read-side counterpart of createSpecialFocus and
   * deleteSpecialFocus, which work on the same rdid and special_id pair.
   */
  public boolean isSpecialReaderFocus(String rdid, int specialId) throws ObjectNotFoundException, DatabaseException
  {
    boolean isFocus = false;
    Connection connection = null;
    PreparedStatement pstatement = null;
    ResultSet rs = null;
    // 512 is only the buffer's starting capacity. StringBuffer grows when the SQL text is longer,
    // so the number limits nothing.
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT rdid FROM action_special_focus");
    sql.append(" WHERE rdid = ? AND special_id = ?");
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setString(1, rdid);
      pstatement.setInt(2, specialId);
      // JDBC counts the timeout in seconds. A query running past ten seconds is stopped by the
      // driver with an SQLException, which the catch below turns into DatabaseException. Every
      // statement in the class uses the same ten-second limit.
      pstatement.setQueryTimeout(10);
      rs = pstatement.executeQuery();
      // One call to next() is enough because only presence is tested. The selected rdid value is
      // never read.
      if (rs.next()) {
        isFocus = true;
      }
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      // Unlike most methods below, this message leaves out the SQLException text. The underlying
      // cause is available only from the log line above.
      throw new DatabaseException("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.findBySpecialFocus");
    } finally {
      // Resources are released in reverse order of acquisition, inside finally. They are closed
      // whether the query found a row, found none, or threw.
      DBUtils.closeResultSet(rs);
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
    return isFocus;
  }

  /**
   * Inserts one action_remark row. No id is bound and none is returned. A caller that needs the
   * new row can find it with getBeanByAction using the same rdid and actionId. state, auditingUser
   * and auditingTime are stored exactly as given, and auditingState overwrites all three later.
   */
  public void create(String rdid, int actionId, String remark, String auditingUser, Timestamp createTime, Timestamp auditingTime, int state)
    throws CreateException, DuplicateKeyException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement statement = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("INSERT INTO action_remark (rdid, action_id, remark, auditing_user, create_time,");
    sql.append(" auditing_time, state)");
    sql.append(" VALUES (?, ?, ?, ?, ?, ?, ?)");
    try
    {
      connection = DBUtils.getConnection();
      statement = connection.prepareStatement(sql.toString());
      // Parameter indexes follow the INSERT column list, from rdid at 1 to state at 7. A new
      // column needs both a placeholder and a setter at the matching position. Otherwise the
      // values shift into the wrong columns.
      statement.setString(1, rdid);
      statement.setInt(2, actionId);
      statement.setString(3, remark);
      statement.setString(4, auditingUser);
      statement.setTimestamp(5, createTime);
      statement.setTimestamp(6, auditingTime);
      statement.setInt(7, state);
      statement.setQueryTimeout(10);
      // Any row count other than one raises CreateException. That exception is not an
      // SQLException, so it skips the catch below and reaches the caller directly. The finally
      // block still closes the statement and connection.
      if (statement.executeUpdate() != 1)
        throw new CreateException("创建记录出错！");
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      // Constraint violations, a duplicate key among them, arrive from the driver as SQLException.
      // They leave here as DatabaseException with the driver text and this method's name appended,
      // so log entries can be traced.
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.create.").append(sqle).toString());
    } finally {
      DBUtils.closeStatement(statement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Inserts one action_message row holding the reader, library code, text, creator and a starting
   * view_state chosen by the caller. getActionMessageBean reads the row back,
   * getActionMessageBeansLimit lists it and deleteMessage removes it. No method in this class
   * changes view_state after creation.
   */
  public void createMessage(String rdid, String libcode, String content, String createMember, Timestamp createTime, int viewState) throws CreateException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement statement = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("INSERT INTO action_message (rdid, libcode, content, create_member, create_time, view_state)");
    sql.append(" VALUES (?, ?, ?, ?, ?, ?)");
    try
    {
      connection = DBUtils.getConnection();
      statement = connection.prepareStatement(sql.toString());
      statement.setString(1, rdid);
      statement.setString(2, libcode);
      statement.setString(3, content);
      statement.setString(4, createMember);
      statement.setTimestamp(5, createTime);
      // view_state is stored as the caller's int. getActionMessageBean and the paged listing
      // return it unchanged.
      statement.setInt(6, viewState);
      statement.setQueryTimeout(10);
      if (statement.executeUpdate() != 1)
        throw new CreateException("创建记录出错！");
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.createMessage.").append(sqle).toString());
    } finally {
      DBUtils.closeStatement(statement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Inserts a daily sign-in message with optional picture and video file names and a library id.
   * view_count, is_recruit, view_score and vote_count are not set here, so their starting values
   * come from the table definition. The increase methods and updateSignMessageState change them
   * afterwards.
   */
  public void createSignMessage(String rdid, String libcode, String content, Timestamp createTime, int state, String libraryId, String picFileName, String videoFileName) throws CreateException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement statement = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("INSERT INTO action_sign_message (rdid, libcode, content, create_time, state, library_id,");
    sql.append(" pic_file_name, video_file_name)");
    sql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
    try
    {
      connection = DBUtils.getConnection();
      statement = connection.prepareStatement(sql.toString());
      statement.setString(1, rdid);
      statement.setString(2, libcode);
      statement.setString(3, content);
      // create_time decides which day the message belongs to. getActionSignMessageBeanByToday and
      // deleteSignMessageByDate match its year-month-day text, so a time just before midnight
      // files the message under that earlier day.
      statement.setTimestamp(4, createTime);
      statement.setInt(5, state);
      statement.setString(6, libraryId);
      statement.setString(7, picFileName);
      statement.setString(8, videoFileName);
      statement.setQueryTimeout(10);
      // A count other than one raises CreateException. It leaves the method without passing
      // through the catch, while the finally block still runs.
      if (statement.executeUpdate() != 1)
        throw new CreateException("创建记录出错！");
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.createSignMessage.").append(sqle).toString());
    } finally {
      DBUtils.closeStatement(statement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Inserts a book review tied to a library code, a special topic and a reader. updateBookReview
   * can later replace title, content and bookPic. No method in this class changes libcode,
   * specialId, rdid, createMember or createTime afterwards.
   */
  public void createBookReview(String libcode, int specialId, String rdid, String title, String content, String bookPic, String createMember, Timestamp createTime) throws CreateException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement statement = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("INSERT INTO action_book_review (libcode, special_id, rdid, title, content, book_pic,");
    sql.append(" create_member, create_time)");
    sql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
    try
    {
      connection = DBUtils.getConnection();
      statement = connection.prepareStatement(sql.toString());
      statement.setString(1, libcode);
      statement.setInt(2, specialId);
      statement.setString(3, rdid);
      statement.setString(4, title);
      statement.setString(5, content);
      statement.setString(6, bookPic);
      statement.setString(7, createMember);
      statement.setTimestamp(8, createTime);
      statement.setQueryTimeout(10);
      if (statement.executeUpdate() != 1)
        throw new CreateException("创建记录出错！");
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.createBookReview.").append(sqle).toString());
    } finally {
      DBUtils.closeStatement(statement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Records that a reader follows a special topic. No existing pair is checked first. Whether a
   * repeated insert is rejected depends on the table's constraints, and a rejection reaches the
   * caller as DatabaseException. isSpecialReaderFocus reports the pair afterwards and
   * deleteSpecialFocus removes it.
   */
  public void createSpecialFocus(String rdid, int specialId, Timestamp createTime) throws CreateException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement statement = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("INSERT INTO action_special_focus (rdid, special_id, create_time)");
    sql.append(" VALUES (?, ?, ?)");
    try
    {
      connection = DBUtils.getConnection();
      statement = connection.prepareStatement(sql.toString());
      statement.setString(1, rdid);
      statement.setInt(2, specialId);
      statement.setTimestamp(3, createTime);
      statement.setQueryTimeout(10);
      if (statement.executeUpdate() != 1)
        throw new CreateException("创建记录出错！");
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.createSpecialFocus.").append(sqle).toString());
    } finally {
      DBUtils.closeStatement(statement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Records one vote by a reader for a sign message. The message's vote_count column is not
   * touched here; increaseSignVoteCount bumps it separately on its own connection. A failure
   * between the two calls leaves the count and the vote rows out of step.
   * getNumberOfSignMessageVoteLimit counts these rows, for example with a predicate on rdid and
   * message_id.
   */
  public void createMessageVote(String rdid, int messageId, Timestamp createTime) throws CreateException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement statement = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("INSERT INTO action_sign_msg_vote (rdid, message_id, create_time)");
    sql.append(" VALUES (?, ?, ?)");
    try
    {
      connection = DBUtils.getConnection();
      statement = connection.prepareStatement(sql.toString());
      statement.setString(1, rdid);
      statement.setInt(2, messageId);
      statement.setTimestamp(3, createTime);
      statement.setQueryTimeout(10);
      if (statement.executeUpdate() != 1)
        throw new CreateException("创建记录出错！");
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.createMessageVote.").append(sqle).toString());
    } finally {
      DBUtils.closeStatement(statement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Creates the per-reader score flags for one medal, one int per grade. The (medal_id, rdid) pair
   * is the key that getActionReadMedalScoreBean and updateReadMedalScore use. A second row for the
   * same pair would make updateReadMedalScore affect two rows and throw ObjectNotFoundException.
   */
  public void createReadMedalScore(int medalId, String rdid, int isGrade1AddScore, int isGrade2AddScore, int isGrade3AddScore) throws CreateException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement statement = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("INSERT INTO action_read_medal_score (medal_id, rdid, is_grade1_add_score, is_grade2_add_score, is_grade3_add_score)");
    sql.append(" VALUES (?, ?, ?, ?, ?)");
    try
    {
      connection = DBUtils.getConnection();
      statement = connection.prepareStatement(sql.toString());
      statement.setInt(1, medalId);
      statement.setString(2, rdid);
      statement.setInt(3, isGrade1AddScore);
      statement.setInt(4, isGrade2AddScore);
      statement.setInt(5, isGrade3AddScore);
      statement.setQueryTimeout(10);
      if (statement.executeUpdate() != 1)
        throw new CreateException("创建记录出错！");
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.createReadMedalScore.").append(sqle).toString());
    } finally {
      DBUtils.closeStatement(statement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Stores attachment metadata for a special topic: attachFile and attachFileName as given, the
   * size as a double, the create time and a dateId. Only these columns are written; no file is
   * read or written in this class.
   */
  public void createAttachFile(String libcode, int specialId, String rdid, String attachFile, String attachFileName, double attachFileSize, Timestamp createTime, int dateId) throws CreateException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement statement = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("INSERT INTO action_special_attach (libcode, special_id, rdid, attach_file, attach_file_name,");
    sql.append(" attach_file_size, create_time, date_id)");
    sql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
    try
    {
      connection = DBUtils.getConnection();
      statement = connection.prepareStatement(sql.toString());
      statement.setString(1, libcode);
      statement.setInt(2, specialId);
      statement.setString(3, rdid);
      statement.setString(4, attachFile);
      statement.setString(5, attachFileName);
      // The size goes through setDouble, so fractional values survive. getActionSpecialAttachBean
      // and getActionAttachFileBeansLimit read it back with getDouble.
      statement.setDouble(6, attachFileSize);
      statement.setTimestamp(7, createTime);
      statement.setInt(8, dateId);
      statement.setQueryTimeout(10);
      if (statement.executeUpdate() != 1)
        throw new CreateException("创建记录出错！");
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.createAttachFile.").append(sqle).toString());
    } finally {
      DBUtils.closeStatement(statement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Inserts a reading medal definition from 38 values. These are three grade names with their
   * gradeTimes and nameScore values, start and end times, the sign, view, message, upload and
   * day-based scores, and recommendation, vote and draw settings. libcode and createTime are
   * written only here; updateReadMedal leaves both unchanged.
   */
  public void createReadMedal(String libcode, String name, String gradeName1, String gradeName2, String gradeName3, int gradeTimes1, int gradeTimes2, int gradeTimes3, Timestamp startTime, Timestamp endTime, int state, Timestamp createTime, int name1Score, int name2Score, int name3Score, int dateSignScore, int firstSignScore, int viewScore, int viewMaxScore, String content, int recommendMaxNum, int recommendType, Timestamp voteStartTime, Timestamp voteEndTime, int drawSpecialId, Timestamp drawStartTime, Timestamp drawEndTime, String recommendUrl, String recommendPicFile, int addMaxScore, String limitRdtype, int messageScore, int uploadPhotoScore, int uploadAudioScore, int day7Score, int day14Score, int day21Score, int afterDay7Score) throws CreateException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement statement = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("INSERT INTO action_read_medal (libcode, name, grade_name_1, grade_name_2, grade_name_3,");
    sql.append(" grade_times_1, grade_times_2, grade_times_3, start_time, end_time, state, create_time,");
    sql.append(" name_1_score, name_2_score, name_3_score, date_sign_score, first_sign_score,");
    sql.append(" view_score, view_max_score, content, recommend_max_num, recommend_type,");
    sql.append(" vote_start_time, vote_end_time, draw_special_id, draw_start_time, draw_end_time,");
    sql.append(" recommend_url, recommend_pic_file, add_max_score, limit_rdtype, message_score,");
    sql.append(" upload_photo_score, upload_audio_score, day_7_score, day_14_score, day_21_score, after_day_7_score)");
    // 38 placeholders match the 38 listed columns. The setters below run from libcode at 1 to
    // afterDay7Score at 38. content is a plain bound string at index 20 here, unlike the look-back
    // table where text goes through a CLOB.
    sql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

    try
    {
      connection = DBUtils.getConnection();
      statement = connection.prepareStatement(sql.toString());
      statement.setString(1, libcode);
      statement.setString(2, name);
      statement.setString(3, gradeName1);
      statement.setString(4, gradeName2);
      statement.setString(5, gradeName3);
      statement.setInt(6, gradeTimes1);
      statement.setInt(7, gradeTimes2);
      statement.setInt(8, gradeTimes3);
      statement.setTimestamp(9, startTime);
      statement.setTimestamp(10, endTime);
      statement.setInt(11, state);
      statement.setTimestamp(12, createTime);
      // Indexes 13 to 19 hold scores in the same order as the column list. Every one is an int, so
      // swapping two arguments at a call site still compiles and stores each value in the other
      // column.
      statement.setInt(13, name1Score);
      statement.setInt(14, name2Score);
      statement.setInt(15, name3Score);
      statement.setInt(16, dateSignScore);
      statement.setInt(17, firstSignScore);
      statement.setInt(18, viewScore);
      statement.setInt(19, viewMaxScore);
      statement.setString(20, content);
      statement.setInt(21, recommendMaxNum);
      statement.setInt(22, recommendType);
      statement.setTimestamp(23, voteStartTime);
      statement.setTimestamp(24, voteEndTime);
      statement.setInt(25, drawSpecialId);
      statement.setTimestamp(26, drawStartTime);
      statement.setTimestamp(27, drawEndTime);
      statement.setString(28, recommendUrl);
      statement.setString(29, recommendPicFile);
      statement.setInt(30, addMaxScore);
      statement.setString(31, limitRdtype);
      statement.setInt(32, messageScore);
      statement.setInt(33, uploadPhotoScore);
      statement.setInt(34, uploadAudioScore);
      statement.setInt(35, day7Score);
      statement.setInt(36, day14Score);
      statement.setInt(37, day21Score);
      statement.setInt(38, afterDay7Score);
      statement.setQueryTimeout(10);
      if (statement.executeUpdate() != 1)
        throw new CreateException("创建记录出错！");
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.createReadMedal.").append(sqle).toString());
    } finally {
      DBUtils.closeStatement(statement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Inserts a look-back entry in one transaction of four statements. It inserts the row with an
   * empty CLOB, reads the id the row received, locks the row, then writes the text through the
   * CLOB locator and updates the row. Nothing is committed until the end, so a failure at any step
   * leaves no row behind.
   */
  public void createLookBack(String libcode, int specialId, String name1, String name2, String name3, String name4, String name5, String content, int viewCount, int state, String createUser, Timestamp createTime)
    throws CreateException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    // Holds the connection's autocommit mode from before this call so finally can restore it. The
    // starting value of true matters only when getConnection itself fails.
    boolean bCommit = true;
    StringBuffer sql = new StringBuffer(512);
    sql.append("INSERT INTO action_look_back (libcode, special_id, vod_name1, vod_name2, vod_name3,");
    sql.append(" vod_name4, vod_name5, content, view_count, create_user, create_time, state)");
    // empty_clob() is the Oracle function that stores an empty CLOB, which is filled in later. It
    // is also why there are 11 placeholders for 12 columns, and why index 8 below binds view_count
    // rather than content.
    sql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, empty_clob(), ?, ?, ?, ?)");
    try
    {
      connection = DBUtils.getConnection();
      bCommit = connection.getAutoCommit();
      // Autocommit is turned off so the insert, the id lookup, the FOR UPDATE lock and the CLOB
      // write share one transaction. Writing through a CLOB locator needs the row lock held by
      // that same transaction. A failure part way can then still be rolled back.
      connection.setAutoCommit(false);
      statement = connection.prepareStatement(sql.toString());
      statement.setString(1, libcode);
      statement.setInt(2, specialId);
      statement.setString(3, name1);
      statement.setString(4, name2);
      statement.setString(5, name3);
      statement.setString(6, name4);
      statement.setString(7, name5);
      statement.setInt(8, viewCount);
      statement.setString(9, createUser);
      statement.setTimestamp(10, createTime);
      statement.setInt(11, state);
      statement.setQueryTimeout(10);
      // A count other than one raises CreateException from inside the transaction. The catch below
      // does not handle it, but finally still rolls back and restores autocommit.
      if (statement.executeUpdate() != 1)
        throw new CreateException("创建记录出错！");
      // In Oracle, currval returns the value this session last drew from action_look_back_seq. The
      // INSERT never binds an id, so this value is taken as the new row's id. Selecting it FROM
      // action_look_back yields one identical row per table row, and only the first is read.
      String query = "SELECT action_look_back_seq.currval as id from action_look_back";

      statement = connection.prepareStatement(query);
      statement.setQueryTimeout(10);
      resultSet = statement.executeQuery();
      // The result of next() is not tested. The table holds at least the row just inserted, so
      // there is always a row to read.
      resultSet.next();
      int id = resultSet.getInt("id");

      // Lock the new row and write the content into its empty CLOB
      query = "select content from action_look_back where id = ? for update";
      statement = connection.prepareStatement(query);
      statement.setQueryTimeout(10);
      // The FOR UPDATE on this id keeps other sessions from writing the row until this transaction
      // commits or rolls back.
      statement.setInt(1, id);
      resultSet = statement.executeQuery();
      resultSet.next();

      Clob clob = resultSet.getClob(1);
      // JDBC counts CLOB positions from 1, so writing at 1L fills the empty CLOB from its first
      // character. For example, a 5000-character content gives a 5000-character CLOB.
      clob.setString(1L, content);

      query = "update action_look_back set content = ? where id = ?";
      statement = connection.prepareStatement(query);
      // The filled locator is written back to the same row. This UPDATE's row count is not
      // checked, because the row was just read under lock.
      statement.setClob(1, clob);
      statement.setInt(2, id);
      statement.setQueryTimeout(10);

      statement.executeUpdate();
      // The commit makes the insert and the text visible together. An exception thrown before this
      // point leaves all of it uncommitted.
      connection.commit();
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.createLookBack.").append(sqle).toString());
    } finally {
       // Autocommit is still off here on every path, so rollback always runs. After a successful
       // commit it has nothing to undo; after a failure it discards the inserted row. Errors in
       // this cleanup are printed and swallowed, so the original exception keeps propagating.
       try { if (!connection.getAutoCommit()) connection.rollback(); }
       catch (Exception e1) { System.out.println(e1.toString()); }
       // Restores the autocommit mode saved at the start, so the connection goes back to DBUtils
       // in the state it was handed out.
       try { connection.setAutoCommit(bCommit); }
       catch (Exception e1) { System.out.println(e1.toString()); }

      DBUtils.closeResultSet(resultSet);
      DBUtils.closeStatement(statement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Records the audit outcome of one action_remark row by overwriting state, auditor and audit
   * time together. The remark text, rdid, action_id and create_time stay unchanged.
   */
  public void auditingState(int id, int state, String auditingUser, Timestamp auditingTime)
    throws ObjectNotFoundException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("UPDATE action_remark SET state = ?, auditing_user = ?, auditing_time = ?");
    sql.append(" WHERE id = ?");
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setInt(1, state);
      pstatement.setString(2, auditingUser);
      pstatement.setTimestamp(3, auditingTime);
      pstatement.setInt(4, id);
      pstatement.setQueryTimeout(10);

      // Any count other than one raises ObjectNotFoundException, so an id with no remark is
      // reported to the caller instead of passing silently.
      if (pstatement.executeUpdate() != 1)
        throw new ObjectNotFoundException("修改记录出错！");
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.update.").append(sqle).toString());
    } finally {
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Writes the state argument into the is_recruit column, not into state;
   * updateSignMessageReadState is the method that writes state. getActionSignMessageBean returns
   * the two values separately, as isRecruit and state.
   */
  public void updateSignMessageState(int id, int state) throws ObjectNotFoundException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("UPDATE action_sign_message SET is_recruit = ?");
    sql.append(" WHERE id = ?");
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setInt(1, state);
      pstatement.setInt(2, id);
      pstatement.setQueryTimeout(10);

      if (pstatement.executeUpdate() != 1)
        throw new ObjectNotFoundException("修改记录出错！");
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.updateSignMessageState.").append(sqle).toString());
    } finally {
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Writes the state column of one sign message and leaves is_recruit untouched. A missing id
   * raises ObjectNotFoundException.
   */
  public void updateSignMessageReadState(int id, int state) throws ObjectNotFoundException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("UPDATE action_sign_message SET state = ?");
    sql.append(" WHERE id = ?");
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setInt(1, state);
      pstatement.setInt(2, id);
      pstatement.setQueryTimeout(10);

      if (pstatement.executeUpdate() != 1)
        throw new ObjectNotFoundException("修改记录出错！");
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.updateSignMessageReadState.").append(sqle).toString());
    } finally {
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Replaces a sign message's text and media names and resets create_time.
   * getActionSignMessageBeanByToday and deleteSignMessageByDate match on the date part of
   * create_time. A time on another day therefore moves the message to that day for both lookups.
   */
  public void updateSignMessage(int id, String content, String picFileName, String videoFileName, Timestamp createTime) throws ObjectNotFoundException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("UPDATE action_sign_message SET content = ?, pic_file_name = ?, video_file_name = ?, create_time = ?");
    sql.append(" WHERE id = ?");
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setString(1, content);
      pstatement.setString(2, picFileName);
      pstatement.setString(3, videoFileName);
      pstatement.setTimestamp(4, createTime);
      pstatement.setInt(5, id);
      pstatement.setQueryTimeout(10);

      if (pstatement.executeUpdate() != 1)
        throw new ObjectNotFoundException("修改记录出错！");
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.updateSignMessage.").append(sqle).toString());
    } finally {
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Updates the three grade flags for one reader and medal, keyed by the same (medal_id, rdid)
   * pair that createReadMedalScore inserts. A missing pair raises ObjectNotFoundException; no row
   * is created.
   */
  public void updateReadMedalScore(int medalId, String rdid, int isGrade1AddScore, int isGrade2AddScore, int isGrade3AddScore) throws ObjectNotFoundException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("UPDATE action_read_medal_score SET is_grade1_add_score = ?, is_grade2_add_score = ?, is_grade3_add_score = ?");
    sql.append(" WHERE medal_id = ? AND rdid = ?");
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setInt(1, isGrade1AddScore);
      pstatement.setInt(2, isGrade2AddScore);
      pstatement.setInt(3, isGrade3AddScore);
      pstatement.setInt(4, medalId);
      // rdid is bound last because the WHERE clause names medal_id before rdid. The three flag
      // values take indexes 1 to 3.
      pstatement.setString(5, rdid);
      pstatement.setQueryTimeout(10);

      if (pstatement.executeUpdate() != 1)
        throw new ObjectNotFoundException("修改记录出错！");
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.updateReadMedalScore.").append(sqle).toString());
    } finally {
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Replaces the title, content and picture of one review. libcode, special topic, reader, creator
   * and create time are not changed. A missing id raises ObjectNotFoundException.
   */
  public void updateBookReview(int id, String title, String content, String bookPic) throws ObjectNotFoundException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("UPDATE action_book_review SET title = ?, content = ?, book_pic = ?");
    sql.append(" WHERE id = ?");
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setString(1, title);
      pstatement.setString(2, content);
      pstatement.setString(3, bookPic);
      pstatement.setInt(4, id);
      pstatement.setQueryTimeout(10);

      if (pstatement.executeUpdate() != 1)
        throw new ObjectNotFoundException("修改记录出错！");
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.updateBookReview.").append(sqle).toString());
    } finally {
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Rewrites a look-back entry in one transaction. The first UPDATE sets the five vod_name columns
   * and state and resets content to an empty CLOB. The row is then locked and the new text is
   * written through its locator. view_count, libcode, special_id and the creator fields keep their
   * values.
   */
  public void updateLookBack(int id, String name1, String name2, String name3, String name4, String name5, String content, int state) throws ObjectNotFoundException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement statement = null;
    boolean bCommit = true;
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("UPDATE action_look_back SET vod_name1 = ?, vod_name2 = ?, vod_name3 = ?,");
    sql.append(" vod_name4 = ?, vod_name5 = ?, content = empty_clob(), state = ?");
    sql.append(" WHERE id = ?");
    try {
      connection = DBUtils.getConnection();
      bCommit = connection.getAutoCommit();
      // As in createLookBack, the three statements share one transaction, so the emptied CLOB and
      // the new text are committed together. If writing the text fails, the rollback in finally
      // also undoes the reset to empty_clob().
      connection.setAutoCommit(false);
      statement = connection.prepareStatement(sql.toString());
      statement.setString(1, name1);
      statement.setString(2, name2);
      statement.setString(3, name3);
      statement.setString(4, name4);
      statement.setString(5, name5);
      statement.setInt(6, state);
      statement.setInt(7, id);
      statement.setQueryTimeout(10);
      // Exactly one row must be updated before locking, so the FOR UPDATE select below always
      // finds the row. A missing id raises ObjectNotFoundException here, and finally rolls back.
      if (statement.executeUpdate() != 1)
        throw new ObjectNotFoundException("修改记录出错！");
      // Lock the row and write the content into its emptied CLOB
      String query = "select content from action_look_back where id = ? for update";
      statement = connection.prepareStatement(query);
      statement.setInt(1, id);
      statement.setQueryTimeout(10);
      resultSet = statement.executeQuery();
      resultSet.next();

      Clob clob = resultSet.getClob(1);
      // The CLOB was emptied by the first UPDATE, so writing from position 1 replaces the whole
      // text. A shorter new text leaves no tail of the old one.
      clob.setString(1L, content);

      query = "update action_look_back set content = ? where id = ?";
      statement = connection.prepareStatement(query);
      statement.setClob(1, clob);
      statement.setInt(2, id);
      statement.setQueryTimeout(10);

      statement.executeUpdate();
      // One commit covers the name and state update and the new text.
      connection.commit();
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.updateLookBack.").append(sqle).toString());
    } finally {
       // Cleanup works as in createLookBack. With autocommit off, rollback always runs and has no
       // effect after a commit. Errors here are printed, not rethrown.
       try { if (!connection.getAutoCommit()) connection.rollback(); }
       catch (Exception e1) { System.out.println(e1.toString()); }
       try { connection.setAutoCommit(bCommit); }
       catch (Exception e1) { System.out.println(e1.toString()); }

      DBUtils.closeResultSet(resultSet);
      DBUtils.closeStatement(statement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Overwrites every editable field of one medal, 36 values plus the id. libcode and create_time
   * are not in the SET list, so they keep the values createReadMedal stored.
   */
  public void updateReadMedal(int id, String name, String gradeName1, String gradeName2, String gradeName3, int gradeTimes1, int gradeTimes2, int gradeTimes3, Timestamp startTime, Timestamp endTime, int state, int name1Score, int name2Score, int name3Score, int dateSignScore, int firstSignScore, int viewScore, int viewMaxScore, String content, int recommendMaxNum, int recommendType, Timestamp voteStartTime, Timestamp voteEndTime, int drawSpecialId, Timestamp drawStartTime, Timestamp drawEndTime, String recommendUrl, String recommendPicFile, int addMaxScore, String limitRdtype, int messageScore, int uploadPhotoScore, int uploadAudioScore, int day7Score, int day14Score, int day21Score, int afterDay7Score)
    throws ObjectNotFoundException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement statement = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("UPDATE action_read_medal SET name = ?, grade_name_1 = ?, grade_name_2 = ?, grade_name_3 = ?,");
    sql.append(" grade_times_1 = ?, grade_times_2 = ?, grade_times_3 = ?, start_time = ?, end_time = ?, state = ?,");
    sql.append(" name_1_score = ?, name_2_score = ?, name_3_score = ?, date_sign_score = ?, first_sign_score = ?,");
    sql.append(" view_score = ?, view_max_score = ?, content = ?, recommend_max_num = ?, recommend_type = ?,");
    sql.append(" vote_start_time = ?, vote_end_time = ?, draw_special_id = ?, draw_start_time = ?, draw_end_time = ?,");
    sql.append(" recommend_url = ?, recommend_pic_file = ?, add_max_score = ?, limit_rdtype = ?, message_score = ?,");
    sql.append(" upload_photo_score = ?, upload_audio_score = ?, day_7_score = ?, day_14_score = ?, day_21_score = ?, after_day_7_score = ?");
    sql.append(" WHERE id = ?");
    try {
      connection = DBUtils.getConnection();
      statement = connection.prepareStatement(sql.toString());
      statement.setString(1, name);
      statement.setString(2, gradeName1);
      statement.setString(3, gradeName2);
      statement.setString(4, gradeName3);
      statement.setInt(5, gradeTimes1);
      statement.setInt(6, gradeTimes2);
      statement.setInt(7, gradeTimes3);
      statement.setTimestamp(8, startTime);
      statement.setTimestamp(9, endTime);
      statement.setInt(10, state);
      // Indexes differ from createReadMedal. Up to state, each is one lower because libcode is
      // absent. From name1Score on, each is two lower because create_time is absent too. For
      // example, name1Score is 13 there and 11 here.
      statement.setInt(11, name1Score);
      statement.setInt(12, name2Score);
      statement.setInt(13, name3Score);
      statement.setInt(14, dateSignScore);
      statement.setInt(15, firstSignScore);
      statement.setInt(16, viewScore);
      statement.setInt(17, viewMaxScore);
      statement.setString(18, content);
      statement.setInt(19, recommendMaxNum);
      statement.setInt(20, recommendType);
      statement.setTimestamp(21, voteStartTime);
      statement.setTimestamp(22, voteEndTime);
      statement.setInt(23, drawSpecialId);
      statement.setTimestamp(24, drawStartTime);
      statement.setTimestamp(25, drawEndTime);
      statement.setString(26, recommendUrl);
      statement.setString(27, recommendPicFile);
      statement.setInt(28, addMaxScore);
      statement.setString(29, limitRdtype);
      statement.setInt(30, messageScore);
      statement.setInt(31, uploadPhotoScore);
      statement.setInt(32, uploadAudioScore);
      statement.setInt(33, day7Score);
      statement.setInt(34, day14Score);
      statement.setInt(35, day21Score);
      statement.setInt(36, afterDay7Score);
      // id is bound last, at 37, to match the single placeholder in the WHERE clause. A count
      // other than one raises ObjectNotFoundException.
      statement.setInt(37, id);
      statement.setQueryTimeout(10);

      if (statement.executeUpdate() != 1)
        throw new ObjectNotFoundException("修改记录出错！");
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.updateReadMedal.").append(sqle).toString());
    } finally {
      DBUtils.closeStatement(statement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Deletes one action_remark row by id. When no row matches, ObjectNotFoundException is raised
   * with the id in its message.
   */
  public void delete(int id) throws ObjectNotFoundException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("DELETE FROM action_remark");
    sql.append(" WHERE id = ?");
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setInt(1, id);
      pstatement.setQueryTimeout(10);
      if (pstatement.executeUpdate() != 1)
        throw new ObjectNotFoundException(new StringBuilder().append("查找不到关键字id为").append(id).append("的记录").toString());
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.delete.").append(sqle).toString());
    } finally {
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Deletes one action_message by id. The timeout may be set before binding, because both only
   * need to happen before executeUpdate.
   */
  public void deleteMessage(int id) throws ObjectNotFoundException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("DELETE FROM action_message");
    sql.append(" WHERE id = ?");
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setQueryTimeout(10);
      pstatement.setInt(1, id);
      if (pstatement.executeUpdate() != 1)
        throw new ObjectNotFoundException(new StringBuilder().append("查找不到关键字id为").append(id).append("的记录").toString());
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.deleteMessage.").append(sqle).toString());
    } finally {
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Deletes one sign message by id. Vote rows in action_sign_msg_vote that point at it through
   * message_id are not removed by this method.
   */
  public void deleteSignMessage(int id) throws ObjectNotFoundException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("DELETE FROM action_sign_message");
    sql.append(" WHERE id = ?");
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setQueryTimeout(10);
      pstatement.setInt(1, id);
      if (pstatement.executeUpdate() != 1)
        throw new ObjectNotFoundException(new StringBuilder().append("查找不到关键字id为").append(id).append("的记录").toString());
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.deleteSignMessage.").append(sqle).toString());
    } finally {
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Deletes every sign message a reader created on one day. today must have the shape TO_CHAR
   * produces for 'YYYY-MM-DD', a four-digit year and two-digit month and day joined by dashes, or
   * nothing matches. The row count is not checked, so zero deletions are not an error and several
   * messages on that day are all removed.
   */
  public void deleteSignMessageByDate(String rdid, String today) throws ObjectNotFoundException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("DELETE FROM action_sign_message");
    // TO_CHAR on create_time compares whole calendar days. A message at 23:59 and one at 00:01 of
    // the next day fall on different days and need different today strings.
    sql.append(" WHERE rdid = ? AND TO_CHAR(create_time, 'YYYY-MM-DD') = ?");
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setQueryTimeout(10);
      pstatement.setString(1, rdid);
      pstatement.setString(2, today);

      pstatement.executeUpdate();
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.deleteSignMessageByDate.").append(sqle).toString());
    } finally {
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Deletes one book review by id. Zero rows raises ObjectNotFoundException with the id in the
   * message.
   */
  public void deleteBookReview(int id) throws ObjectNotFoundException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("DELETE FROM action_book_review");
    sql.append(" WHERE id = ?");
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setQueryTimeout(10);
      pstatement.setInt(1, id);
      if (pstatement.executeUpdate() != 1)
        throw new ObjectNotFoundException(new StringBuilder().append("查找不到关键字id为").append(id).append("的记录").toString());
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.deleteBookReview.").append(sqle).toString());
    } finally {
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Deletes one look-back entry by id. Its CLOB content is stored in the row, so it is removed
   * with it.
   */
  public void deleteLookBack(int id) throws ObjectNotFoundException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("DELETE FROM action_look_back");
    sql.append(" WHERE id = ?");
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setQueryTimeout(10);
      pstatement.setInt(1, id);
      if (pstatement.executeUpdate() != 1)
        throw new ObjectNotFoundException(new StringBuilder().append("查找不到关键字id为").append(id).append("的记录").toString());
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.deleteLookBack.").append(sqle).toString());
    } finally {
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Removes a reader's follow of a special topic, matched on the pair. The count must be exactly
   * one, so a pair that was never followed raises ObjectNotFoundException. If duplicate rows
   * existed, the DELETE removes them all and the count of two still raises the exception.
   */
  public void deleteSpecialFocus(String rdid, int specialId) throws ObjectNotFoundException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("DELETE FROM action_special_focus");
    sql.append(" WHERE rdid = ? AND special_id = ?");
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setQueryTimeout(10);
      pstatement.setString(1, rdid);
      pstatement.setInt(2, specialId);
      // The error message reports specialId only; rdid is not included.
      if (pstatement.executeUpdate() != 1)
        throw new ObjectNotFoundException(new StringBuilder().append("查找不到关键字id为").append(specialId).append("的记录").toString());
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.deleteSpecialFocus.").append(sqle).toString());
    } finally {
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Deletes one attachment metadata row by id. No file handling happens in this method.
   */
  public void deleteAttachFile(int id) throws ObjectNotFoundException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("DELETE FROM action_special_attach");
    sql.append(" WHERE id = ?");
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setQueryTimeout(10);
      pstatement.setInt(1, id);
      if (pstatement.executeUpdate() != 1)
        throw new ObjectNotFoundException(new StringBuilder().append("查找不到关键字id为").append(id).append("的记录").toString());
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.deleteAttachFile.").append(sqle).toString());
    } finally {
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Deletes a medal by id. Score rows in action_read_medal_score for this medal_id are not touched
   * here.
   */
  public void deleteReadMedal(int id) throws ObjectNotFoundException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("DELETE FROM action_read_medal");
    sql.append(" WHERE id = ?");
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setQueryTimeout(10);
      pstatement.setInt(1, id);
      if (pstatement.executeUpdate() != 1)
        throw new ObjectNotFoundException(new StringBuilder().append("查找不到关键字id为").append(id).append("的记录").toString());
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.deleteReadMedal.").append(sqle).toString());
    } finally {
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Loads one medal by id into an ActionReadMedalBean. A missing row raises
   * ObjectNotFoundException; otherwise every selected column is copied to the bean by name.
   */
  public ActionReadMedalBean getActionReadMedalBean(int id) throws ObjectNotFoundException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT libcode, name, grade_name_1, grade_name_2, grade_name_3, grade_times_1,");
    sql.append(" grade_times_2, grade_times_3, start_time, end_time, state, create_time,");
    sql.append(" name_1_score, name_2_score, name_3_score, date_sign_score, first_sign_score,");
    sql.append(" view_score, view_max_score, content, recommend_max_num, recommend_type,");
    sql.append(" vote_start_time, vote_end_time, draw_special_id, draw_start_time, draw_end_time,");
    sql.append(" recommend_url, recommend_pic_file, add_max_score, limit_rdtype, message_score,");
    sql.append(" upload_photo_score, upload_audio_score, day_7_score, day_14_score, day_21_score, after_day_7_score");
    sql.append(" FROM action_read_medal");
    sql.append(" WHERE id = ?");
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setQueryTimeout(10);
      pstatement.setInt(1, id);
      resultSet = pstatement.executeQuery();
      // The ObjectNotFoundException thrown here is not an SQLException. The catch lets it pass and
      // finally still closes the resources.
      if (!(resultSet.next())) {
        throw new ObjectNotFoundException(new StringBuilder().append("查找不到关键字id为").append(id).append("的记录").toString());
      }

      ActionReadMedalBean bean = new ActionReadMedalBean();
      // The SELECT list has no id column, so the id is taken from the argument. Reading it from
      // resultSet would throw SQLException.
      bean.setId(id);
      bean.setLibcode(resultSet.getString("libcode"));
      bean.setName(resultSet.getString("name"));
      bean.setGradeName1(resultSet.getString("grade_name_1"));
      bean.setGradeName2(resultSet.getString("grade_name_2"));
      bean.setGradeName3(resultSet.getString("grade_name_3"));
      bean.setGradeTimes1(resultSet.getInt("grade_times_1"));
      bean.setGradeTimes2(resultSet.getInt("grade_times_2"));
      bean.setGradeTimes3(resultSet.getInt("grade_times_3"));
      bean.setStartTime(resultSet.getTimestamp("start_time"));
      bean.setEndTime(resultSet.getTimestamp("end_time"));
      bean.setState(resultSet.getInt("state"));
      bean.setCreateTime(resultSet.getTimestamp("create_time"));
      bean.setName1Score(resultSet.getInt("name_1_score"));
      bean.setName2Score(resultSet.getInt("name_2_score"));
      bean.setName3Score(resultSet.getInt("name_3_score"));
      bean.setDateSignScore(resultSet.getInt("date_sign_score"));
      bean.setFirstSignScore(resultSet.getInt("first_sign_score"));
      bean.setViewScore(resultSet.getInt("view_score"));
      bean.setViewMaxScore(resultSet.getInt("view_max_score"));
      // Medal content is a plain string column read with getString, unlike look-back content,
      // which needs CLOB handling.
      bean.setContent(resultSet.getString("content"));
      bean.setRecommendMaxNum(resultSet.getInt("recommend_max_num"));
      bean.setRecommendType(resultSet.getInt("recommend_type"));
      bean.setVoteStartTime(resultSet.getTimestamp("vote_start_time"));
      bean.setVoteEndTime(resultSet.getTimestamp("vote_end_time"));
      bean.setDrawSpecialId(resultSet.getInt("draw_special_id"));
      bean.setDrawStartTime(resultSet.getTimestamp("draw_start_time"));
      bean.setDrawEndTime(resultSet.getTimestamp("draw_end_time"));
      bean.setRecommendUrl(resultSet.getString("recommend_url"));
      bean.setRecommendPicFile(resultSet.getString("recommend_pic_file"));
      bean.setAddMaxScore(resultSet.getInt("add_max_score"));
      bean.setLimitRdtype(resultSet.getString("limit_rdtype"));
      bean.setMessageScore(resultSet.getInt("message_score"));
      bean.setUploadPhotoScore(resultSet.getInt("upload_photo_score"));
      bean.setUploadAudioScore(resultSet.getInt("upload_audio_score"));
      bean.setDay7Score(resultSet.getInt("day_7_score"));
      bean.setDay14Score(resultSet.getInt("day_14_score"));
      bean.setDay21Score(resultSet.getInt("day_21_score"));
      bean.setAfterDay7Score(resultSet.getInt("after_day_7_score"));

      return bean;
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.getActionReadMedalBean.").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Loads a reader's grade flags for one medal; medalId and rdid are copied from the arguments. A
   * missing pair raises ObjectNotFoundException whose message shows medalId only. If several rows
   * match, the first one returned is used.
   */
  public ActionReadMedalScoreBean getActionReadMedalScoreBean(int medalId, String rdid) throws ObjectNotFoundException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT is_grade1_add_score, is_grade2_add_score, is_grade3_add_score");
    sql.append(" FROM action_read_medal_score");
    sql.append(" WHERE medal_id = ? AND rdid = ?");
    try
    {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setQueryTimeout(10);
      pstatement.setInt(1, medalId);
      pstatement.setString(2, rdid);
      resultSet = pstatement.executeQuery();
      if (!(resultSet.next())) {
        throw new ObjectNotFoundException(new StringBuilder().append("查找不到关键字id为").append(medalId).append("的记录").toString());
      }

      ActionReadMedalScoreBean bean = new ActionReadMedalScoreBean();
      bean.setMedalId(medalId);
      bean.setRdid(rdid);
      bean.setIsGrade1AddScore(resultSet.getInt("is_grade1_add_score"));
      bean.setIsGrade2AddScore(resultSet.getInt("is_grade2_add_score"));
      bean.setIsGrade3AddScore(resultSet.getInt("is_grade3_add_score"));

      return bean;
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.getActionReadMedalScoreBean.").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Loads one remark by id. The id comes from the argument, because the SELECT list leaves it out,
   * and the other seven fields come from the row.
   */
  public ActionRemarkBean getBean(int id) throws ObjectNotFoundException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT rdid, action_id, remark, create_time, auditing_user, auditing_time, state");
    sql.append(" FROM action_remark");
    sql.append(" WHERE id = ?");
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setQueryTimeout(10);
      pstatement.setInt(1, id);
      resultSet = pstatement.executeQuery();
      if (!(resultSet.next())) {
        throw new ObjectNotFoundException(new StringBuilder().append("查找不到关键字id为").append(id).append("的记录").toString());
      }

      ActionRemarkBean bean = new ActionRemarkBean();
      bean.setId(id);
      bean.setRdid(resultSet.getString("rdid"));
      bean.setActionId(resultSet.getInt("action_id"));
      bean.setRemark(resultSet.getString("remark"));
      bean.setCreateTime(resultSet.getTimestamp("create_time"));
      bean.setAuditingUser(resultSet.getString("auditing_user"));
      bean.setAuditingTime(resultSet.getTimestamp("auditing_time"));
      bean.setState(resultSet.getInt("state"));

      return bean;
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.getBean.").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Loads one book review by id. The setters run in a different order from the SELECT list, which
   * works because every value is read by column name.
   */
  public ActionBookReviewBean getActionBookReviewBean(int id) throws ObjectNotFoundException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT libcode, special_id, rdid, title, content, book_pic, create_member, create_time");
    sql.append(" FROM action_book_review");
    sql.append(" WHERE id = ?");
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setQueryTimeout(10);
      pstatement.setInt(1, id);
      resultSet = pstatement.executeQuery();
      if (!(resultSet.next())) {
        throw new ObjectNotFoundException(new StringBuilder().append("查找不到关键字id为").append(id).append("的记录").toString());
      }

      ActionBookReviewBean bean = new ActionBookReviewBean();
      bean.setId(id);
      bean.setLibcode(resultSet.getString("libcode"));
      bean.setRdid(resultSet.getString("rdid"));
      bean.setSpecialId(resultSet.getInt("special_id"));
      bean.setTitle(resultSet.getString("title"));
      bean.setContent(resultSet.getString("content"));
      bean.setBookPic(resultSet.getString("book_pic"));
      bean.setCreateTime(resultSet.getTimestamp("create_time"));
      bean.setCreateMember(resultSet.getString("create_member"));

      return bean;
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.getActionBookReviewBean.").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Loads one action_message by id. view_state comes back as the stored int, and a missing id
   * raises ObjectNotFoundException.
   */
  public ActionMessageBean getActionMessageBean(int id) throws ObjectNotFoundException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT rdid, libcode, content, create_member, create_time, view_state");
    sql.append(" FROM action_message");
    sql.append(" WHERE id = ?");
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setQueryTimeout(10);
      pstatement.setInt(1, id);
      resultSet = pstatement.executeQuery();
      if (!(resultSet.next())) {
        throw new ObjectNotFoundException(new StringBuilder().append("查找不到关键字id为").append(id).append("的记录").toString());
      }

      ActionMessageBean bean = new ActionMessageBean();
      bean.setId(id);
      bean.setRdid(resultSet.getString("rdid"));
      bean.setLibcode(resultSet.getString("libcode"));
      bean.setContent(resultSet.getString("content"));
      bean.setCreateTime(resultSet.getTimestamp("create_time"));
      bean.setCreateMember(resultSet.getString("create_member"));
      bean.setViewState(resultSet.getInt("view_state"));

      return bean;
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.getActionMessageBean.").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Reads a sign message into the shared ActionMessageBean type. It fills the sign-specific fields
   * state, libraryId, the file names, viewCount, isRecruit, viewScore and voteCount, and leaves
   * createMember and viewState unset. The id column is selected, but the argument is what goes
   * into the bean.
   */
  public ActionMessageBean getActionSignMessageBean(int id) throws ObjectNotFoundException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT id, rdid, libcode, content, create_time, state, library_id, pic_file_name,");
    sql.append(" video_file_name, view_count, is_recruit, view_score, vote_count");
    sql.append(" FROM action_sign_message");
    sql.append(" WHERE id = ?");
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setQueryTimeout(10);
      pstatement.setInt(1, id);
      resultSet = pstatement.executeQuery();
      if (!(resultSet.next())) {
        throw new ObjectNotFoundException(new StringBuilder().append("查找不到关键字id为").append(id).append("的记录").toString());
      }

      ActionMessageBean bean = new ActionMessageBean();
      bean.setId(id);
      bean.setRdid(resultSet.getString("rdid"));
      bean.setLibcode(resultSet.getString("libcode"));
      bean.setContent(resultSet.getString("content"));
      bean.setCreateTime(resultSet.getTimestamp("create_time"));
      // state is the column that updateSignMessageReadState writes, and isRecruit below is the one
      // that updateSignMessageState writes.
      bean.setState(resultSet.getInt("state"));
      bean.setLibraryId(resultSet.getString("library_id"));
      bean.setPicFileName(resultSet.getString("pic_file_name"));
      bean.setVideoFileName(resultSet.getString("video_file_name"));
      bean.setViewCount(resultSet.getInt("view_count"));
      bean.setIsRecruit(resultSet.getInt("is_recruit"));
      bean.setViewScore(resultSet.getInt("view_score"));
      bean.setVoteCount(resultSet.getInt("vote_count"));

      return bean;
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.getActionMessageBean.").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Fetches a reader's sign message for one day, using the same year-month-day text match as
   * deleteSignMessageByDate. No match raises ObjectNotFoundException. Several matches have no
   * ORDER BY, so which one comes back is up to the database. vote_count is not selected, and
   * voteCount is never set on this bean.
   */
  public ActionMessageBean getActionSignMessageBeanByToday(String rdid, String today) throws ObjectNotFoundException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT id, rdid, libcode, content, create_time, state, library_id, pic_file_name,");
    sql.append(" video_file_name, view_count, is_recruit, view_score");
    sql.append(" FROM action_sign_message");
    sql.append(" WHERE rdid = ? AND TO_CHAR(create_time, 'YYYY-MM-DD') = ?");
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setQueryTimeout(10);
      pstatement.setString(1, rdid);
      pstatement.setString(2, today);
      resultSet = pstatement.executeQuery();
      if (!(resultSet.next())) {
        throw new ObjectNotFoundException(new StringBuilder().append("查找不到关键字create_time为").append(today).append("的记录").toString());
      }

      ActionMessageBean bean = new ActionMessageBean();
      // Unlike getActionSignMessageBean, the id comes from the row, because the caller supplies
      // only rdid and a day.
      bean.setId(resultSet.getInt("id"));
      bean.setRdid(resultSet.getString("rdid"));
      bean.setLibcode(resultSet.getString("libcode"));
      bean.setContent(resultSet.getString("content"));
      bean.setCreateTime(resultSet.getTimestamp("create_time"));
      bean.setState(resultSet.getInt("state"));
      bean.setLibraryId(resultSet.getString("library_id"));
      bean.setPicFileName(resultSet.getString("pic_file_name"));
      bean.setVideoFileName(resultSet.getString("video_file_name"));
      bean.setViewCount(resultSet.getInt("view_count"));
      bean.setIsRecruit(resultSet.getInt("is_recruit"));
      bean.setViewScore(resultSet.getInt("view_score"));

      return bean;
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.getActionSignMessageBeanByToday.").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Loads attachment metadata by id. The size is read with getDouble to match the setDouble in
   * createAttachFile.
   */
  public ActionSpecialAttachBean getActionSpecialAttachBean(int id) throws ObjectNotFoundException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT rdid, libcode, special_id, attach_file, attach_file_name, attach_file_size, create_time, date_id");
    sql.append(" FROM action_special_attach");
    sql.append(" WHERE id = ?");
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setQueryTimeout(10);
      pstatement.setInt(1, id);
      resultSet = pstatement.executeQuery();
      if (!(resultSet.next())) {
        throw new ObjectNotFoundException(new StringBuilder().append("查找不到关键字id为").append(id).append("的记录").toString());
      }

      ActionSpecialAttachBean bean = new ActionSpecialAttachBean();
      bean.setId(id);
      bean.setRdid(resultSet.getString("rdid"));
      bean.setLibcode(resultSet.getString("libcode"));
      bean.setSpecialId(resultSet.getInt("special_id"));
      bean.setAttachFile(resultSet.getString("attach_file"));
      bean.setAttachFileName(resultSet.getString("attach_file_name"));
      bean.setAttachFileSize(resultSet.getDouble("attach_file_size"));
      bean.setCreateTime(resultSet.getTimestamp("create_time"));
      bean.setDateId(resultSet.getInt("date_id"));

      return bean;
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.getActionSpecialAttachBean.").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Finds a reader's remark on one action. The id is read from the row because the caller supplies
   * only rdid and actionId. If several remarks match, the first row returned is used; none raises
   * ObjectNotFoundException.
   */
  public ActionRemarkBean getBeanByAction(String rdid, int actionId) throws ObjectNotFoundException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT id, rdid, action_id, remark, create_time, auditing_user, auditing_time, state");
    sql.append(" FROM action_remark");
    sql.append(" WHERE rdid = ? AND action_id = ?");
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setQueryTimeout(10);
      pstatement.setString(1, rdid);
      pstatement.setInt(2, actionId);
      resultSet = pstatement.executeQuery();
      if (!(resultSet.next())) {
        throw new ObjectNotFoundException(new StringBuilder().append("查找不到关键字actionId为").append(actionId).append("的记录").toString());
      }

      ActionRemarkBean bean = new ActionRemarkBean();
      bean.setId(resultSet.getInt("id"));
      bean.setRdid(resultSet.getString("rdid"));
      bean.setActionId(resultSet.getInt("action_id"));
      bean.setRemark(resultSet.getString("remark"));
      bean.setCreateTime(resultSet.getTimestamp("create_time"));
      bean.setAuditingUser(resultSet.getString("auditing_user"));
      bean.setAuditingTime(resultSet.getTimestamp("auditing_time"));
      bean.setState(resultSet.getInt("state"));

      return bean;
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.getBeanByAction.").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Loads one look-back entry by id and turns its CLOB content into a String. A missing id raises
   * ObjectNotFoundException.
   */
  public ActionLookBackBean getActionLookBackBean(int id) throws ObjectNotFoundException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT libcode, special_id, vod_name1, vod_name2, vod_name3, vod_name4, vod_name5,");
    sql.append(" content, view_count, create_user, create_time, state");
    sql.append(" FROM action_look_back");
    sql.append(" WHERE id = ?");
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setQueryTimeout(10);
      pstatement.setInt(1, id);
      resultSet = pstatement.executeQuery();
      if (!(resultSet.next())) {
        throw new ObjectNotFoundException(new StringBuilder().append("查找不到关键字id为").append(id).append("的记录").toString());
      }

      ActionLookBackBean bean = new ActionLookBackBean();
      bean.setId(id);
      bean.setLibcode(resultSet.getString("libcode"));
      bean.setSpecialId(resultSet.getInt("special_id"));
      // The five vod_name columns map in order to name1 through name5 on the bean.
      bean.setName1(resultSet.getString("vod_name1"));
      bean.setName2(resultSet.getString("vod_name2"));
      bean.setName3(resultSet.getString("vod_name3"));
      bean.setName4(resultSet.getString("vod_name4"));
      bean.setName5(resultSet.getString("vod_name5"));
      Clob clobTmp = resultSet.getClob("content");
      String content = "";
      // A NULL column gives a null Clob and an empty CLOB gives length zero; both become the empty
      // string, so content is never null. Otherwise the whole text is read in one call:
      // getSubString(1, n) returns characters 1 through n, so n = 300 returns all 300. The long
      // length is cast to int for that call.
      if ((clobTmp != null) && (clobTmp.length() != 0L)) {
        content = clobTmp.getSubString(1L, (int)clobTmp.length());
      }
      bean.setContent(content);
      bean.setViewCount(resultSet.getInt("view_count"));
      bean.setCreateUser(resultSet.getString("create_user"));
      bean.setCreateTime(resultSet.getTimestamp("create_time"));
      bean.setState(resultSet.getInt("state"));

      return bean;
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.getActionLookBackBean.").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Looks up the look-back entry of a special topic. When a topic has several, only the first row
   * returned is used; none raises ObjectNotFoundException. specialId is copied from the argument
   * and the id is read from the row.
   */
  public ActionLookBackBean getActionLookBackBeanBySpecial(int specialId) throws ObjectNotFoundException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT id, libcode, vod_name1, vod_name2, vod_name3, vod_name4, vod_name5,");
    sql.append(" content, view_count, create_user, create_time, state");
    sql.append(" FROM action_look_back");
    sql.append(" WHERE special_id = ?");
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setQueryTimeout(10);
      pstatement.setInt(1, specialId);
      resultSet = pstatement.executeQuery();
      if (!(resultSet.next())) {
        throw new ObjectNotFoundException(new StringBuilder().append("查找不到关键字id为").append(specialId).append("的记录").toString());
      }

      ActionLookBackBean bean = new ActionLookBackBean();
      bean.setId(resultSet.getInt("id"));
      bean.setSpecialId(specialId);
      bean.setName1(resultSet.getString("vod_name1"));
      bean.setName2(resultSet.getString("vod_name2"));
      bean.setName3(resultSet.getString("vod_name3"));
      bean.setName4(resultSet.getString("vod_name4"));
      bean.setName5(resultSet.getString("vod_name5"));
      Clob clobTmp = resultSet.getClob("content");
      String content = "";
      // The CLOB is handled as in getActionLookBackBean: null or empty becomes "", otherwise the
      // full text is copied out.
      if ((clobTmp != null) && (clobTmp.length() != 0L)) {
        content = clobTmp.getSubString(1L, (int)clobTmp.length());
      }
      bean.setContent(content);
      bean.setViewCount(resultSet.getInt("view_count"));
      bean.setCreateUser(resultSet.getString("create_user"));
      bean.setCreateTime(resultSet.getTimestamp("create_time"));
      bean.setState(resultSet.getInt("state"));

      return bean;
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.getActionLookBackBeanBySpecial.").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Returns every action_remark row matching keyLimit, unpaged. There is no ORDER BY, so the order
   * is whatever the database returns. An empty keyLimit returns all rows, and no matches give an
   * empty collection, never null.
   */
  public Collection getAtionRemarkBeans(String keyLimit)
    throws DatabaseException
  {
    Connection connection = null;
    PreparedStatement statement = null;
    Collection retValue = new ArrayList();
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT id, rdid, action_id, remark, create_time, auditing_user, auditing_time, state");
    sql.append(" FROM action_remark");
    // keyLimit is raw SQL text placed after WHERE, not a bound parameter. It must be a complete
    // predicate with its values already written in and quoted, such as "state = 1 AND rdid = 'x'".
    // A null keyLimit throws NullPointerException here, before any connection is opened.
    if (keyLimit.length() > 0) {
      sql.append(new StringBuilder().append(" WHERE ").append(keyLimit).toString());
    }
    try {
      connection = DBUtils.getConnection();
      statement = connection.prepareStatement(sql.toString());
      statement.setQueryTimeout(10);
      resultSet = statement.executeQuery();
      while (resultSet.next()) {
        ActionRemarkBean bean = new ActionRemarkBean();
        bean.setId(resultSet.getInt("id"));
        bean.setRdid(resultSet.getString("rdid"));
        bean.setActionId(resultSet.getInt("action_id"));
        bean.setRemark(resultSet.getString("remark"));
        bean.setCreateTime(resultSet.getTimestamp("create_time"));
        bean.setAuditingUser(resultSet.getString("auditing_user"));
        bean.setAuditingTime(resultSet.getTimestamp("auditing_time"));
        bean.setState(resultSet.getInt("state"));
        retValue.add(bean);
      }

      return retValue;
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      // The rethrown message carries no driver text; only the log entry above has the cause.
      throw new DatabaseException("执行SQL语句发生错误： ActionRemarkDAOImplJDBC.getAtionRemarkBeans(pk).");
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.closeStatement(statement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Counts action_remark rows under the same keyLimit rule that getBeansLimit uses, so a caller
   * can size pages. For example, a count of 45 with 10 rows per page gives offsets 0, 10, 20, 30
   * and 40, and the last page holds 5.
   */
  public int getNumberOfBeansLimit(String keyLimit)
    throws DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT COUNT(*) FROM action_remark");
    if (keyLimit.length() > 0) {
      sql.append(new StringBuilder().append(" WHERE ").append(keyLimit).toString());
    }
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setQueryTimeout(10);
      resultSet = pstatement.executeQuery();
      // COUNT(*) without GROUP BY always returns exactly one row, even for an empty table. This
      // zero branch only guards against an empty result that should not occur.
      if (!(resultSet.next())) {
        return 0;
      }

      return resultSet.getInt(1);
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.getNumberOfBeansLimit.").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Counts action_message rows for paging with getActionMessageBeansLimit. An empty keyLimit
   * counts the whole table.
   */
  public int getNumberOfActionMessageBeansLimit(String keyLimit)
    throws DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT COUNT(*) FROM action_message");
    if (keyLimit.length() > 0) {
      sql.append(new StringBuilder().append(" WHERE ").append(keyLimit).toString());
    }
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setQueryTimeout(10);
      resultSet = pstatement.executeQuery();
      if (!(resultSet.next())) {
        return 0;
      }

      return resultSet.getInt(1);
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.getNumberOfActionMessageBeansLimit.").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Counts sign messages matching keyLimit; getSignMessageBeansLimit pages through the same set.
   */
  public int getNumberOfSignMessageBeansLimit(String keyLimit)
    throws DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT COUNT(*) FROM action_sign_message");
    if (keyLimit.length() > 0) {
      sql.append(new StringBuilder().append(" WHERE ").append(keyLimit).toString());
    }
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setQueryTimeout(10);
      resultSet = pstatement.executeQuery();
      if (!(resultSet.next())) {
        return 0;
      }

      return resultSet.getInt(1);
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.getNumberOfSignMessageBeansLimit.").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Counts vote rows in action_sign_msg_vote. This is independent of the vote_count column that
   * increaseSignVoteCount maintains, so the two numbers can differ.
   */
  public int getNumberOfSignMessageVoteLimit(String keyLimit) throws DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT COUNT(*) FROM action_sign_msg_vote");
    if (keyLimit.length() > 0) {
      sql.append(new StringBuilder().append(" WHERE ").append(keyLimit).toString());
    }
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setQueryTimeout(10);

      resultSet = pstatement.executeQuery();
      if (!(resultSet.next())) {
        return 0;
      }

      return resultSet.getInt(1);
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.getNumberOfSignMessageVoteLimit.").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Returns the highest sign-message id matching keyLimit. MAX over zero rows yields one row
   * holding SQL NULL, and getInt maps NULL to 0. No match therefore returns 0 through that path,
   * not through the no-row branch.
   */
  public int getMaxIdOfSignMessageBeansLimit(String keyLimit) throws DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT MAX(id) FROM action_sign_message");
    if (keyLimit.length() > 0) {
      sql.append(new StringBuilder().append(" WHERE ").append(keyLimit).toString());
    }
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setQueryTimeout(10);
      resultSet = pstatement.executeQuery();
      if (!(resultSet.next())) {
        return 0;
      }

      return resultSet.getInt(1);
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.getNumberOfSignMessageBeansLimit.").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Counts book reviews matching keyLimit, the total that goes with getActionBookReviewBeansLimit
   * pages.
   */
  public int getNumberOfActionBookReviewBeansLimit(String keyLimit) throws DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT COUNT(*) FROM action_book_review");
    if (keyLimit.length() > 0) {
      sql.append(new StringBuilder().append(" WHERE ").append(keyLimit).toString());
    }
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setQueryTimeout(10);
      resultSet = pstatement.executeQuery();
      if (!(resultSet.next())) {
        return 0;
      }

      return resultSet.getInt(1);
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.getNumberOfActionBookReviewBeansLimit.").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Counts follow rows; a predicate on special_id, for example, gives that topic's number of
   * followers.
   */
  public int getNumberOfActionSpecialFocusBeansLimit(String keyLimit) throws DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT COUNT(*) FROM action_special_focus");
    if (keyLimit.length() > 0) {
      sql.append(new StringBuilder().append(" WHERE ").append(keyLimit).toString());
    }
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setQueryTimeout(10);

      resultSet = pstatement.executeQuery();
      if (!(resultSet.next())) {
        return 0;
      }

      return resultSet.getInt(1);
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.getNumberOfActionSpecialFocusBeansLimit.").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Counts attachment rows, the total that goes with getActionAttachFileBeansLimit pages.
   */
  public int getNumberOfActionAttachFileBeansLimit(String keyLimit) throws DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT COUNT(*) FROM action_special_attach");
    if (keyLimit.length() > 0) {
      sql.append(new StringBuilder().append(" WHERE ").append(keyLimit).toString());
    }
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setQueryTimeout(10);
      resultSet = pstatement.executeQuery();
      if (!(resultSet.next())) {
        return 0;
      }

      return resultSet.getInt(1);
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.getNumberOfActionAttachFileBeansLimit.").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Counts look-back entries, the total that goes with getActionLookBackBeansLimit pages.
   */
  public int getNumberOfActionLookBackBeansLimit(String keyLimit) throws DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT COUNT(*) FROM action_look_back");
    if (keyLimit.length() > 0) {
      sql.append(new StringBuilder().append(" WHERE ").append(keyLimit).toString());
    }
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setQueryTimeout(10);

      resultSet = pstatement.executeQuery();
      if (!(resultSet.next())) {
        return 0;
      }

      return resultSet.getInt(1);
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.getNumberOfActionLookBackBeansLimit.").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Counts medal definitions, the total that goes with getActionReadMedalBeansLimit pages.
   */
  public int getNumberOfActionReadMedalBeansLimit(String keyLimit) throws DatabaseException
  {
    Connection connection = null;
    PreparedStatement pstatement = null;
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT COUNT(*) FROM action_read_medal");
    if (keyLimit.length() > 0) {
      sql.append(new StringBuilder().append(" WHERE ").append(keyLimit).toString());
    }
    try {
      connection = DBUtils.getConnection();
      pstatement = connection.prepareStatement(sql.toString());
      pstatement.setQueryTimeout(10);

      resultSet = pstatement.executeQuery();
      if (!(resultSet.next())) {
        return 0;
      }

      return resultSet.getInt(1);
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：ActionRemarkDAOImplJDBC.getNumberOfActionReadMedalBeansLimit.").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.closeStatement(pstatement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Returns one page of remarks, rows offset+1 through offset+rows of the filtered, sorted result.
   * The database is asked for at most offset + rows rows, the cursor jumps to the first wanted
   * row, and the loop copies forward until the page is full or the rows run out. offset is
   * zero-based.
   */
  public Collection getBeansLimit(int offset, int rows, String sort, String order, String keyLimit)
    throws DatabaseException
  {
    Connection connection = null;
    PreparedStatement statement = null;
    Collection retValue = new ArrayList();
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT id, rdid, action_id, remark, create_time, auditing_user, auditing_time, state");
    sql.append(" FROM action_remark");
    if (keyLimit.length() > 0) {
      sql.append(new StringBuilder().append(" WHERE ").append(keyLimit).toString());
    }
    // sort and order are also raw SQL. sort must name a column or expression, and order should be
    // ASC, DESC or empty. An empty sort leaves ORDER BY with nothing after it, which the database
    // rejects, and that surfaces as DatabaseException. A null value is appended as the text
    // "null".
    sql.append(new StringBuilder().append(" ORDER BY ").append(sort).append(" ").append(order).toString());
    try {
      connection = DBUtils.getConnection();
      // The two int arguments choose the result-set type and concurrency. absolute() below needs a
      // scrollable result set, which the default forward-only type does not give.
      statement = connection.prepareStatement(sql.toString(), 1004, 1007);

      statement.setQueryTimeout(10);
      // The cap stops the database from returning rows past the page; offset 20 and rows 10 cap
      // the result at 30 rows. If the sum overflows int it turns negative and setMaxRows throws
      // SQLException. A cap of 0, from offset 0 and rows 0, means no limit in JDBC.
      statement.setMaxRows(offset + rows);
      try
      {
        // The fetch size is only a hint for how many rows travel per round trip. If the driver
        // rejects it, as with a negative rows, the exception is swallowed and the query runs with
        // the driver's default.
        statement.setFetchSize(rows);
      }
      catch (SQLException e)
      {
      }

      resultSet = statement.executeQuery();
      // absolute(offset + 1) lands on the first row of the page, row 21 for offset 20. It returns
      // false when the result has fewer rows, which gives an empty page. From there next() walks
      // forward until it returns false.
      for (boolean loop = resultSet.absolute(offset + 1); 
        loop; 
        loop = resultSet.next()) {
        ActionRemarkBean bean = new ActionRemarkBean();
        bean.setId(resultSet.getInt("id"));
        bean.setRdid(resultSet.getString("rdid"));
        bean.setActionId(resultSet.getInt("action_id"));
        bean.setRemark(resultSet.getString("remark"));
        bean.setCreateTime(resultSet.getTimestamp("create_time"));
        bean.setAuditingUser(resultSet.getString("auditing_user"));
        bean.setAuditingTime(resultSet.getTimestamp("auditing_time"));
        bean.setState(resultSet.getInt("state"));
        retValue.add(bean);
        // The size check runs after each add, so a page stops at exactly rows entries. With rows 0
        // it never matches, and the loop reads to the end of the capped result.
        if (retValue.size() == rows) {
          break;
        }
      }

      return retValue;
    }
    catch (SQLException sqle)
    {
      // This catch rethrows without logging, so the only record of the failure is the
      // DatabaseException message with the driver text.
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：").append(" ActionRemarkDAOImplJDBC.getBeansLimit(pk).").append(sqle).toString());
    }
    finally
    {
      DBUtils.closeResultSet(resultSet);
      // The paged methods call DBUtils.resetStatement before closing the statement; the unpaged
      // methods do not.
      DBUtils.resetStatement(statement);
      DBUtils.closeStatement(statement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Returns one page of messages with the same paging steps as getBeansLimit. keyLimit, sort and
   * order follow the same raw-SQL rules.
   */
  public Collection getActionMessageBeansLimit(int offset, int rows, String sort, String order, String keyLimit)
    throws DatabaseException
  {
    Connection connection = null;
    PreparedStatement statement = null;
    Collection retValue = new ArrayList();
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT id, rdid, libcode, content, create_member, create_time, view_state");
    sql.append(" FROM action_message");
    if (keyLimit.length() > 0) {
      sql.append(new StringBuilder().append(" WHERE ").append(keyLimit).toString());
    }
    sql.append(new StringBuilder().append(" ORDER BY ").append(sort).append(" ").append(order).toString());
    try {
      connection = DBUtils.getConnection();
      statement = connection.prepareStatement(sql.toString(), 1004, 1007);
      statement.setQueryTimeout(10);
      statement.setMaxRows(offset + rows);
      try
      {
        statement.setFetchSize(rows);
      }
      catch (SQLException e)
      {
      }

      resultSet = statement.executeQuery();
      // With offset 0 and rows 15, the result is capped at 15 rows and absolute(1) starts at the
      // first. The loop ends after the fifteenth add or at the end of the data.
      for (boolean loop = resultSet.absolute(offset + 1); 
        loop; 
        loop = resultSet.next()) {
        ActionMessageBean bean = new ActionMessageBean();
        bean.setId(resultSet.getInt("id"));
        bean.setRdid(resultSet.getString("rdid"));
        bean.setLibcode(resultSet.getString("libcode"));
        bean.setContent(resultSet.getString("content"));
        bean.setCreateMember(resultSet.getString("create_member"));
        bean.setCreateTime(resultSet.getTimestamp("create_time"));
        bean.setViewState(resultSet.getInt("view_state"));
        retValue.add(bean);
        if (retValue.size() == rows) {
          break;
        }
      }

      return retValue;
    }
    catch (SQLException sqle) {
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：").append(" ActionRemarkDAOImplJDBC.getActionMessageBeansLimit(pk).").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.resetStatement(statement);
      DBUtils.closeStatement(statement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Returns a page of sign messages. view_score is not selected, so beans from here carry no
   * viewScore; getActionSignMessageBean is the call that fills it.
   */
  public Collection getSignMessageBeansLimit(int offset, int rows, String sort, String order, String keyLimit)
    throws DatabaseException
  {
    Connection connection = null;
    PreparedStatement statement = null;
    Collection retValue = new ArrayList();
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT id, rdid, libcode, content, create_time, state, library_id, pic_file_name,");
    // The preceding fragment ends with a comma, so this one needs no leading space. If the column
    // lists are edited, each join must still leave a separator between names.
    sql.append("video_file_name, view_count, is_recruit, vote_count");
    sql.append(" FROM action_sign_message");
    if (keyLimit.length() > 0) {
      sql.append(new StringBuilder().append(" WHERE ").append(keyLimit).toString());
    }
    sql.append(new StringBuilder().append(" ORDER BY ").append(sort).append(" ").append(order).toString());
    try {
      connection = DBUtils.getConnection();
      statement = connection.prepareStatement(sql.toString(), 1004, 1007);

      statement.setQueryTimeout(10);
      statement.setMaxRows(offset + rows);
      try
      {
        statement.setFetchSize(rows);
      }
      catch (SQLException e)
      {
      }

      resultSet = statement.executeQuery();
      for (boolean loop = resultSet.absolute(offset + 1); 
        loop; 
        loop = resultSet.next()) {
        ActionMessageBean bean = new ActionMessageBean();
        bean.setId(resultSet.getInt("id"));
        bean.setRdid(resultSet.getString("rdid"));
        bean.setLibcode(resultSet.getString("libcode"));
        bean.setContent(resultSet.getString("content"));
        bean.setCreateTime(resultSet.getTimestamp("create_time"));
        bean.setState(resultSet.getInt("state"));
        bean.setLibraryId(resultSet.getString("library_id"));
        bean.setPicFileName(resultSet.getString("pic_file_name"));
        bean.setVideoFileName(resultSet.getString("video_file_name"));
        bean.setViewCount(resultSet.getInt("view_count"));
        bean.setIsRecruit(resultSet.getInt("is_recruit"));
        bean.setVoteCount(resultSet.getInt("vote_count"));
        retValue.add(bean);
        if (retValue.size() == rows) {
          break;
        }
      }

      return retValue;
    }
    catch (SQLException sqle) {
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：").append(" ActionRemarkDAOImplJDBC.getSignMessageBeansLimit(pk).").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.resetStatement(statement);
      DBUtils.closeStatement(statement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Returns a page of look-back entries and reads each row's CLOB into a String as
   * getActionLookBackBean does. Every text on the page is therefore fully loaded into memory.
   */
  public Collection getActionLookBackBeansLimit(int offset, int rows, String sort, String order, String keyLimit)
    throws DatabaseException
  {
    Connection connection = null;
    PreparedStatement statement = null;
    Collection retValue = new ArrayList();
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT id, libcode, special_id, vod_name1, vod_name2, vod_name3, vod_name4, vod_name5,");
    sql.append(" content, view_count, create_user, create_time, state");
    sql.append(" FROM action_look_back");
    if (keyLimit.length() > 0) {
      sql.append(new StringBuilder().append(" WHERE ").append(keyLimit).toString());
    }
    sql.append(new StringBuilder().append(" ORDER BY ").append(sort).append(" ").append(order).toString());
    try {
      connection = DBUtils.getConnection();
      statement = connection.prepareStatement(sql.toString(), 1004, 1007);

      statement.setQueryTimeout(10);
      statement.setMaxRows(offset + rows);
      try
      {
        statement.setFetchSize(rows);
      }
      catch (SQLException e)
      {
      }

      resultSet = statement.executeQuery();
      for (boolean loop = resultSet.absolute(offset + 1); 
        loop; 
        loop = resultSet.next()) {
        ActionLookBackBean bean = new ActionLookBackBean();
        bean.setId(resultSet.getInt("id"));
        bean.setLibcode(resultSet.getString("libcode"));
        bean.setSpecialId(resultSet.getInt("special_id"));
        bean.setName1(resultSet.getString("vod_name1"));
        bean.setName2(resultSet.getString("vod_name2"));
        bean.setName3(resultSet.getString("vod_name3"));
        bean.setName4(resultSet.getString("vod_name4"));
        bean.setName5(resultSet.getString("vod_name5"));
        Clob clobTmp = resultSet.getClob("content");
        String content = "";
        // Each CLOB is read while the cursor is still on its row. Null or zero length becomes "",
        // as in the single-row lookups.
        if ((clobTmp != null) && (clobTmp.length() != 0L)) {
          content = clobTmp.getSubString(1L, (int)clobTmp.length());
        }
        bean.setContent(content);
        bean.setViewCount(resultSet.getInt("view_count"));
        bean.setCreateUser(resultSet.getString("create_user"));
        bean.setCreateTime(resultSet.getTimestamp("create_time"));
        bean.setState(resultSet.getInt("state"));
        retValue.add(bean);
        if (retValue.size() == rows) {
          break;
        }
      }

      return retValue;
    }
    catch (SQLException sqle) {
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：").append(" ActionRemarkDAOImplJDBC.getActionLookBackBeansLimit(pk).").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.resetStatement(statement);
      DBUtils.closeStatement(statement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Returns a page of book reviews with the same paging steps and raw-SQL rules as getBeansLimit.
   * All nine selected columns are copied into each bean.
   */
  public Collection getActionBookReviewBeansLimit(int offset, int rows, String sort, String order, String keyLimit)
    throws DatabaseException
  {
    Connection connection = null;
    PreparedStatement statement = null;
    Collection retValue = new ArrayList();
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT id, libcode, special_id, rdid, title, content, book_pic, create_member, create_time");
    sql.append(" FROM action_book_review");
    if (keyLimit.length() > 0) {
      sql.append(new StringBuilder().append(" WHERE ").append(keyLimit).toString());
    }
    sql.append(new StringBuilder().append(" ORDER BY ").append(sort).append(" ").append(order).toString());
    try {
      connection = DBUtils.getConnection();
      statement = connection.prepareStatement(sql.toString(), 1004, 1007);

      statement.setQueryTimeout(10);
      statement.setMaxRows(offset + rows);
      try
      {
        statement.setFetchSize(rows);
      }
      catch (SQLException e)
      {
      }

      resultSet = statement.executeQuery();
      for (boolean loop = resultSet.absolute(offset + 1); 
        loop; 
        loop = resultSet.next()) {
        ActionBookReviewBean bean = new ActionBookReviewBean();
        bean.setId(resultSet.getInt("id"));
        bean.setLibcode(resultSet.getString("libcode"));
        bean.setRdid(resultSet.getString("rdid"));
        bean.setSpecialId(resultSet.getInt("special_id"));
        bean.setTitle(resultSet.getString("title"));
        bean.setContent(resultSet.getString("content"));
        bean.setBookPic(resultSet.getString("book_pic"));
        bean.setCreateTime(resultSet.getTimestamp("create_time"));
        bean.setCreateMember(resultSet.getString("create_member"));
        retValue.add(bean);
        if (retValue.size() == rows) {
          break;
        }
      }

      return retValue;
    }
    catch (SQLException sqle) {
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：").append(" ActionRemarkDAOImplJDBC.getActionMessageBeansLimit(pk).").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.resetStatement(statement);
      DBUtils.closeStatement(statement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Returns every book review matching keyLimit, sorted by sort and order, with no row cap. The
   * default result set is used because the loop only moves forward. keyLimit, sort and order are
   * raw SQL, as in getBeansLimit.
   */
  public Collection getActionBookReviewBeans(String sort, String order, String keyLimit) throws DatabaseException
  {
    Connection connection = null;
    PreparedStatement statement = null;
    Collection retValue = new ArrayList();
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT id, libcode, special_id, rdid, title, content, book_pic, create_member, create_time");
    sql.append(" FROM action_book_review");
    if (keyLimit.length() > 0) {
      sql.append(new StringBuilder().append(" WHERE ").append(keyLimit).toString());
    }
    sql.append(new StringBuilder().append(" ORDER BY ").append(sort).append(" ").append(order).toString());
    try {
      connection = DBUtils.getConnection();
      statement = connection.prepareStatement(sql.toString());

      statement.setQueryTimeout(10);

      resultSet = statement.executeQuery();
      while (resultSet.next()) {
        ActionBookReviewBean bean = new ActionBookReviewBean();
        bean.setId(resultSet.getInt("id"));
        bean.setLibcode(resultSet.getString("libcode"));
        bean.setRdid(resultSet.getString("rdid"));
        bean.setSpecialId(resultSet.getInt("special_id"));
        bean.setTitle(resultSet.getString("title"));
        bean.setContent(resultSet.getString("content"));
        bean.setBookPic(resultSet.getString("book_pic"));
        bean.setCreateTime(resultSet.getTimestamp("create_time"));
        bean.setCreateMember(resultSet.getString("create_member"));
        retValue.add(bean);
      }

      return retValue;
    }
    catch (SQLException sqle) {
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：").append(" ActionRemarkDAOImplJDBC.getActionBookReviewBeans(pk).").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.closeStatement(statement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Counts sign messages per library_id, largest group first. Rows from libraries A, A, B give the
   * beans ("A", 2) then ("B", 1). keyLimit filters rows before grouping, so it cannot test the
   * counts themselves. Rows with a NULL library_id form one group whose name is null.
   */
  public Collection getSignMessageStatCategoryBeans(String keyLimit)
    throws DatabaseException
  {
    Connection connection = null;
    PreparedStatement statement = null;
    Collection retValue = new ArrayList();
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT library_id, COUNT(*) AS num");
    sql.append(" FROM action_sign_message");
    if (keyLimit.length() > 0) {
      sql.append(new StringBuilder().append(" WHERE ").append(keyLimit).toString());
    }
    // num is the only sort key, so groups with equal counts come back in no set order.
    sql.append(" GROUP BY library_id ORDER BY num DESC");
    try {
      connection = DBUtils.getConnection();
      statement = connection.prepareStatement(sql.toString());
      statement.setQueryTimeout(10);
      resultSet = statement.executeQuery();
      while (resultSet.next()) {
        StatCategoryBean bean = new StatCategoryBean();
        bean.setName(resultSet.getString("library_id"));
        bean.setNumber(resultSet.getInt("num"));
        retValue.add(bean);
      }

      return retValue;
    }
    catch (SQLException sqle) {
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：").append(" ActionRemarkDAOImplJDBC.getSignMessageStatCategoryBeans(pk).").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.closeStatement(statement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Groups as getSignMessageStatCategoryBeans does, but per reader. Each bean's name is an rdid
   * and its number is that reader's sign-message count, highest first.
   */
  public Collection getReaderSignMessageStatCategoryBeans(String keyLimit)
    throws DatabaseException
  {
    Connection connection = null;
    PreparedStatement statement = null;
    Collection retValue = new ArrayList();
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT rdid, COUNT(*) AS num");
    sql.append(" FROM action_sign_message");
    if (keyLimit.length() > 0) {
      sql.append(new StringBuilder().append(" WHERE ").append(keyLimit).toString());
    }
    sql.append(" GROUP BY rdid ORDER BY num DESC");
    try {
      connection = DBUtils.getConnection();
      statement = connection.prepareStatement(sql.toString());
      statement.setQueryTimeout(10);
      resultSet = statement.executeQuery();
      while (resultSet.next()) {
        StatCategoryBean bean = new StatCategoryBean();
        bean.setName(resultSet.getString("rdid"));
        bean.setNumber(resultSet.getInt("num"));
        retValue.add(bean);
      }

      return retValue;
    }
    catch (SQLException sqle) {
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：").append(" ActionRemarkDAOImplJDBC.getReaderSignMessageStatCategoryBeans(pk).").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.closeStatement(statement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Returns a page of follow rows with the same paging steps. No id is selected, so each bean
   * carries rdid, specialId and createTime only.
   */
  public Collection getActionSpecialFocusBeansLimit(int offset, int rows, String sort, String order, String keyLimit)
    throws DatabaseException
  {
    Connection connection = null;
    PreparedStatement statement = null;
    Collection retValue = new ArrayList();
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT rdid, special_id, create_time");
    sql.append(" FROM action_special_focus");
    if (keyLimit.length() > 0) {
      sql.append(new StringBuilder().append(" WHERE ").append(keyLimit).toString());
    }
    sql.append(new StringBuilder().append(" ORDER BY ").append(sort).append(" ").append(order).toString());
    try {
      connection = DBUtils.getConnection();
      statement = connection.prepareStatement(sql.toString(), 1004, 1007);
      statement.setQueryTimeout(10);
      // offset 40 and rows 20 cap the result at 60 rows, and absolute(41) starts the page.
      statement.setMaxRows(offset + rows);
      try
      {
        statement.setFetchSize(rows);
      }
      catch (SQLException e)
      {
      }

      resultSet = statement.executeQuery();
      for (boolean loop = resultSet.absolute(offset + 1); 
        loop; 
        loop = resultSet.next()) {
        ActionSpecialFocusBean bean = new ActionSpecialFocusBean();
        bean.setRdid(resultSet.getString("rdid"));
        bean.setSpecialId(resultSet.getInt("special_id"));
        bean.setCreateTime(resultSet.getTimestamp("create_time"));
        retValue.add(bean);
        if (retValue.size() == rows) {
          break;
        }
      }

      return retValue;
    }
    catch (SQLException sqle) {
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：").append(" ActionRemarkDAOImplJDBC.getActionMessageBeansLimit(pk).").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.resetStatement(statement);
      DBUtils.closeStatement(statement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Returns a page of attachment metadata with the same paging steps. The size comes back through
   * getDouble.
   */
  public Collection getActionAttachFileBeansLimit(int offset, int rows, String sort, String order, String keyLimit)
    throws DatabaseException
  {
    Connection connection = null;
    PreparedStatement statement = null;
    Collection retValue = new ArrayList();
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT id, libcode, rdid, special_id, attach_file, attach_file_name, attach_file_size, create_time, date_id");
    sql.append(" FROM action_special_attach");
    if (keyLimit.length() > 0) {
      sql.append(new StringBuilder().append(" WHERE ").append(keyLimit).toString());
    }
    sql.append(new StringBuilder().append(" ORDER BY ").append(sort).append(" ").append(order).toString());
    try {
      connection = DBUtils.getConnection();
      statement = connection.prepareStatement(sql.toString(), 1004, 1007);
      statement.setQueryTimeout(10);
      statement.setMaxRows(offset + rows);
      try
      {
        statement.setFetchSize(rows);
      }
      catch (SQLException e)
      {
      }

      resultSet = statement.executeQuery();
      for (boolean loop = resultSet.absolute(offset + 1); 
        loop; 
        loop = resultSet.next()) {
        ActionSpecialAttachBean bean = new ActionSpecialAttachBean();
        bean.setId(resultSet.getInt("id"));
        bean.setLibcode(resultSet.getString("libcode"));
        bean.setRdid(resultSet.getString("rdid"));
        bean.setSpecialId(resultSet.getInt("special_id"));
        bean.setAttachFile(resultSet.getString("attach_file"));
        bean.setAttachFileName(resultSet.getString("attach_file_name"));
        bean.setAttachFileSize(resultSet.getDouble("attach_file_size"));
        bean.setCreateTime(resultSet.getTimestamp("create_time"));
        bean.setDateId(resultSet.getInt("date_id"));
        retValue.add(bean);
        if (retValue.size() == rows) {
          break;
        }
      }

      return retValue;
    }
    catch (SQLException sqle) {
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：").append(" ActionRemarkDAOImplJDBC.getActionAttachFileBeansLimit(pk).").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.resetStatement(statement);
      DBUtils.closeStatement(statement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Returns a page of medal definitions with all 38 stored fields plus id. Values are read by
   * column name, so the setter order need not follow the SELECT list.
   */
  public Collection getActionReadMedalBeansLimit(int offset, int rows, String sort, String order, String keyLimit)
    throws DatabaseException
  {
    Connection connection = null;
    PreparedStatement statement = null;
    Collection retValue = new ArrayList();
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT id, libcode, name, grade_name_1, grade_name_2, grade_name_3, grade_times_1,");
    sql.append(" grade_times_2, grade_times_3, start_time, end_time, state, create_time,");
    sql.append(" name_1_score, name_2_score, name_3_score, date_sign_score, first_sign_score,");
    sql.append(" view_score, view_max_score, content, recommend_max_num, recommend_type,");
    sql.append(" vote_start_time, vote_end_time, draw_special_id, draw_start_time, draw_end_time,");
    sql.append(" recommend_url, recommend_pic_file, add_max_score, limit_rdtype, message_score,");
    sql.append(" upload_photo_score, upload_audio_score, day_7_score, day_14_score, day_21_score, after_day_7_score");
    sql.append(" FROM action_read_medal");
    if (keyLimit.length() > 0) {
      sql.append(new StringBuilder().append(" WHERE ").append(keyLimit).toString());
    }
    sql.append(new StringBuilder().append(" ORDER BY ").append(sort).append(" ").append(order).toString());
    try {
      connection = DBUtils.getConnection();
      statement = connection.prepareStatement(sql.toString(), 1004, 1007);
      statement.setQueryTimeout(10);
      statement.setMaxRows(offset + rows);
      try
      {
        statement.setFetchSize(rows);
      }
      catch (SQLException e)
      {
      }

      resultSet = statement.executeQuery();
      for (boolean loop = resultSet.absolute(offset + 1); 
        loop; 
        loop = resultSet.next()) {
        ActionReadMedalBean bean = new ActionReadMedalBean();
        bean.setId(resultSet.getInt("id"));
        bean.setLibcode(resultSet.getString("libcode"));
        bean.setName(resultSet.getString("name"));
        bean.setGradeName1(resultSet.getString("grade_name_1"));
        bean.setGradeName2(resultSet.getString("grade_name_2"));
        bean.setGradeName3(resultSet.getString("grade_name_3"));
        bean.setGradeTimes1(resultSet.getInt("grade_times_1"));
        bean.setGradeTimes2(resultSet.getInt("grade_times_2"));
        bean.setGradeTimes3(resultSet.getInt("grade_times_3"));
        bean.setStartTime(resultSet.getTimestamp("start_time"));
        bean.setEndTime(resultSet.getTimestamp("end_time"));
        bean.setState(resultSet.getInt("state"));
        bean.setCreateTime(resultSet.getTimestamp("create_time"));
        bean.setName1Score(resultSet.getInt("name_1_score"));
        bean.setName2Score(resultSet.getInt("name_2_score"));
        bean.setName3Score(resultSet.getInt("name_3_score"));
        bean.setDateSignScore(resultSet.getInt("date_sign_score"));
        bean.setFirstSignScore(resultSet.getInt("first_sign_score"));
        bean.setViewScore(resultSet.getInt("view_score"));
        bean.setViewMaxScore(resultSet.getInt("view_max_score"));
        bean.setContent(resultSet.getString("content"));
        bean.setRecommendMaxNum(resultSet.getInt("recommend_max_num"));
        bean.setRecommendType(resultSet.getInt("recommend_type"));
        bean.setVoteStartTime(resultSet.getTimestamp("vote_start_time"));
        bean.setVoteEndTime(resultSet.getTimestamp("vote_end_time"));
        bean.setDrawSpecialId(resultSet.getInt("draw_special_id"));
        bean.setDrawStartTime(resultSet.getTimestamp("draw_start_time"));
        bean.setDrawEndTime(resultSet.getTimestamp("draw_end_time"));
        bean.setRecommendUrl(resultSet.getString("recommend_url"));
        bean.setRecommendPicFile(resultSet.getString("recommend_pic_file"));
        bean.setAddMaxScore(resultSet.getInt("add_max_score"));
        bean.setLimitRdtype(resultSet.getString("limit_rdtype"));
        bean.setMessageScore(resultSet.getInt("message_score"));
        bean.setUploadPhotoScore(resultSet.getInt("upload_photo_score"));
        bean.setUploadAudioScore(resultSet.getInt("upload_audio_score"));
        bean.setDay7Score(resultSet.getInt("day_7_score"));
        bean.setDay14Score(resultSet.getInt("day_14_score"));
        bean.setDay21Score(resultSet.getInt("day_21_score"));
        bean.setAfterDay7Score(resultSet.getInt("after_day_7_score"));
        retValue.add(bean);
        if (retValue.size() == rows) {
          break;
        }
      }

      return retValue;
    }
    catch (SQLException sqle) {
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：").append(" ActionRemarkDAOImplJDBC.getActionReadMedalBeansLimit(pk).").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.resetStatement(statement);
      DBUtils.closeStatement(statement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Adds one to a look-back entry's view_count inside the UPDATE itself. Concurrent calls each add
   * their own one, where a separate read and write could overwrite each other. No matching id
   * raises ObjectNotFoundException. A NULL view_count stays NULL after adding one, yet the row
   * still counts as updated.
   */
  public void increaseViewCount(int id) throws DatabaseException, ObjectNotFoundException
  {
    Connection connection = null;
    PreparedStatement statement = null;
    String sql = "UPDATE action_look_back SET view_count = view_count + 1 WHERE id = ?";
    try {
      connection = DBUtils.getConnection();
      statement = connection.prepareStatement(sql);
      statement.setQueryTimeout(10);
      statement.setInt(1, id);
      if (statement.executeUpdate() != 1)
        throw new ObjectNotFoundException(new StringBuilder().append("Cannot update the viewCount").append(" in table action_look_back.").append(" Please contact Web site Administrator.").toString());
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException("Error occured when update admin: column name = viewCount.");
    } finally {
      DBUtils.closeStatement(statement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Increments a sign message's view_count inside the database in the same way. A missing id
   * raises ObjectNotFoundException.
   */
  public void increaseSignViewCount(int id)
    throws DatabaseException, ObjectNotFoundException
  {
    Connection connection = null;
    PreparedStatement statement = null;
    String sql = "UPDATE action_sign_message SET view_count = view_count + 1 WHERE id = ?";
    try {
      connection = DBUtils.getConnection();
      statement = connection.prepareStatement(sql);
      statement.setQueryTimeout(10);
      statement.setInt(1, id);
      if (statement.executeUpdate() != 1)
        throw new ObjectNotFoundException(new StringBuilder().append("Cannot update the viewCount").append(" in table action_sign_message.").append(" Please contact Web site Administrator.").toString());
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException("Error occured when update admin: column name = viewCount.");
    } finally {
      DBUtils.closeStatement(statement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Increments a sign message's vote_count by one. The matching vote row is written separately by
   * createMessageVote, on another connection.
   */
  public void increaseSignVoteCount(int id) throws DatabaseException, ObjectNotFoundException
  {
    Connection connection = null;
    PreparedStatement statement = null;
    String sql = "UPDATE action_sign_message SET vote_count = vote_count + 1 WHERE id = ?";
    try {
      connection = DBUtils.getConnection();
      statement = connection.prepareStatement(sql);
      statement.setQueryTimeout(10);
      statement.setInt(1, id);
      if (statement.executeUpdate() != 1)
        throw new ObjectNotFoundException(new StringBuilder().append("Cannot update the viewCount").append(" in table action_sign_message.").append(" Please contact Web site Administrator.").toString());
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException("Error occured when update admin: column name = viewCount.");
    } finally {
      DBUtils.closeStatement(statement);
      DBUtils.closeConnection(connection);
    }
  }

  /**
   * Adds score to view_score in one UPDATE. A negative score lowers it: a stored 10 with score -3
   * becomes 7. A score of zero changes nothing but still requires the row to exist.
   */
  public void increaseSignViewScore(int id, int score)
    throws DatabaseException, ObjectNotFoundException
  {
    Connection connection = null;
    PreparedStatement statement = null;
    String sql = "UPDATE action_sign_message SET view_score = view_score + ? WHERE id = ?";
    try {
      connection = DBUtils.getConnection();
      statement = connection.prepareStatement(sql);
      statement.setQueryTimeout(10);
      statement.setInt(1, score);
      statement.setInt(2, id);
      if (statement.executeUpdate() != 1)
        throw new ObjectNotFoundException(new StringBuilder().append("Cannot update the viewCount").append(" in table action_sign_message.").append(" Please contact Web site Administrator.").toString());
    }
    catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      throw new DatabaseException("Error occured when update admin: column name = view_score.");
    } finally {
      DBUtils.closeStatement(statement);
      DBUtils.closeConnection(connection);
    }
  }
}
