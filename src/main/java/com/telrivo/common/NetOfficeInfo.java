/*
 * Exposes fixed product facts, wraps License queries so callers get defaults instead of
 * exceptions, builds a host code string from the machine's MAC addresses, and draws a small
 * version label image. The license wrappers return 0, false or an empty string whenever License
 * throws. The host code mixes each MAC's groups with random characters and pads with random text,
 * so repeated calls give different strings.
 */
package com.telrivo.common;

import com.telrivo.util.License;
import com.telrivo.util.NetworkUtil;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Random;
import java.util.Vector;

import net.javaseeker.core.util.StringUtil;

/**
 * 产品信息类
 * 
 */
public class NetOfficeInfo{
	// 私有构造函数
	private NetOfficeInfo(){
	}

	// 产品信息
	// 产品名称
	private static String PRODUCT_NAME = "ActivitiesSystem 2.0";
	// 产品描述
	private static String PRODUCT_DESC = "示例活动管理系统 2.0";
	// 产品版本
	private static String PRODUCT_VERSION = "2.0.7";
	// 产品发布时间
	private static String PRODUCT_RELEASE_DATE = "2026-04-14";
	// 产品主页
	private static String PRODUCT_HOMEPAGE = "http://www.productsite.example";
	// 用户公司名称
	private static String USER_COMPANY = "图书馆";

	public static String getProductName(){
		return PRODUCT_NAME;
	}

	public static String getProductDesc(){
		return PRODUCT_DESC;
	}

	public static String getProductVersion(){
		return PRODUCT_VERSION;
	}

	public static String getProductReleaseDate(){
		return PRODUCT_RELEASE_DATE;
	}

	public static String getProductHomepage(){
		return PRODUCT_HOMEPAGE;
	}

	public static String getUserCompany(){
		return USER_COMPANY;
	}

	/**
	 * 获取许可证Libcode数量
	 * 
	 * @return
	 */
	public static int getLicenseLibcodeNumber(){
		int ibcodeNumber = 0;

		// Swallowing the exception means a zero result cannot be told apart from a failure to read
		// the license.
		try{
			ibcodeNumber = License.getLicenseLibcodeNumber();
		}catch(Exception e){
			// 不做处理
		}

		return ibcodeNumber;
	}

	/**
	 * 校验许可证有效期
	 * 
	 * @return
	 */
	public static boolean validateLicenseExpiry(){
		boolean result = false;

		// Any failure reads as an invalid license; the MAC check below treats failures the same
		// way.
		try{
			result = License.validateLicenseExpiry();
		}catch(Exception e){
			// 不做处理
		}

		return result;
	}

	/**
	 * 校验许可证MAC地址
	 * 
	 * @return
	 */
	public static boolean validateLicenseMac(){
		boolean result = false;

		try{
			result = License.validateLicenseMac();
		}catch(Exception e){
			// 不做处理
		}

		return result;
	}

	/**
	 * 获取许可证过期时间
	 * 
	 * @return
	 */
	public static String getLicenseExpiry(){
		String licenseExpiry = "";
		try{
			licenseExpiry = License.getLicenseExpiry();
		}catch(Exception e){
			// 不做处理
		}

		return licenseExpiry;
	}

	/**
	 * 获取许可证用户名称
	 * 
	 * @return
	 */
	public static String getLicenseUsername(){
		String licenseUsername = "";
		try{
			licenseUsername = License.getLicenseUsername();
		}catch(Exception e){
			// 不做处理
		}

		return licenseUsername;
	}

	/**
	 * 获取Host Code
	 * 
	 * @return
	 */
	public static String getHostCode(){
		String hostCode = "";

		// 获取MAC地址列表
		Vector macV = NetworkUtil.getMACAddress();

		// 随机数数组
		String[] randArray = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
				"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "1", "2", "3", "4", "5", "6", "7", "8",
				"9", "0" };

		// 根据MAC地址生成HostCode
		int macSize = macV.size();
		// Each MAC is expected in dash-separated form; its groups are split out and copied in
		// order.
		for(int i = 0; i < macSize; i++){
			String mac = (String)macV.get(i);

			String[] macArray = StringUtil.getStringArray(mac, "-");

			for(int j = 0; j < macArray.length; j++){
				Random rands = new Random();

				// Every group but the last is followed by two random characters, so a MAC like
				// 00-1A-2B-3C-4D-5E gives 6×2 + 5×2 = 22 characters.
				if(j != macArray.length - 1){
					hostCode += macArray[j] + randArray[rands.nextInt(34)] + randArray[rands.nextInt(34)];
				}else{
					hostCode += macArray[j];
				}
			}

			if(i == 8){
				break;
			}
		}

		// MAC地址不足8个时，每个缺少的MAC地址用22位随机字符填充
		if(macSize < 8){
			// Each missing MAC is replaced by 22 random characters, matching the length of one
			// six-group MAC; with 2 MACs the result is 2×22 + 6×22 = 176 characters.
			for(int i = 0; i < (8 - macSize); i++){
				for(int j = 0; j < 22; j++){
					Random rands = new Random();
					hostCode += randArray[rands.nextInt(34)];
				}
			}
			return hostCode;
		}

		return hostCode;
	}

	/**
	 * 获取扫描Image
	 * 
	 * @return
	 */
	public static BufferedImage getImage(){
		String str = PRODUCT_VERSION + " on " + PRODUCT_RELEASE_DATE;

		int IMAGE_WIDTH = 250;
		int IMAGE_HEIGHT = 30;
		BufferedImage bufferedImage = new BufferedImage(IMAGE_WIDTH, IMAGE_HEIGHT, BufferedImage.TYPE_INT_RGB);

		Graphics2D g = bufferedImage.createGraphics();

		// 设置image背景和颜色
		g.setBackground(Color.BLUE);
		g.setColor(Color.WHITE);

		// 在字符串外生成边框
		g.draw3DRect(0, 0, IMAGE_WIDTH, IMAGE_HEIGHT, false);

		// 计算居中时字符串位置
		FontMetrics fontMetrics = g.getFontMetrics();
		int strWidth = fontMetrics.stringWidth(str);
		// With ascent 12 and descent 3, the text height is 15 and the baseline lands at 30 − (30 −
		// 15)/2 − 3 = 30 − 7 − 3 = 20, so the glyphs span rows 8 to 23 of the 30-pixel image; x is
		// (250 − width)/2.
		int strHeight = fontMetrics.getAscent() + fontMetrics.getDescent();

		// 居中Draw字符串
		g.drawString(str, (IMAGE_WIDTH - strWidth) / 2, IMAGE_HEIGHT - (IMAGE_HEIGHT - strHeight) / 2
				- fontMetrics.getDescent());

		// 释放资源
		g.dispose();

		return bufferedImage;
	}
}
