// Stand-in for androidx AppCompat's AlertDialog (its AARs are not served here): the Builder hands
// on to the framework's android.app.AlertDialog.Builder.
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog {
    /**
     * Extends the framework builder, so create() gives a framework dialog rather than an AppCompat
     * one.
     */
    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
