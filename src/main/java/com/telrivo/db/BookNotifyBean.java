package com.telrivo.db;

/**
 * Notification data of one reader, as BookNotifyDAO.getBookNotifyBean returns it. No caller
 * reads a field of it, so it holds none.
 */
public class BookNotifyBean {
}
