/* Stand-in for MPAndroidChart (not served; a chart renderer): the legend's on/off setting. */
package com.github.mikephil.charting.components;

public class Legend {

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
