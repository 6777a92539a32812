// Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth, not served). The sign-in
// intent asks for the account picker (action com.google.android.gms.auth.GOOGLE_SIGN_IN, in the
// app's own package); whatever answers it (a run's own picker activity, or a test through
// Robolectric's ShadowActivity.receiveResult) returns the picked GoogleSignInAccount under the
// extra "googleSignInAccount", as read by GoogleSignIn.getSignedInAccountFromIntent.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        intent.setPackage(context.getPackageName());
        intent.putExtra("config", options);
        return intent;
    }

    /** Nothing of the picked account is kept on this side, so signing out only completes. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
