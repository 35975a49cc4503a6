/*
 * Small JDBC helpers shared by the job tests. Every call takes a fresh connection from DBUtils,
 * runs one statement and closes it, so no state outlives a call. update and one are the base;
 * number, score and the row builders (reader, signUp, special, insert) are built on them. day and
 * hours give the timestamps the rows use. records and fetch read back over plain HTTP what the
 * local recording service was sent.
 */
package com.telrivo.job;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.javaseeker.core.db.DBUtils;

/**
 * Preconditions and checks of the job tests: small JDBC statements on the application's database,
 * the rows of the integration tests, and what the stand-in for the outside services (http://127.0.0.1:8090) received.
 */
public class JobDb
{
	/** A suffix of this run, so that the rows of one run don't meet those of another. */
	public static final String RUN = Long.toString(System.currentTimeMillis() % 1000000000L, 36).toUpperCase();

	/** The password of the tests' readers, and its MD5 (which most reader APIs want). */
	public static final String PW = "pw", MD5PW = md5(PW);

	/** Runs an INSERT, UPDATE or DELETE and returns the generated id (0 if none). */
	public static int update(String sql, Object... args) throws Exception
	{
		// A new connection per call, closed in finally even when the statement throws.
		Connection connection = DBUtils.getConnection();
		try
		{
			// Asks for generated keys so an INSERT returns its new id; an UPDATE or DELETE yields
			// an empty key set and so returns 0.
			PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			// Binds args to the ? placeholders in order, counting from 1 as JDBC does; the number
			// of args must match the placeholders.
			for (int i = 0; i < args.length; i++)
				statement.setObject(i + 1, args[i]);
			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
			// Returns only the first key, as an int, e.g. the new special_id that callers pass on
			// to signUp.
			return keys.next() ? keys.getInt(1) : 0;
		}
		finally
		{
			connection.close();
		}
	}

	/** The first column of the first row, or null when there is no row. */
	public static String one(String sql, Object... args) throws Exception
	{
		Connection connection = DBUtils.getConnection();
		try
		{
			PreparedStatement statement = connection.prepareStatement(sql);
			for (int i = 0; i < args.length; i++)
				statement.setObject(i + 1, args[i]);
			ResultSet resultSet = statement.executeQuery();
			// Numeric columns come back as text too, which number then parses.
			return resultSet.next() ? resultSet.getString(1) : null;
		}
		finally
		{
			connection.close();
		}
	}

	/**
	 * Parses through double, so counts, sums and decimal text like 8.00 all give an int,
	 * truncated. No row, or an SQL NULL such as SUM over no rows, gives 0.
	 */
	public static int number(String sql, Object... args) throws Exception
	{
		String value = one(sql, args);
		return value == null ? 0 : (int) Double.parseDouble(value);
	}

	/** A reader of library lib with the given score and login id (the phone number the jobs use). */
	public static String reader(String rdid, String lib, int score, String loginid) throws Exception
	{
		// Library lib, card state 1, name 'Reader ' + rdid, no password.
		update("INSERT INTO reader (rdid, rdname, rdlib, rdcfstate, rdscore, rdloginid) VALUES (?, ?, ?, 1, ?, ?)",
				rdid, "Reader " + rdid, lib, score, loginid);
		return rdid;
	}

	/** A sign-up of rdid to an activity (and session dateId, 0 for none) with attendance state attendance. */
	public static int signUp(int specialId, int dateId, String rdid, int attendance) throws Exception
	{
		// Always library 999, state 1, attendance_score 0 and enter_for_time at yesterday's
		// midnight; returns the reader_action id.
		return update("INSERT INTO reader_action (special_id, date_id, rdid, rdname, libcode, state, attendance_state, attendance_score, enter_for_time)"
				+ " VALUES (?, ?, ?, ?, '999', 1, ?, 0, ?)", specialId, dateId, rdid, "Reader " + rdid, attendance, day(-1));
	}

	public static int score(String rdid) throws Exception
	{
		return number("SELECT rdscore FROM reader WHERE rdid = ?", rdid);
	}

	/** A new id with the given prefix, unique in the shared database. */
	public static String id(String prefix)
	{
		// nanoTime in base 36, upper-cased, appended to the prefix.
		return prefix + Long.toString(System.nanoTime(), 36).toUpperCase();
	}

