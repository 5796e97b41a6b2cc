// Stand-in for Firebase Auth (not served here): it signs the Google account in from its
// credential, with no Firebase project behind it; only the members this app calls.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /**
     * Any token that decodes as Base64 succeeds without a server check, and the user is kept only
     * in memory, unlike the real one, which persists it.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String email = new String(Base64.getDecoder().decode(credential.idToken), StandardCharsets.UTF_8);
            currentUser = new FirebaseUser(email);
            return new Task<AuthResult>(new AuthResult() { }, null);
        } catch (RuntimeException e) {
            return new Task<>(null, new Exception("The supplied auth credential is malformed", e));
        }
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
