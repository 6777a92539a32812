// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth, not served). GoogleSignInAccount,
// GoogleSignInOptions, ApiException and Task are the served play-services-base/-tasks classes.
// The sign-in screen (see GoogleSignInClient.getSignInIntent) returns the account the user picked
// as a GoogleSignInAccount extra named "googleSignInAccount" in its result intent.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String EXTRA_ACCOUNT = "googleSignInAccount";
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED: no account came back. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = null;
        if (data != null) {
            data.setExtrasClassLoader(GoogleSignInAccount.class.getClassLoader());
            account = data.getParcelableExtra(EXTRA_ACCOUNT);
        }
        // Any intent without an account fails with SIGN_IN_CANCELLED here, while Google Sign-In
        // reports the status the sign-in actually returned, such as DEVELOPER_ERROR.
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        return Tasks.forResult(account);
    }
}
