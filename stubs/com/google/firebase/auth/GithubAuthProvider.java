// Stand-in for Firebase Auth's GithubAuthProvider (firebase-auth, not served).
package com.google.firebase.auth;

public class GithubAuthProvider {
    public static AuthCredential getCredential(String token) {
        // Firebase Auth takes a GitHub access token here; this stub needs a JWT with a sub claim.
        return new AuthCredential("github.com", token);
    }
}
