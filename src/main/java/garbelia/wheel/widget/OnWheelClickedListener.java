/*
 * Declares one callback that receives a WheelView and an item index.
 */
package garbelia.wheel.widget;

public interface OnWheelClickedListener {
  void onItemClicked(WheelView wheel, int itemIndex);
}
