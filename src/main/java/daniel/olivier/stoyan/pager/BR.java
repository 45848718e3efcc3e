/*
 * Declares one public constant, _all, whose value is zero.
 */
package daniel.olivier.stoyan.pager;

public class BR {
  public static final int _all = 0;
}
