// Stand-in for Firebase Auth's AuthCredential (firebase-auth, not served): a provider's token.
// The token is read as the provider's ID token, a JWT whose payload claims "sub" (the account id)
// and "name" (its display name) name the account; anything else does not sign anyone in.
package com.google.firebase.auth;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AuthCredential {
    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    /** The token's claims, or an exception when it is no readable ID token. */
    JSONObject claims() throws Exception {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length < 2) {
            throw new Exception("The supplied auth credential is malformed.");
        }
        byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        JSONObject claims = new JSONObject(new String(payload, StandardCharsets.UTF_8));
        if (!claims.has("sub")) {
            throw new Exception("The supplied auth credential has no subject.");
        }
        return claims;
    }

    /** The same provider account always gets the same 28-character uid. */
    String uid() throws Exception {
        // Derived here from a name-based UUID of provider and sub, cut to 28 hex characters;
        // Firebase Auth assigns the uid on its server instead.
        String key = provider + ":" + claims().getString("sub");
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString()
                .replace("-", "").substring(0, 28);
    }
}
