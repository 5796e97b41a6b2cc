// Stand-in for Google Play services' GoogleSignIn (not served here): only the members this app
// calls. A result without an account is a cancelled sign-in (status 12501).
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    /**
     * The activity and the options are ignored.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null) {
            return new Task<>(null, new ApiException(12501, "Sign in cancelled"));
        }
        return new Task<>(new GoogleSignInAccount(email), null);
    }
}
