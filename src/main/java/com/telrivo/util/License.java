/*
 * Loads a license record from actionLicense.dat under the servlet classes path and checks it
 * against this machine. read deserializes the fields in a fixed order into a new License, and the
 * static getters cache that instance in license on first use. validateLicenseExpiry checks only
 * the expiry date and validateLicenseMac only the title and MAC list. validate does both, reading
 * key.data on each call instead of using the cached rawKeyData. The MAC check decrypts the serial
 * number with DES keyed from key.data. It passes if any address from NetworkUtil.getMACAddress
 * equals an entry of the "|"-separated plaintext.
 */
package com.telrivo.util;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class License 
{
	private static final String licensePath = "actionLicense.dat";

	private static final String keyFilename = "key.data";

	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	private String title = "ActionSystem";

	private String sku = "J2EE/CORBA";

	private byte[] serialNumber;

	/**
	 * Contents of key.data, filled once by validateLicenseMac and then reused by every later call;
	 * validate keeps its own copy instead.
	 */
	private static byte[] rawKeyData;

	private String userName = "";
	
	private int libcodeNumber = 0;
	
	private boolean isTrial;

	private String expiry = "";

	private static boolean isValidate;
	
	/**
	 * Cached instance; read never returns null, so once any static accessor has run this is always
	 * set.
	 */
	private static License license;
	
	/**
	 * Each piece that StringUtil.getStringArray produces from a "-" split keeps characters 0-2,
	 * 4-6, 8-10, 12-14, 16-18 and 20-22, joined by "-". The pieces are then joined by "|". For
	 * example, "AAxxBBxxCCxxDDxxEExxFF" becomes "AA-BB-CC-DD-EE-FF". A piece shorter than 22
	 * characters makes substring throw.
	 */
	public static String changeMacStr(String macStr)
	{
		String [] macArray = StringUtil.getStringArray(macStr,"-");
		macStr = "";
		for(int i=0; i<macArray.length;i++)
		{
			String mac = macArray[i];
			mac = mac.substring(0,2)+"-"+mac.substring(4,6)+"-"+mac.substring(8,10)+"-"+mac.substring(12,14)+"-"+mac.substring(16,18)+"-"+mac.substring(20,22);
			macStr=macStr+mac;
			if(i != macArray.length-1)
			{
				macStr = macStr+"|";
			}
		}
		return macStr;
	}
	
	/**
	 * The file is read only on the first call; later calls return the same object, so edits to the
	 * file are not picked up by this cache.
	 */
	public static License getLicense()
	{
		if(license == null)
		{
			license = read();
		}
		return license;
	}
	
	public static String getLicenseExpiry()
	{
		if(license == null)
		{
			license = read();
		}
		return license.getExpiry();
	}
	
	public static int getLicenseLibcodeNumber()
	{
		if(license == null)
		{
			license = read();
		}
		return license.getLibcodeNumber();
	}
	
	public static String getLicenseUsername()
	{
		if(license == null)
		{
			license = read();
		}
		return license.getUserName();
	}
	
	/**
	 * Returns true only when DateUtil.isOverTime(expiry, 1) is false; any exception, including one
	 * from read's result, yields false.
	 */
	public static boolean validateLicenseExpiry()
	{
		boolean result = false;
		try
		{
			if(license == null)
			{
				license = read();
			}

			String expiryDate = license.getExpiry();
			boolean isTimeOver = DateUtil.isOverTime(expiryDate,1);
			if(!isTimeOver)return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return result;
		}
		return result;
	}
	
	public static boolean validateLicenseMac()
	{
		boolean result = false;
		try
		{
			if(license == null)
			{
				license = read();
			}
			String strPathName = net.javaseeker.core.util.FileUtil.getServletClassesPath();
			String configFilename = strPathName + keyFilename;
			// Key bytes are read from disk once and reused by later calls of this method.
			if (rawKeyData == null)
				rawKeyData = readFile(configFilename);
			// Create a DESKeySpec object using the raw key data
			SecretKeyFactory keyFactory;
			// DESKeySpec uses the first 8 bytes of the key and throws on fewer or on null, which
			// lands in the catch and gives false.
			DESKeySpec dks = new DESKeySpec(rawKeyData);
			keyFactory = SecretKeyFactory.getInstance("DES");
			// Create a SecretKey object using the DESKeySpec object
			SecretKey key = keyFactory.generateSecret(dks);
			// Create DES cipher
			Cipher cipher;
			cipher = Cipher.getInstance("DES");
			// Create a SecureRandom object
			SecureRandom sr = new SecureRandom();
			// Initialise cipher in decrypt mode with the key & SecureRandom
			// object
			cipher.init(Cipher.DECRYPT_MODE, key, sr);
			// Test title validity (must be "ActionSystem")
			String licenseTitle = license.getTitle();
			if (licenseTitle == null)
				licenseTitle = "";
			// A title other than "ActionSystem" fails before any decryption is attempted.
			if (!licenseTitle.equals("ActionSystem"))
				return false;
			// Try to decrypt serial number
			byte[] data = license.getSerialNumber();
			// Despite its name this holds the decrypted plaintext; a wrong key or corrupt serial
			// makes doFinal throw, so the method returns false.
			byte[] encryptedData = cipher.doFinal(data);
			// Bytes are turned into text with the platform default charset.
			String macStr = new String(encryptedData);
			String [] macArray = StringUtil.getStringArray(macStr, "|");
			Vector macV = NetworkUtil.getMACAddress();
			boolean isFindMac = false;
			// The outer loop runs over local addresses and the inner loop over licensed ones. The
			// first exact, case-sensitive match sets result and stops both loops. With no local
			// addresses, result stays false.
			for(int i=0;i<macV.size();i++)
			{
				String mac1 = (String)macV.get(i);
				for(int j=0;j<macArray.length;j++)
				{
					String mac2 = macArray[j];
					if(mac1.equals(mac2))
					{
						isFindMac = true;
						break;
					}
				}
				if(isFindMac)
				{
					result = true;
					break;
				}
			}
		}
		catch(Exception e)
		{
			System.out.println("validateLicenseMac Exception:"+e.toString());
			e.printStackTrace();
		}
		return result;
	}

	public static boolean validate()
	{
		boolean result = false;
		try
		{
			if(license == null)
			{
				license = read();
			}

			String expiryDate = license.getExpiry();
			boolean isTimeOver = DateUtil.isOverTime(expiryDate,1);
			// Expiry is checked first, so an expired license returns false without touching
			// key.data.
			if(isTimeOver)return false;
			String strPathName = net.javaseeker.core.util.FileUtil.getServletClassesPath();
			String configFilename = strPathName + keyFilename;
			// This local shadows the static cache, so key.data is read on every call and the cache
			// is left untouched.
			byte[] rawKeyData = readFile(configFilename);
			// Create a DESKeySpec object using the raw key data
			SecretKeyFactory keyFactory;
			DESKeySpec dks = new DESKeySpec(rawKeyData);
			keyFactory = SecretKeyFactory.getInstance("DES");
			// Create a SecretKey object using the DESKeySpec object
			SecretKey key = keyFactory.generateSecret(dks);
			// Create DES cipher
			Cipher cipher;
			cipher = Cipher.getInstance("DES");
			// Create a SecureRandom object
			SecureRandom sr = new SecureRandom();
			// Initialise cipher in decrypt mode with the key & SecureRandom
			// object
			cipher.init(Cipher.DECRYPT_MODE, key, sr);
			// Test title validity (must be "ActionSystem")
			String licenseTitle = license.getTitle();
			if (licenseTitle == null)
				licenseTitle = "";
			if (!licenseTitle.equals("ActionSystem"))
				return false;
			// Try to decrypt serial number
			byte[] data = license.getSerialNumber();
			byte[] encryptedData = cipher.doFinal(data);
			String macStr = new String(encryptedData);
			String [] macArray = StringUtil.getStringArray(macStr, "|");
			Vector macV = NetworkUtil.getMACAddress();
			boolean isFindMac = false;
			for(int i=0;i<macV.size();i++)
			{
				String mac1 = (String)macV.get(i);
				for(int j=0;j<macArray.length;j++)
				{
					String mac2 = macArray[j];
					if(mac1.equals(mac2))
					{
						isFindMac = true;
						break;
					}
				}
				if(isFindMac)
				{
					result = true;
					break;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return result;
		}
		return result;
	}

	/**
	 * Always returns a License, even on failure. Fields read before the error keep their values,
	 * the rest keep their defaults, and the error is only printed.
	 */
	public static License read()
	{
		License licenseData = null;
		try
		{
			licenseData = new License();
			String strPathName = net.javaseeker.core.util.FileUtil.getServletClassesPath();
			String configFilename = strPathName + licensePath;
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(
					configFilename));
			// The stream must be read in exactly this order: title, sku, user name, trial as a
			// primitive boolean, expiry, serial bytes, then the libcode count. The count may be
			// any object whose string form parses as an int.
			licenseData.setTitle((String) in.readObject());
			licenseData.setSku((String) in.readObject());
			licenseData.setUserName((String) in.readObject());
			licenseData.setTrial((boolean) in.readBoolean());
			licenseData.setExpiry((String)in.readObject());
			licenseData.setSerialNumber((byte[]) in.readObject());
			licenseData.setLibcodeNumber(Integer.parseInt(String.valueOf(in.readObject())));
			in.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return licenseData;
	}

	/**
	 * Sizes the buffer from available() and does a single read; returns null when the file cannot
	 * be opened.
	 */
	public static byte[] readFile(String path)
	{
		byte[] bytes = null;
		try
		{
			FileInputStream fin = new FileInputStream(path);
			bytes = new byte[fin.available()];
			fin.read(bytes);
			fin.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bytes;
	}
	
	public String getTitle() 
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public byte[] getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(byte[] serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isTrial() {
		return isTrial;
	}

	public void setTrial(boolean isTrial) {
		this.isTrial = isTrial;
	}

	public String getExpiry()
	{
		return expiry;
	}

	public void setExpiry(String expiry)
	{
		this.expiry = expiry;
	}

	public int getLibcodeNumber()
	{
		return libcodeNumber;
	}

	public void setLibcodeNumber(int libcodeNumber)
	{
		this.libcodeNumber = libcodeNumber;
	}
}
