/* Stand-in for MPAndroidChart (not served; a chart renderer): the chart's description (not drawn, so its text is not kept). */
package com.github.mikephil.charting.components;

public class Description {

    public void setText(String text) {
    }
}
