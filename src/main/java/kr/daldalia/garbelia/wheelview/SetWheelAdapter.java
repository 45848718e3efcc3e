/*
 * Feeds a wheel with the consecutive integers from minValue to maxValue, where item i shows
 * minValue + i, and colors the item at centerIndex differently from the others. The item count is
 * maxValue - minValue + 1; for example, 140 to 200 gives 61 items. format is always null here, so
 * items are shown as plain Integer.toString text.
 */
package kr.daldalia.garbelia.wheelview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.FacebookSdk;

import garbelia.wheel.widget.adapters.AbstractWheelTextAdapter;

import kr.daldalia.garbelia.R;

public class SetWheelAdapter extends AbstractWheelTextAdapter {

    private static String TAG = "SetWheelAdapter";

    /**
     * All three are fixed at construction; to move the highlight, the caller must build a new
     * adapter.
     */
    private int minValue;
    private int maxValue;
    private int centerIndex;

    // format
    private String format;

    /**
     * Constructor
     */
    public SetWheelAdapter(Context context, int minValue, int maxValue, int centerIndex) {
        super(context, R.layout.wheel_item_selector);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.centerIndex = centerIndex;
        this.format = null;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = super.getItem(index, cachedView, parent);
        TextView textView = (TextView) view.findViewById(R.id.wheel_item);
        // Only the item at centerIndex gets the highlight color. Other items get the layout's
        // color back, as a reused view may have been highlighted.
        if (centerIndex == index) {
            textView.setTextColor(ContextCompat.getColor(FacebookSdk.getApplicationContext(), R.color.garbelia_blue));
        } else {
            textView.setTextColor(ContextCompat.getColor(FacebookSdk.getApplicationContext(), R.color.garbelia_text));
        }
        return view;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Indexes outside 0 to count - 1 get null instead of a value beyond the range.
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }
}
