/*
 * Resolves a theme attribute to a drawable through the context's current theme, giving null when
 * the attribute holds no drawable.
 */
package app.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public class ThemeDrawables {
    public static Drawable getDrawable(Context context, int attr) {
        return getThemeDrawable(context, attr, null);
    }

    private static Drawable getThemeDrawable(Context context, int attr, Drawable fallback) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            Drawable drawable = attributes.getDrawable(0);
            return drawable == null ? fallback : drawable;
        } finally {
            attributes.recycle();
        }
    }
}
