/*
 * Fixed integer ids: _all is 0, model is 1, viewmodel is 2.
 */
package br.com.evtetix.passenger.drivermachine;

public class BR {
  public static final int _all = 0;

  public static final int model = 1;

  public static final int viewmodel = 2;
}
