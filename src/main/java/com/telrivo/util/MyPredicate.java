/*
 * Collection filter that accepts a bean whose named property equals a given value, delegating
 * entirely to Commons BeanUtils.
 */
package com.telrivo.util;

import org.apache.commons.beanutils.BeanPropertyValueEqualsPredicate;

/**
 * 集合筛选条件：对象的某个属性等于给定值
 */
public class MyPredicate extends BeanPropertyValueEqualsPredicate
{
	/**
	 * @param property String 属性名
	 * @param value Object 属性值
	 */
	public MyPredicate(String property, Object value)
	{
		super(property, value);
	}
}
