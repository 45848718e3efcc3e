/*
 * Shows adapter views as a vertical wheel. rebuildItems keeps one child per item from three before
 * to three after the current item, putting empty items where the adapter has none. onMeasure makes
 * every child as tall as the tallest one and the view five such heights tall. onLayout stacks the
 * children around a centred band, shifted by scrollingOffset. A GestureDetector feeds drags to
 * doScroll and taps to the click listeners, and lifting the finger snaps back to the band. Touch
 * handling reads the item count from the adapter, so an adapter must be set first.
 */
package garbelia.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import garbelia.wheel.R;
import garbelia.wheel.widget.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical wheel of adapter items with the current item in the middle band. A drag moves the
 * items and changes the current item each half item height; a tap reports the item under it.
 */
public class WheelView extends ViewGroup {

  /**
   * The measured height is this many item heights, and rebuildItems keeps VISIBLE_ITEMS / 2 + 1 =
   * 3 children on each side of the current item, so one hidden child waits at each edge.
   */
  private static final int VISIBLE_ITEMS = 5;

  private WheelViewAdapter viewAdapter;
  private int currentItem = 0;

  // Children hold the items from firstItem on: the visible ones and one more at each end.
  private int firstItem = 0;
  /**
   * Height of the tallest child at the last onMeasure. It is zero until the first measure, and
   * doScroll and the tap hit test divide by it.
   */
  private int itemHeight = 0;
  /**
   * Top of the middle band, set by onLayout and read by dispatchDraw and the tap hit test.
   */
  private int centerTop = 0;

  // Drag distance from the current item in pixels; positive shows the following items.
  private int scrollingOffset = 0;
  /**
   * True from the first onScroll of a gesture until up or cancel, so onScrollingStarted fires once
   * per drag and a plain tap never reaches finishScrolling.
   */
  private boolean isScrollingPerformed = false;

  private final Drawable centerDrawable;
  private final GestureDetector gestureDetector;

  /**
   * The listener lists are called in the order listeners were added. A listener added twice is
   * called twice, and none can be removed.
   */
  private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
  private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
  private final List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

  public WheelView(Context context) {
    this(context, null);
  }

