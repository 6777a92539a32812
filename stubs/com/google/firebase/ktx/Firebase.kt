// Stand-in for the Firebase ktx entry point (firebase-common-ktx, not served): the object that the
// auth, database, storage and analytics extension properties hang on.
package com.google.firebase.ktx

object Firebase
