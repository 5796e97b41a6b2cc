// Stand-in for Google Play services' GoogleSignInAccount (not served here). Its ID token carries
// the account's e-mail, which the Firebase stand-in reads back.
package com.google.android.gms.auth.api.signin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getId() {
        return UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * This is Base64 of the e-mail and never null; the real token is a signed JWT.
     */
    public String getIdToken() {
        return Base64.getEncoder().encodeToString(email.getBytes(StandardCharsets.UTF_8));
    }
}
