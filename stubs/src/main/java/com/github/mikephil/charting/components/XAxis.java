/* Stand-in for MPAndroidChart (not served; a chart renderer): the x axis (its settings are not kept). */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    public void setPosition(XAxisPosition position) {
    }
}
