/* Stand-in for MPAndroidChart (not served; a chart renderer): a y axis's settings. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
