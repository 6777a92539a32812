// Stand-in for Firebase Auth's FirebaseUser (firebase-auth, not served).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    private final String displayName;
    private volatile boolean deleted;

    FirebaseUser(FirebaseAuth auth, String uid, String displayName) {
        this.auth = auth;
        this.uid = uid;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Fails once the account has been deleted. */
    public Task<Void> reload() {
        if (deleted) {
            return Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
        }
        return Tasks.forResult(null);
    }

    /** Succeeds only with a credential of this same account. */
    public Task<Void> reauthenticate(AuthCredential credential) {
        try {
            if (!deleted && uid.equals(credential.uid())) {
                return Tasks.forResult(null);
            }
            return Tasks.forException(new Exception("The supplied credentials do not correspond to the previously signed in user."));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** Deletes the account and signs it out. */
    public Task<Void> delete() {
        // Always succeeds here, however long ago the user signed in; Firebase Auth can fail it
        // with FirebaseAuthRecentLoginRequiredException until reauthenticate succeeds.
        deleted = true;
        auth.deleted(this);
        return Tasks.forResult(null);
    }
}
