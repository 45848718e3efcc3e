/*
 * Declares an empty public class with no members.
 */
package kr.daldalia.garbelia;

public class DataBindingInfo {
}
