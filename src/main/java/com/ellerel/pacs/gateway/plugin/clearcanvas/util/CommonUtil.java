/*
 * Static string helpers for the ClearCanvas plugin that accept null, used to test values and to
 * read query result rows without a null check at each call.
 */
package com.ellerel.pacs.gateway.plugin.clearcanvas.util;

public final class CommonUtil
{
  /**
   * Private so that the class cannot be instantiated.
   */
  private CommonUtil()
  {
  }

  public static boolean isEmpty(String value)
  {
    // trim() makes a whitespace-only value count as empty, so "  " gives true.
    return value == null || value.trim().isEmpty();
  }

  public static boolean isBadUid(String uid)
  {
    return isEmpty(uid) || "-1".equals(uid);
  }

  /**
   * The value at index of a query row as text, "" when absent.
   */
  public static String getData(Object[] row, int index)
  {
    if (row == null || index < 0 || index >= row.length || row[index] == null)
      return "";
    return row[index].toString();
  }

  public static String getStringVal(String value)
  {
    return value == null ? "" : value;
  }
}
