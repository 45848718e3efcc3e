/*
 * Declares paired start and finish callbacks for scrolling, each receiving the WheelView.
 */
package garbelia.wheel.widget;

public interface OnWheelScrollListener {

  void onScrollingStarted(WheelView wheel);

  void onScrollingFinished(WheelView wheel);
}
