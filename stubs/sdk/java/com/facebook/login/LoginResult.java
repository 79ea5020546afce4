// Stand-in for the Facebook SDK's LoginResult: a type only; the stand-in sign-in never succeeds.
package com.facebook.login;

public final class LoginResult {
    private LoginResult() {
    }
}
