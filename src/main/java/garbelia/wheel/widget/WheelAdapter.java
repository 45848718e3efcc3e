/*
 * Supplies a wheel's items as strings by index, with an item count and a maximum length.
 */
package garbelia.wheel.widget;

public interface WheelAdapter {

  int getItemsCount();

  String getItem(int index);

  int getMaximumLength();
}
