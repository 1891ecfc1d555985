/*
 * Mirrors the medium variant with the Roboto Regular asset. Its three constructors set the
 * typeface right after the superclass constructor runs, and three static helpers apply the same
 * font to existing TextView, EditText and Button instances. A new Typeface is loaded from
 * S_FontLocation on each call, and no instance is shared between views.
 */
package com.quaretec.lth.app;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class RobotoTextViewRegular extends TextView {

    /**
     * Mutable static path inside the assets folder. Changing it affects only views built and
     * helpers called after the change; views that already have a typeface keep the old font.
     */
    public static String S_FontLocation = "fonts/Roboto-Regular.ttf";

    public RobotoTextViewRegular(Context context) {
        super(context);
        final AssetManager assets = context.getAssets();
        final Typeface tf = Typeface.createFromAsset(assets, S_FontLocation);
        setTypeface(tf);

    }

    /**
     * Used when the view is inflated from XML. Setting the typeface after super() means it
     * overrides any typeface given in the layout attributes.
     */
    public RobotoTextViewRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(),
                S_FontLocation));
    }

    public RobotoTextViewRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final AssetManager assets = context.getAssets();
        final Typeface tf = Typeface.createFromAsset(assets, S_FontLocation);
        setTypeface(tf);
    }

    public static void setTypefacetoTextView(Context context, TextView tv) {
        final AssetManager assets = context.getAssets();
        final Typeface tf = Typeface.createFromAsset(assets, S_FontLocation);
        tv.setTypeface(tf);
    }

    /**
     * An EditText is a TextView, so this does the same thing as setTypefacetoTextView, only with a
     * narrower parameter type.
     */
    public static void setTypefacetoEditText(Context context, EditText tv) {
        final AssetManager assets = context.getAssets();
        final Typeface tf = Typeface.createFromAsset(assets, S_FontLocation);
        tv.setTypeface(tf);
    }

    public static void setTypefacetoButton(Context context, Button tv) {
        final AssetManager assets = context.getAssets();
        final Typeface tf = Typeface.createFromAsset(assets, S_FontLocation);
        tv.setTypeface(tf);
    }
}
