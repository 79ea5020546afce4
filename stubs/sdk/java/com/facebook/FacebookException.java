// Stand-in for the Facebook SDK's FacebookException (the stand-in sign-in never fails, it only cancels).
package com.facebook;

public class FacebookException extends RuntimeException {
}
