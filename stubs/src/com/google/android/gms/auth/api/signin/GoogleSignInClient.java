// Stand-in for Google Play services' GoogleSignInClient (not served here): the sign-in intent is
// the framework's account picker, which whoever answers it (the host) returns with the chosen
// account's name under AccountManager.KEY_ACCOUNT_NAME, or cancels.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

public class GoogleSignInClient {
    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"},
                null, null, null, null);
    }
}
