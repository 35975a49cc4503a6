/*
 * Holds process-wide static caches that callers use through static put, get and remove calls. One
 * timed object cache has a 30-minute default lifetime and is pruned every 30 minutes. Three LRU
 * caches of 10000 entries each hold objects, lists and timed collections.
 */
package com.telrivo.db;

import cn.hutool.cache.Cache;
import cn.hutool.cache.CacheUtil;
import cn.hutool.cache.impl.TimedCache;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public class BmsCache
{
  //缓存时间为 30 分钟
  private static TimedCache<String, Object> timeObjectCache = CacheUtil.newTimedCache(30*60*1000);

  /**
   * When a 10001st distinct key is added, the least recently used entry is evicted.
   */
  private static Cache<String, Object> objectCache = CacheUtil.newLRUCache(10000);

  private static Cache<String, List> listCache =  CacheUtil.newLRUCache(10000);

  /**
   * This is an LRU cache, so apart from eviction its entries age out only by the timeout passed to
   * putTimeList; removeList and removeListByKeys never touch it.
   */
  private static Cache<String, Collection> timeListCache =  CacheUtil.newLRUCache(10000);

  static {
    // 超时检查场景
    timeObjectCache.schedulePrune(30 * 60 * 1000);
  }

  private BmsCache()
  {
    
  }
  
  /**
   * timeout is in milliseconds and overrides the 30-minute default; a null timeout fails on
   * unboxing with NullPointerException.
   */
  public static void putTimeObject(String key, Object obj, Long timeout)
  {
    timeObjectCache.put(key, obj, timeout);
  }
  
  public static Object getTimeObject(String key)
  {
    return timeObjectCache.get(key);
  }
  
  public static void removeTimeObject(String key)
  {
    timeObjectCache.remove(key);
  }
  
  public static void putObject(String key, Object obj)
  {
    objectCache.put(key, obj);
  }
  
  public static Object getObject(String key)
  {
    return objectCache.get(key);
  }
  
  public static void removeObject(String key)
  {
    objectCache.remove(key);
  }

  
  public static void putList(String key, List list)
  {
    listCache.put(key, list);
  }
  
  public static List getList(String key)
  {
    return listCache.get(key);
  }
  
  public static void putTimeList(String key, Collection list, Long time)
  {
    timeListCache.put(key, list,time);
  }
  
  public static Collection getTimeList(String key)
  {
    return timeListCache.get(key);
  }
  
  public static void removeList(String key)
  {
    listCache.remove(key);
  }
  
  public static void removeListByKeys(Set<String> keys)
  {
	for ( String key : keys) {
		removeList(key);
	}
  }
  
  public static void removeObjectByKeys(Set<String> keys)
  {
	  for ( String key : keys) {
		  removeObject(key);
		}
  }
}
