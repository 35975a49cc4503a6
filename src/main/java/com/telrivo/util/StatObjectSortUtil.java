/*
 * Static helpers that return a sorted copy of a collection. Each one copies the input to an array,
 * sorts it with one comparator, and rebuilds an ArrayList by casting each element to the expected
 * bean type. Two methods sort StatCategoryBean objects descending by number, and two sort
 * ReaderActionBean objects with the reader-card comparators. On any exception the input collection
 * itself is returned, unsorted.
 */
package com.telrivo.util;

import com.telrivo.db.ReaderActionBean;
import com.telrivo.db.StatCategoryBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/** 只保存一些公共的排序方法 */
public class StatObjectSortUtil {
  public StatObjectSortUtil() {}

  /**
   * 统计数量降序排序
   *
   * @param statCategoryBeans Collection
   * @return Collection
   */
  public static Collection StatNumberSort(Collection statCategoryBeans) {
    // The input is never modified; callers get a new ArrayList on success, and empty input yields
    // an empty list.
    Collection sortStatCategoryBeans = new ArrayList();
    try {
      Object[] statCategoryBeans2 = statCategoryBeans.toArray();
      // Arrays.sort on objects is stable, so beans with equal numbers keep their input order.
      Arrays.sort(statCategoryBeans2, new StatCategoryNumberComparator());
      for (int i = 0; i < statCategoryBeans2.length; i++) {
        StatCategoryBean statCategoryBean = (StatCategoryBean) statCategoryBeans2[i];
        sortStatCategoryBeans.add(statCategoryBean);
      }
    } catch (Exception e) {
      // A null argument (NullPointerException from toArray) or an element of another type
      // (ClassCastException during sort or cast) lands here, so the caller gets back the same
      // object it passed, possibly null.
      sortStatCategoryBeans = statCategoryBeans;
    }
    return sortStatCategoryBeans;
  }

  /**
   * 统计数量降序排序
   *
   * @param statCategoryBeans Collection
   * @return Collection
   */
  public static Collection StatNumber2Sort(Collection statCategoryBeans) {
    Collection sortStatCategoryBeans = new ArrayList();
    try {
      Object[] statCategoryBeans2 = statCategoryBeans.toArray();
      Arrays.sort(statCategoryBeans2, new StatCategoryNumber2Comparator());
      for (int i = 0; i < statCategoryBeans2.length; i++) {
        StatCategoryBean statCategoryBean = (StatCategoryBean) statCategoryBeans2[i];
        sortStatCategoryBeans.add(statCategoryBean);
      }
    } catch (Exception e) {
      sortStatCategoryBeans = statCategoryBeans;
    }
    return sortStatCategoryBeans;
  }

  /**
   * 按读者证排序
   *
   * @param readerActionBeans Collection
   * @return Collection
   */
  public static Collection ReaderActionRdcertifySort(Collection readerActionBeans) {
    Collection sortReaderActionBeansBeans = new ArrayList();
    try {
      Object[] readerActionBeansBeans2 = readerActionBeans.toArray();
      // The order depends entirely on ReaderActionRdcertifyComparator; the copy and fallback rules
      // match StatNumberSort.
      Arrays.sort(readerActionBeansBeans2, new ReaderActionRdcertifyComparator());
      for (int i = 0; i < readerActionBeansBeans2.length; i++) {
        ReaderActionBean readerActionBean = (ReaderActionBean) readerActionBeansBeans2[i];
        sortReaderActionBeansBeans.add(readerActionBean);
      }
    } catch (Exception e) {
      sortReaderActionBeansBeans = readerActionBeans;
    }
    return sortReaderActionBeansBeans;
  }

  /**
   * 按读者证排序（另一种顺序）
   *
   * @param readerActionBeans Collection
   * @return Collection
   */
  public static Collection ReaderActionRdcertifySort2(Collection readerActionBeans) {
    Collection sortReaderActionBeansBeans = new ArrayList();
    try {
      Object[] readerActionBeansBeans2 = readerActionBeans.toArray();
      Arrays.sort(readerActionBeansBeans2, new ReaderActionRdcertify2Comparator());
      for (int i = 0; i < readerActionBeansBeans2.length; i++) {
        ReaderActionBean readerActionBean = (ReaderActionBean) readerActionBeansBeans2[i];
        sortReaderActionBeansBeans.add(readerActionBean);
      }
    } catch (Exception e) {
      sortReaderActionBeansBeans = readerActionBeans;
    }
    return sortReaderActionBeansBeans;
  }
}
