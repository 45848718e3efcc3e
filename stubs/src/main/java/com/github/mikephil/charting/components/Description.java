/* Stand-in for MPAndroidChart (not served; a chart renderer): the chart's description text. */
package com.github.mikephil.charting.components;

public class Description {

    private String mText = "";

    public void setText(String text) {
        mText = text;
    }
}