  public WheelView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setBackgroundResource(R.drawable.wheel_bg);
    centerDrawable = ContextCompat.getDrawable(context, R.drawable.wheel_val);
    gestureDetector = new GestureDetector(context, gestureListener);
    gestureDetector.setIsLongpressEnabled(false);
  }

  /**
   * Children are rebuilt at once for the current index, which is neither reset nor clamped to the
   * new adapter's count.
   */
  public void setViewAdapter(WheelViewAdapter viewAdapter) {
    this.viewAdapter = viewAdapter;
    rebuildItems();
  }

  public int getCurrentItem() {
    return currentItem;
  }

  /**
   * The index is not range-checked, and positions outside 0..count-1 show empty items. Dropping
   * the offset first means that even re-setting the same index recentres a half-dragged wheel,
   * though no listener hears of it.
   */
  public void setCurrentItem(int index) {
    scrollingOffset = 0;
    if (index != currentItem) {
      changeCurrentItem(index);
    } else {
      requestLayout();
    }
  }

  public void addChangingListener(OnWheelChangedListener listener) {
    changingListeners.add(listener);
  }

  public void addScrollingListener(OnWheelScrollListener listener) {
    scrollingListeners.add(listener);
  }

  public void addClickingListener(OnWheelClickedListener listener) {
    clickingListeners.add(listener);
  }

  private int getItemsCount() {
    return viewAdapter.getItemsCount();
  }

  /**
   * Children are rebuilt before the listeners run, so a listener that reads the view already sees
   * the new item in the middle.
   */
  private void changeCurrentItem(int index) {
    int oldValue = currentItem;
    currentItem = index;
    rebuildItems();
    for (OnWheelChangedListener listener : changingListeners) {
      listener.onChanged(this, oldValue, currentItem);
    }
  }

  /**
   * Every rebuild discards all children and asks the adapter for new views, since no convertView
   * is passed. Example: currentItem 0 gives firstItem -3, and the children for -3, -2 and -1 are
   * empty items.
   */
  private void rebuildItems() {
    removeAllViews();
    int half = VISIBLE_ITEMS / 2 + 1;
    firstItem = currentItem - half;
    for (int i = firstItem; i <= currentItem + half; i++) {
      // Past either end the adapter is not asked for an item: those places show empty items.
      addView(i >= 0 && i < getItemsCount() ? viewAdapter.getItem(i, null, this) : viewAdapter.getEmptyItem(null, this));
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int paddingH = getPaddingLeft() + getPaddingRight();
    int paddingV = getPaddingTop() + getPaddingBottom();
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    // Unless the parent leaves the width unspecified, children may take at most the width inside
    // the padding. Their height is unspecified, so each one reports its natural height.
    int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED ? widthMeasureSpec
        : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) - paddingH, MeasureSpec.AT_MOST);
    int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

    int maxWidth = 0;
    itemHeight = 0;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      child.measure(childWidthSpec, unspecified);
      maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
      itemHeight = Math.max(itemHeight, child.getMeasuredHeight());
    }
    int width = resolveSize(maxWidth + paddingH, widthMeasureSpec);
    // The view asks for five item heights plus padding: itemHeight 40 with padding 5 and 5 asks
    // for 210 px, and resolveSize then applies the parent's limit.
    int height = resolveSize(itemHeight * VISIBLE_ITEMS + paddingV, heightMeasureSpec);

    // A second pass gives every child the same exact width and height, so all rows line up and
    // span the content width. Math.max keeps the width at zero when the padding is wider than the
    // view.
    int exactWidth = MeasureSpec.makeMeasureSpec(Math.max(width - paddingH, 0), MeasureSpec.EXACTLY);
    int exactHeight = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i).measure(exactWidth, exactHeight);
    }
    setMeasuredDimension(width, height);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // Centres the band in the space inside the padding. With height 210, padding 5 and 5 and
    // itemHeight 40, centerTop = 5 + (210 - 10 - 40) / 2 = 85.
    centerTop = getPaddingTop() + (b - t - getPaddingTop() - getPaddingBottom() - itemHeight) / 2;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      // Child i stands for item firstItem + i and sits that many rows from the current item, moved
      // up by the drag. With centerTop 85, itemHeight 40 and offset 10, the current item's top is
      // 75 and the next item's top is 115.
      int top = centerTop + (firstItem + i - currentItem) * itemHeight - scrollingOffset;
      child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + itemHeight);
    }
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // The value band goes under the items so the current item's text stays readable.
    centerDrawable.setBounds(0, centerTop, getWidth(), centerTop + itemHeight);
    centerDrawable.draw(canvas);
    super.dispatchDraw(canvas);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Every event goes to the detector, and returning true keeps the whole gesture coming to this
    // view.
    gestureDetector.onTouchEvent(event);
    int action = event.getActionMasked();
    if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isScrollingPerformed) {
      finishScrolling();
    }
    return true;
  }

  /**
   * The delta is GestureDetector's distanceY, the old Y minus the new Y, so moving the finger up
   * adds to the offset. Once the offset passes half an item, the current item moves that way and
   * the offset is rebased. Example with itemHeight 40: offset 0 plus delta 25 gives round(0.625) =
   * 1, so the target is the next item and the offset becomes 25 - 40 = -15.
   */
  private void doScroll(int delta) {
    scrollingOffset += delta;
    int count = getItemsCount();
    int target = currentItem + Math.round((float) scrollingOffset / itemHeight);
    target = Math.min(Math.max(target, 0), count - 1);
    if (target != currentItem) {
      // Rebasing the offset keeps every child on screen where it was, so the switch causes no
      // jump.
      scrollingOffset -= (target - currentItem) * itemHeight;
      changeCurrentItem(target);
    }
    // The first and last items cannot be dragged past the middle.
    if (currentItem == 0) {
      scrollingOffset = Math.max(scrollingOffset, 0);
    }
    if (currentItem == count - 1) {
      scrollingOffset = Math.min(scrollingOffset, 0);
    }
    requestLayout();
  }

  /**
   * Only the offset goes back to zero. The current item stays the one doScroll last picked, so the
   * wheel snaps that item into the band.
   */
  private void finishScrolling() {
    isScrollingPerformed = false;
    scrollingOffset = 0;
    requestLayout();
    for (OnWheelScrollListener listener : scrollingListeners) {
      listener.onScrollingFinished(this);
    }
  }

  private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
    @Override
    public boolean onDown(MotionEvent e) {
      return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      if (!isScrollingPerformed) {
        isScrollingPerformed = true;
        for (OnWheelScrollListener listener : scrollingListeners) {
          listener.onScrollingStarted(WheelView.this);
        }
      }
      // Each event is rounded to whole pixels before it is added to the offset.
      doScroll(Math.round(distanceY));
      return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      // Maps the tap's y, plus the drag offset, to rows counted from the band's top. Example with
      // centerTop 85 and itemHeight 40: y 130 gives floor(45 / 40) = +1, and y 80 gives floor(-5 /
      // 40) = -1. A plain cast would have turned -1 into 0.
      int index = currentItem + (int) Math.floor((e.getY() + scrollingOffset - centerTop) / (float) itemHeight);
      // The empty places past either end are not items.
      if (index >= 0 && index < getItemsCount()) {
        for (OnWheelClickedListener listener : clickingListeners) {
          listener.onItemClicked(WheelView.this, index);
        }
      }
      return true;
    }
  };
}
