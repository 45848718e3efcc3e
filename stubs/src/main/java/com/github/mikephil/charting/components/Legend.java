/* Stand-in for MPAndroidChart (not served; a chart renderer): the legend (not drawn, so its setting is not kept). */
package com.github.mikephil.charting.components;

public class Legend {

    public void setEnabled(boolean enabled) {
    }
}