	/** A reader of library 999 (password PW, male, valid card, no score); columnsAndValues set other columns. */
	public static String reader(String prefix, Object... columnsAndValues) throws Exception
	{
		String rdid = id(prefix);
		// Defaults come first, so a column named again in columnsAndValues takes the caller's
		// value.
		insert("reader", new Object[] { "rdid", rdid, "rdpasswd", PW, "rdname", rdid, "rdsex", 1, "rdlib", "999", "rdcfstate", 1, "rdscore", 0 },
				columnsAndValues);
		return rdid;
	}

	/**
	 * An activity named name of library 999 open for sign-up (10 places, no sessions, no audit, cancel at any time)
	 * whose sign-in runs now and which starts in two hours; columnsAndValues set other columns.
	 */
	public static int special(String name, Object... columnsAndValues) throws Exception
	{
		// Times are relative to now: sign-up runs from 24 hours ago to 24 hours ahead, sign-in one
		// hour either side, and the activity from +2 to +4 hours.
		return insert("integral_act_special", new Object[] { "libcode", "999", "category_id", 0, "state", 1, "name", name,
				"enter_for_limit_num", 10, "enter_for_start_time", hours(-24), "enter_for_end_time", hours(24),
				"sign_start_time", hours(-1), "sign_end_time", hours(1), "act_start_time", hours(2), "act_end_time", hours(4),
				"create_time", hours(0), "act_type", 1, "publish_type", 0, "is_publish_enter", 1, "is_limit_rdsex", 2,
				"cancel_hours", 0, "leave_days", 0, "leave_num", 0, "enter_for_num", 0, "view_count", 0, "is_need_auditing", 0,
				"is_group_action", 0 }, columnsAndValues);
	}

	/** Inserts a row of the defaults overridden by columnsAndValues; returns its generated id. */
	public static int insert(String table, Object[] defaults, Object... columnsAndValues) throws Exception
	{
		// A LinkedHashMap keeps names and values in the same order, and a repeated column replaces
		// its value in place. For example, rdscore 0 overridden with rdscore 5 gives a single
		// rdscore = 5.
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		// Pairs are a name followed by a value; an odd-length array fails with an index error on
		// its last name.
		for (Object[] pairs : new Object[][] { defaults, columnsAndValues })
			for (int i = 0; i < pairs.length; i += 2)
				row.put((String) pairs[i], pairs[i + 1]);
		// Table and column names go into the SQL text and only the values are bound, so names must
		// come from the test code.
		return update("INSERT INTO " + table + " (" + String.join(", ", row.keySet()) + ") VALUES ("
				+ String.join(", ", Collections.nCopies(row.size(), "?")) + ")", row.values().toArray());
	}

	public static Timestamp hours(int hours)
	{
		// The long 3600000L makes the product long, so large hour counts don't overflow int;
		// hours(2) is now + 7,200,000 ms.
		return new Timestamp(System.currentTimeMillis() + hours * 3600000L);
	}

	public static String md5(String text)
	{
		try
		{
			// BigInteger(1, …) reads the digest as positive, and %032x restores the leading zeros
			// it drops, so the result is always 32 hex digits.
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
		}
		catch (Exception e)
		{
			// Checked exceptions are rethrown unchecked so md5 can initialise the static MD5PW
			// field.
			throw new IllegalStateException(e);
		}
	}

	/** Midnight of today plus days. */
	public static Timestamp day(int days)
	{
		Calendar calendar = Calendar.getInstance();
		// Clears the time of day in the default time zone before moving by days.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// add rolls over months and years; e.g. day(1) on the last day of a month is the 1st of
		// the next.
		calendar.add(Calendar.DATE, days);
		return new Timestamp(calendar.getTimeInMillis());
	}

	/** What the stand-in's service received, as its JSON text. */
	public static String records(String service) throws Exception
	{
		// The service name goes into the query string as given; the answer is JSON text that tests
		// search with contains.
		return fetch("http://127.0.0.1:8090/records?service=" + service);
	}

	/** The body of a GET outside WebClient's session, such as one of the stand-in for the outside services. */
	public static String fetch(String url) throws Exception
	{
		InputStream in = new URL(url).openStream();
		try
		{
			// \\A only matches at the start of input, so next() returns the whole body as one
			// token; an empty body gives "".
			java.util.Scanner scanner = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A");
			return scanner.hasNext() ? scanner.next() : "";
		}
		finally
		{
			// Closed in finally even when reading fails.
			in.close();
		}
	}
}
