/*
 * Stand-in for net.opacapp:multiline-collapsingtoolbar (not served on Maven Central): the
 * library's CollapsingToolbarLayout, whose only addition is a title that may wrap over several
 * lines. This stand-in is material's CollapsingToolbarLayout unchanged (single-line title).
 */
package net.opacapp.multilinecollapsingtoolbar;

import android.content.Context;
import android.util.AttributeSet;

public class CollapsingToolbarLayout extends com.google.android.material.appbar.CollapsingToolbarLayout {

    /**
     * Only the XML constructor; material's class also has one-argument and three-argument
     * constructors.
     */
    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
