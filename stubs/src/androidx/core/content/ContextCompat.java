// Stand-in for androidx Core's ContextCompat (its AARs are not served here): hands on to the
// framework's Context.getDrawable.
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {
    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
