/*
 * Declares one binding id constant, _all, with value zero.
 */
package com.lanvotro.esploader;

public class BR {
  public static final int _all = 0;
}
