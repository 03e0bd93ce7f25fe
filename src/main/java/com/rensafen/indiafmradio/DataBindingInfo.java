/*
 * Declares an empty class with only a public no-argument constructor and no state.
 */
package com.rensafen.indiafmradio;

public class DataBindingInfo {
  public DataBindingInfo() {
  }
}
