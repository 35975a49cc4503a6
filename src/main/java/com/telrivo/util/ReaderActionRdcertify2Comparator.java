/*
 * Orders ReaderActionBean objects by rdcertify in ascending string order, treating a null value as
 * an empty string so it sorts before any non-empty one.
 */
package com.telrivo.util;

import com.telrivo.db.ReaderActionBean;

import java.util.Comparator;

/**
 * ReaderActionBean比较器，按身份证号正序排序
 * 
 * 
 */
public class ReaderActionRdcertify2Comparator implements Comparator {
    /**
     * 比较两个对象的大小。
     * @param obj1 比较对象1。
     * @param obj2 比较对象2。
     * @return int 比较结果:
     *             负数:对象1小于对象2
     *             0:对象1等于对象2
     *             正数:对象1大于对象2
     */
    public int compare(Object obj1, Object obj2) {
        ReaderActionBean statBean1 = (ReaderActionBean) obj1;
        ReaderActionBean statBean2 = (ReaderActionBean) obj2;
        String rdcertify1 = statBean1.getRdcertify();    // 比较对象1的身份证号
        String rdcertify2 = statBean2.getRdcertify();    // 比较对象2的身份证号
        if (rdcertify1 == null) {
        	rdcertify1 = "";
        }
        if (rdcertify2 == null) {
        	rdcertify2 = "";
        }
        
        // String.compareTo orders by UTF-16 code units, so digit strings of different lengths
        // compare character by character; for example, 12 sorts before 9.
        return rdcertify1.compareTo(rdcertify2);
    }

}
