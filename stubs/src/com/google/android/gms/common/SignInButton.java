// Stand-in for Google Play services' SignInButton (not served here): a real button that shows the
// words "Sign in with Google", with only the members this app calls.
package com.google.android.gms.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * This extends Button, while the real class is a FrameLayout, so Button-only calls work only here.
 */
public class SignInButton extends Button {
    public static final int SIZE_WIDE = 1;
    public static final int COLOR_DARK = 0;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSize(SIZE_WIDE);
        setColorScheme(COLOR_DARK);
    }

    public void setSize(int size) {
        setText(size == SIZE_WIDE ? "Sign in with Google" : "Sign in");
    }

    public void setColorScheme(int colorScheme) {
        boolean dark = colorScheme == COLOR_DARK;
        setBackgroundColor(dark ? Color.rgb(66, 133, 244) : Color.WHITE);
        setTextColor(dark ? Color.WHITE : Color.DKGRAY);
    }
}
