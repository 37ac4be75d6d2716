/*
 * Parses a hex colour of six digits (RRGGBB, made opaque) or eight digits (AARRGGBB), with or
 * without '#', into a packed ARGB int; for example, "#80FF0000" gives alpha 128, red 255, green 0
 * and blue 0.
 */
package app.image;

import android.graphics.Color;

public class ColorParser {
    public static int parseColor(String hex) throws NumberFormatException {
        if (hex.startsWith("#")) {
            // Every '#' is removed, not only the leading one.
            hex = hex.replace("#", "");
        }
        int length = hex.length();
        int alpha = -1;
        int red;
        int green;
        int blue;
        if (length == 8) {
            alpha = Integer.parseInt(hex.substring(0, 2), 16);
            red = Integer.parseInt(hex.substring(2, 4), 16);
            green = Integer.parseInt(hex.substring(4, 6), 16);
            blue = Integer.parseInt(hex.substring(6, 8), 16);
        } else if (length == 6) {
            alpha = 255;
            red = Integer.parseInt(hex.substring(0, 2), 16);
            green = Integer.parseInt(hex.substring(2, 4), 16);
            blue = Integer.parseInt(hex.substring(4, 6), 16);
        } else {
            // Any other length passes -1 for every channel instead of throwing.
            blue = -1;
            red = -1;
            green = -1;
        }
        return Color.argb(alpha, red, green, blue);
    }
}
