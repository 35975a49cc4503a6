/*
 * Carries the outcome of one operation back to its caller as plain fields. These hold a boolean
 * state with content text and a Vector of error messages, an id and a count, signing details, and
 * the reader and special concerned. There are getters and setters only, and fields read false,
 * zero or null until set.
 */
package com.telrivo.db;

import java.util.Vector;

public class MessageBean {
  private boolean state;
  private String content;
  private int readerActionId;
  /**
   * setErrorMessageV stores the caller's Vector itself and getErrorMessageV returns that same
   * Vector, so adding to it through either side changes the bean's list; it stays null until set.
   */
  private Vector errorMessageV;
  private int isLoginShop;
  private int enterForNumber;

  //签到的一些信息
  private String signActionSite;
  /**
   * signActionTime is a String, so it holds whatever text form the caller chose rather than a
   * Timestamp.
   */
  private String signActionTime;

  private String rdid;
  private String rdName;
  private String mobile;

  private String specialName;

  public String getMobile() {
      return mobile;
  }
  public void setMobile(String mobile) {
      this.mobile = mobile;
  }
  public String getRdid() {
      return rdid;
  }
  public void setRdid(String rdid) {
      this.rdid = rdid;
  }
  public String getRdName() {
      return rdName;
  }
  public void setRdName(String rdName) {
      this.rdName = rdName;
  }
  public String getSpecialName() {
      return specialName;
  }
  public void setSpecialName(String specialName) {
      this.specialName = specialName;
  }
  public String getSignActionSite() {
    return signActionSite;
  }
  public void setSignActionSite(String signActionSite) {
    this.signActionSite = signActionSite;
  }
  public String getSignActionTime() {
    return signActionTime;
  }
  public void setSignActionTime(String signActionTime) {
    this.signActionTime = signActionTime;
  }
  public int getEnterForNumber() {
    return enterForNumber;
  }
  public void setEnterForNumber(int enterForNumber) {
    this.enterForNumber = enterForNumber;
  }
  public int getIsLoginShop() {
        return isLoginShop;
    }
    public void setIsLoginShop(int isLoginShop) {
        this.isLoginShop = isLoginShop;
    }
    public int getReaderActionId() {
    return readerActionId;
  }
  public void setReaderActionId(int readerActionId) {
    this.readerActionId = readerActionId;
  }
  public Vector getErrorMessageV() {
    return errorMessageV;
  }
  public void setErrorMessageV(Vector errorMessageV) {
    this.errorMessageV = errorMessageV;
  }
  public boolean getState() {
    return state;
  }
  public void setState(boolean state) {
    this.state = state;
  }
  public String getContent() {
    return content;
  }
  public void setContent(String content) {
    this.content = content;
  }

}
