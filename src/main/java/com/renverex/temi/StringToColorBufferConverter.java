package com.renverex.temi;

import android.graphics.Color;

public class StringToColorBufferConverter {
    /**
     * Turns a colour string such as "#4A90E2" into {r, g, b, a} in 0..1 for OpenGL; an unset (null)
     * colour is transparent.
     */
    public static float[] stringToColorBuffer(String colorString) {
        if (colorString == null) {
            return new float[] {0.0f, 0.0f, 0.0f, 0.0f};
        }
        int color = Color.parseColor(colorString);

        return new float[] {
            Color.red(color) / 255.0f,
            Color.green(color) / 255.0f,
            Color.blue(color) / 255.0f,
            Color.alpha(color) / 255.0f
        };
    }
}
