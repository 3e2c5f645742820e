// Stand-in for MPAndroidChart's ColorTemplate (the library is not served): colour parsing only.
package com.github.mikephil.charting.utils;

public final class ColorTemplate {
    private ColorTemplate() {
    }

    /** An opaque colour from "#rrggbb" or "rrggbb". */
    public static int rgb(String hex) {
        int color = (int) Long.parseLong(hex.replace("#", ""), 16);
        return 0xFF000000 | color;
    }
}
