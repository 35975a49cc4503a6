/*
 * Models one node of a category tree: id names the node, pId points at its parent and showOrder
 * ranks siblings. compareTo orders beans by showOrder ascending, so sorting a collection of them
 * yields display order. A raw collection of related beans and four yearly counters are filled in
 * by callers; nothing here computes them.
 */
package com.telrivo.db;

import java.util.Collection;

/**
 * 信息类别的类别
 * 用于将信息类别分级
 */
public class IntegralActCategoryBean implements Comparable<IntegralActCategoryBean> {
    private int id;

    /**
     * setPId names its parameter id but writes this field, leaving id untouched.
     */
    private int pId;

    private String name;

    private int showOrder;

    /**
     * Raw Collection, so element types are not checked at compile time.
     */
    private Collection integralActSpecialBeans;

    private String libcode;

    public Collection getIntegralActSpecialBeans() {
        return integralActSpecialBeans;
    }

    public void setIntegralActSpecialBeans(Collection integralActSpecialBeans) {
        this.integralActSpecialBeans = integralActSpecialBeans;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPId() {
        return pId;
    }

    public void setPId(int id) {
        pId = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLibcode() {
        return libcode;
    }

    public void setLibcode(String libcode) {
        this.libcode = libcode;
    }

    /**
     * 统计字段
     */
    private int yearLaterNum;
    private int yearLeaveNum;
    private int yearNonArrivalNum;
    private int yearLeaveEarlyNum;

    public int getYearLaterNum() {
        return yearLaterNum;
    }

    public void setYearLaterNum(int yearLaterNum) {
        this.yearLaterNum = yearLaterNum;
    }

    public int getYearLeaveNum() {
        return yearLeaveNum;
    }

    public void setYearLeaveNum(int yearLeaveNum) {
        this.yearLeaveNum = yearLeaveNum;
    }

    public int getYearNonArrivalNum() {
        return yearNonArrivalNum;
    }

    public void setYearNonArrivalNum(int yearNonArrivalNum) {
        this.yearNonArrivalNum = yearNonArrivalNum;
    }

    public int getYearLeaveEarlyNum() {
        return yearLeaveEarlyNum;
    }

    public void setYearLeaveEarlyNum(int yearLeaveEarlyNum) {
        this.yearLeaveEarlyNum = yearLeaveEarlyNum;
    }

    /**
     * @param showOrder the showOrder to set
     */
    public void setShowOrder(int showOrder) {
        this.showOrder = showOrder;
    }

    /**
     * @return the showOrder
     */
    public int getShowOrder() {
        return showOrder;
    }

    /**
     * 按showOrder升序比较
     */
    public int compareTo(IntegralActCategoryBean other) {
        // Explicit comparisons instead of subtraction avoid int overflow: showOrder 3 against 5
        // returns -1, whereas Integer.MAX_VALUE minus -1 would wrap to a negative result. Equal
        // showOrder returns 0 even for different ids, so a TreeSet would keep only one of two such
        // beans.
        if (this.showOrder > other.showOrder) {
            return 1;
        } else if (this.showOrder < other.showOrder) {
            return -1;
        } else {
            return 0;
        }
    }
}
