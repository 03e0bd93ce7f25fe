/*
 * Holds the single data binding constant _all, whose value is zero.
 */
package com.rensafen.indiafmradio;

public class BR {
  public static final int _all = 0;
}
