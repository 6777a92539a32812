// Stand-in for Firebase Auth (firebase-auth, not served; sign-in is a service that is not
// rebuilt). Signing in with a credential makes the user its ID token names (AuthCredential) the
// current user of this process; signOut clears it. Results come back as served play-services
// Tasks, so their listeners run on the main thread.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    /**
     * Held in memory only, so it is null again after the process restarts; Firebase Auth keeps the
     * signed-in user across restarts.
     */
    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            final FirebaseUser user = new FirebaseUser(this, credential.uid(),
                    credential.claims().optString("name", null));
            currentUser = user;
            return Tasks.forResult(new AuthResult() {
                @Override
                public FirebaseUser getUser() {
                    return user;
                }
            });
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public void signOut() {
        currentUser = null;
    }

    void deleted(FirebaseUser user) {
        if (currentUser == user) {
            currentUser = null;
        }
    }
}
