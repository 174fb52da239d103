package lib.app.base.util;

import android.graphics.drawable.GradientDrawable;

public class GradientUtils {

    /**
     * A top-to-bottom linear gradient over the colours.
     */
    public static GradientDrawable createGradient(int[] colors) {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }
}
