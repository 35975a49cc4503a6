package com.telrivo.job;

import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;

import net.javaseeker.core.db.DBUtils;

/**
 * Preconditions and checks of the job tests: small JDBC statements on the application's database,
 * and what the stand-in for the outside services (http://127.0.0.1:8090) received.
 */
public class JobDb
{
	/** A suffix of this run, so that the rows of one run don't meet those of another. */
	public static final String RUN = Long.toString(System.currentTimeMillis() % 1000000000L, 36).toUpperCase();

	/** Runs an INSERT, UPDATE or DELETE and returns the generated id (0 if none). */
	public static int update(String sql, Object... args) throws Exception
	{
		Connection connection = DBUtils.getConnection();
		try
		{
			PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			for (int i = 0; i < args.length; i++)
				statement.setObject(i + 1, args[i]);
			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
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
			return resultSet.next() ? resultSet.getString(1) : null;
		}
		finally
		{
			connection.close();
		}
	}

	public static int number(String sql, Object... args) throws Exception
	{
		String value = one(sql, args);
		return value == null ? 0 : (int) Double.parseDouble(value);
	}

	/** A reader of library lib with the given score and login id (the phone number the jobs use). */
	public static String reader(String rdid, String lib, int score, String loginid) throws Exception
	{
		update("INSERT INTO reader (rdid, rdname, rdlib, rdcfstate, rdscore, rdloginid) VALUES (?, ?, ?, 1, ?, ?)",
				rdid, "Reader " + rdid, lib, score, loginid);
		return rdid;
	}

	/** A sign-up of rdid to an activity (and session dateId, 0 for none) with attendance state attendance. */
	public static int signUp(int specialId, int dateId, String rdid, int attendance) throws Exception
	{
		return update("INSERT INTO reader_action (special_id, date_id, rdid, rdname, libcode, state, attendance_state, attendance_score, enter_for_time)"
				+ " VALUES (?, ?, ?, ?, '999', 1, ?, 0, ?)", specialId, dateId, rdid, "Reader " + rdid, attendance, day(-1));
	}

	public static int score(String rdid) throws Exception
	{
		return number("SELECT rdscore FROM reader WHERE rdid = ?", rdid);
	}

	/** Midnight of today plus days. */
	public static Timestamp day(int days)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.DATE, days);
		return new Timestamp(calendar.getTimeInMillis());
	}

	/** What the stand-in's service received, as its JSON text. */
	public static String records(String service) throws Exception
	{
		InputStream in = new URL("http://127.0.0.1:8090/records?service=" + service).openStream();
		try
		{
			java.util.Scanner scanner = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A");
			return scanner.hasNext() ? scanner.next() : "";
		}
		finally
		{
			in.close();
		}
	}
}
