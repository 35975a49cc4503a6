package com.telrivo.db;

/**
 * One reservation record of a barcode, as BookDAO.getLoanWorkBean returns it. No caller
 * reads a field of it, so it holds none.
 */
public class LoanWorkBean {
}
