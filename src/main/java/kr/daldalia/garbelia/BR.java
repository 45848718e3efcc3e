/*
 * Declares one public constant, _all, whose value is zero.
 */
package kr.daldalia.garbelia;

public class BR {
  public static final int _all = 0;
}
