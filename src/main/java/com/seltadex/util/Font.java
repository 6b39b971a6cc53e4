/*
 * Loads one typeface from the app asset path given to the constructor and applies that same
 * typeface to each TextView passed to SetFont.
 */
package com.seltadex.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class Font
{
    private Typeface m_Font = null;
    
    public Font(Context context, String font)
    {
        m_Font = Typeface.createFromAsset(context.getAssets(), font); 
    }
    
    public void SetFont(TextView textView)
    {
        textView.setTypeface(m_Font);
    }
}
