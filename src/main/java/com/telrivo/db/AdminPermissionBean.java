/*
 * Holds one operator and permission pair as two plain int fields with getters and setters; both
 * read 0 until set.
 */
package com.telrivo.db;

public class AdminPermissionBean
{


  public AdminPermissionBean()
  {
  }

  public int getAdminID()
  {
    return this.adminID;
  }

  public int getPermission()
  {
    return this.permission;
  }

  public void setAdminID(int adminID)
  {
    this.adminID = adminID;
  }

  public void setPermission(int permission)
  {
    this.permission = permission;
  }
  private int adminID;
  private int permission;
}
