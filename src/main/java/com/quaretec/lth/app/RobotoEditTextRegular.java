/*
 * EditText that sets the Roboto Regular typeface from the app's assets in each of its
 * constructors, with static helpers that apply the same font to a TextView, EditText or Button.
 * Each call loads the font again through Typeface.createFromAsset, which throws if the asset is
 * missing.
 */
package com.quaretec.lth.app;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class RobotoEditTextRegular extends EditText {

	/**
	 * This field belongs to this class only; changing the one in RobotoButtonTextRegular has no
	 * effect here, and the reverse also holds.
	 */
	public static String S_FontLocation = "fonts/Roboto-Regular.ttf";
	
	public RobotoEditTextRegular(Context context) {
        super(context);

        Typeface roboto = Typeface.createFromAsset(context.getAssets(),S_FontLocation);
        
        this.setTypeface(roboto);
    }

    /**
     * Used by layout inflation, so XML attributes such as hint or inputType are applied before the
     * typeface is replaced.
     */
    public RobotoEditTextRegular(Context context, AttributeSet attrs) {
        super(context, attrs);

        Typeface roboto = Typeface.createFromAsset(context.getAssets(),S_FontLocation);
        
        this.setTypeface(roboto);
    }

    public RobotoEditTextRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


        Typeface roboto = Typeface.createFromAsset(context.getAssets(),S_FontLocation);
        
        this.setTypeface(roboto);
    }
    
    public static void setTypefacetoTextView(Context context, TextView textView) {
    	
    	Typeface roboto = Typeface.createFromAsset(context.getAssets(),S_FontLocation);
        
        textView.setTypeface(roboto);

    }
    
    public static void setTypefacetoEditText(Context context, EditText editText) {
    	
    	Typeface roboto = Typeface.createFromAsset(context.getAssets(),S_FontLocation);
        
        editText.setTypeface(roboto);

    	
    }
    	
    /**
     * Works on any Button, whether or not it is one of the app's Roboto subclasses.
     */
    public static void setTypefacetoButton(Context context, Button button) {
    	
    	Typeface roboto = Typeface.createFromAsset(context.getAssets(),S_FontLocation);
        
        button.setTypeface(roboto);

    	
    }

    	
}
