/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package jp.co.jalmevik.android.gemini;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "jp.co.jalmevik.android.gemini.permission.C2D_MESSAGE";
  }
}
