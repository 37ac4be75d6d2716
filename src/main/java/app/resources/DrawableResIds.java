/*
 * Holds a drawable resource id as a compile-time constant, which javac inlines into the classes
 * that read it.
 */
package app.resources;

public final class DrawableResIds {
    public static final int placeholderIconId = 2131231256;
}
