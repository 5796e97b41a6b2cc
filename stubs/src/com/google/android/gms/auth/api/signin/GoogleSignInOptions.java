// Stand-in for Google Play services' GoogleSignInOptions (not served here): only the members this
// app calls. The account picker the stand-in client opens gives the e-mail and the ID token anyway.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    /**
     * Every setting is ignored, so asking for the ID token or not changes nothing here.
     */
    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
