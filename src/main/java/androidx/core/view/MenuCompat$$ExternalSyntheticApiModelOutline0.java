/*
 * Static helpers that construct platform display-cutout, window-inset builder and inset-animation
 * objects and return them, so a caller reaches each of these constructors through one method call.
 * No state is kept, calls may come in any order, and every argument goes to its constructor
 * unchanged.
 */
package androidx.core.view;

import android.graphics.Insets;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

import java.util.List;

public final class MenuCompat$$ExternalSyntheticApiModelOutline0 {
    /**
     * Argument order follows the platform constructor: the insets first, then the left, top, right
     * and bottom bounding rectangles.
     */
    public static DisplayCutout m(Insets insets, Rect rect, Rect rect2, Rect rect3, Rect rect4) {
        return new DisplayCutout(insets, rect, rect2, rect3, rect4);
    }

    public static DisplayCutout m(Rect rect, List list) {
        return new DisplayCutout(rect, list);
    }

    /**
     * Starts the builder from the given insets' values, unlike the empty overload below.
     */
    public static WindowInsets.Builder m(WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }

    public static WindowInsets.Builder m() {
        return new WindowInsets.Builder();
    }

    /**
     * The lower bound comes first and the upper bound second.
     */
    public static WindowInsetsAnimation.Bounds m(Insets insets, Insets insets2) {
        return new WindowInsetsAnimation.Bounds(insets, insets2);
    }

    public static void m$1() {
    }

    /**
     * The int is the inset type mask and the long is the duration in milliseconds.
     */
    public static WindowInsetsAnimation m(int i, Interpolator interpolator, long j) {
        return new WindowInsetsAnimation(i, interpolator, j);
    }

    public static void m_2() {
    }

    /**
     * Same as the five-argument overload, plus a trailing Insets for the waterfall edges.
     */
    public static DisplayCutout m(Insets insets, Rect rect, Rect rect2, Rect rect3, Rect rect4, Insets insets2) {
        return new DisplayCutout(insets, rect, rect2, rect3, rect4, insets2);
    }
}
