/*
 * Supplies the app's fixed display colours as opaque ARGB ints, and colours a TextView by the sign
 * of a value. Each getter builds its colour anew on every call through Color.argb.
 */
package com.pririra.oh.utils;

import android.graphics.Color;
import android.widget.TextView;

public class ColorUtils {

    public static void setHighLowColor(TextView tv, double val) {
        // Only strictly positive values get green; zero and negatives both get red, so a change of
        // 0.0 shows red.
        if (val > 0) {
            tv.setTextColor(getOHGreenTextColor());
        } else {
            tv.setTextColor(getOHRedTextColor());
        }
    }

    /**
     * Applies the same sign rule as setHighLowColor, but uses darker fixed green and red shades
     * instead of the shared getters.
     */
    public static void setHighLowColorForHeader(TextView tv, double val) {
        if (val > 0) {
            tv.setTextColor(Color.argb(255, 62, 110, 62));
        } else {
            tv.setTextColor(Color.argb(255, 196, 72, 72));
        }
    }

    public static int getBackGroundColor() {
        return Color.argb(255, 24, 24, 24);
    }
    
    public static int getTableLineColor() {
    	return Color.argb(255, 64, 64, 64);
    }
    
    public static int getInputFieldColor() {
    	return Color.argb(255, 153, 153, 153);
    }
    
    public static int getOHBlueTextColor() {
    	return Color.argb(255, 102, 204, 255);
    }

    public static int getOHRedTextColor() {
    	return Color.argb(255, 255, 102, 102);
    }
    
    public static int getOHGreenTextColor() {
    	return Color.argb(255, 102, 204, 102);
    }

    public static int getDefChainColor() {
        return Color.argb(255,120,120,120);
    }

    public static int getOHSelTextColor() {
    	return Color.argb(255, 255, 255, 255);
    }

    public static int getDefRedColor() {
        return Color.argb(255, 234, 48, 57);
    }
}
