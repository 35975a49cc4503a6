/*
 * Orders StatCategoryBean objects by getNumber, largest first: for numbers 7 and 3, compare
 * returns 3 - 7 = -4, so 7 sorts first.
 */
package com.telrivo.util;

import com.telrivo.db.StatCategoryBean;

import java.util.Comparator;

public class StatCategoryNumber2Comparator implements Comparator {

  @Override
  public int compare(Object obj1, Object obj2) {
    StatCategoryBean statBean1 = (StatCategoryBean) obj1;
    StatCategoryBean statBean2 = (StatCategoryBean) obj2;

    return statBean2.getNumber() - statBean1.getNumber();
  }
}
