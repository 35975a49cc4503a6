/*
 * Declares two search lookups: a raw Collection of results for a condition and sort field, and a
 * single SearchBookBean for a key number.
 */
package com.telrivo.db;

import com.telrivo.exception.DatabaseException;

import java.util.Collection;

public interface SearchBookDAO {
	static final String TABLE_NAME = "";

	Collection getSearchBookBeans(String condition, String orderByField)
			throws DatabaseException;

	SearchBookBean getSearchBookBean(String keyNumber) throws DatabaseException;
}
