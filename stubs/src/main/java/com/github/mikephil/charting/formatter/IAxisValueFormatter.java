/* Stand-in for MPAndroidChart (not served; a chart renderer): the axis label formatter interface. */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
