/*
 * Adapter base that turns getItemText into item views. getItem and getEmptyItem share getView,
 * which reuses a given convertView or else inflates itemResourceId. Observers are kept in a
 * DataSetObservable for the wheel's adapter contract.
 */
package garbelia.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A wheel adapter whose items are inflated from one layout whose root is a TextView, showing
 * getItemText(index). Empty items show no text.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

  private final LayoutInflater inflater;
  private final int itemResourceId;

  private final DataSetObservable dataSetObservable = new DataSetObservable();

  protected AbstractWheelTextAdapter(Context context, int itemResource) {
    this.itemResourceId = itemResource;
    this.inflater = LayoutInflater.from(context);
  }

  protected abstract CharSequence getItemText(int index);

  @Override
  public View getItem(int index, View convertView, ViewGroup parent) {
    // The layout's root must be a TextView, or this cast throws ClassCastException.
    TextView textView = (TextView) getView(convertView, parent);
    textView.setText(getItemText(index));
    return textView;
  }

  @Override
  public View getEmptyItem(View convertView, ViewGroup parent) {
    TextView textView = (TextView) getView(convertView, parent);
    textView.setText("");
    return textView;
  }

  private View getView(View convertView, ViewGroup parent) {
    // Inflating with attachToRoot false uses the parent only for layout params. The wheel adds the
    // view itself with addView.
    return convertView != null ? convertView : inflater.inflate(itemResourceId, parent, false);
  }

  @Override
  public void registerDataSetObserver(DataSetObserver observer) {
    dataSetObservable.registerObserver(observer);
  }

  @Override
  public void unregisterDataSetObserver(DataSetObserver observer) {
    dataSetObservable.unregisterObserver(observer);
  }
}
