/*
 * Exposes one permission name string as a constant for lookup in code.
 */
package com.rensafen.indiafmradio;

public final class Manifest {
  public static final class permission {
    public static final String MEDIA_CONTENT_CONTROL = "android.permission.MEDIA_CONTENT_CONTROL";
  }
}
