/*
 * Rounds and divides doubles through BigDecimal values built from Double.toString, so the decimal
 * text printed for a double is what gets rounded. All results use half-up rounding.
 */
package com.telrivo.util;

import java.math.BigDecimal;

/**
 * 精确的浮点数运算，用BigDecimal避免double运算的误差
 */
public class Arith
{
	/**
	 * Private constructor, because every member is static and the class is never instantiated.
	 */
	private Arith(){}

	/**
	 * 相除，结果按scale位小数四舍五入
	 * @param v1 double 被除数
	 * @param v2 double 除数，为0时抛出ArithmeticException
	 * @param scale int 小数位数
	 * @return double
	 */
	public static double div(double v1, double v2, int scale)
	{
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		// div(10, 3, 2) gives 3.33 and div(2, 3, 2) gives 0.67.
		return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 按scale位小数四舍五入
	 * @param v double
	 * @param scale int 小数位数
	 * @return double
	 */
	public static double round(double v, int scale)
	{
		return new BigDecimal(Double.toString(v)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 四舍五入取整
	 * @param v double
	 * @return int
	 */
	public static int roundInt(double v)
	{
		// roundInt(2.5) is 3 and roundInt(-2.5) is -3, because half-up rounds ties away from zero.
		return new BigDecimal(Double.toString(v)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
	}
}
