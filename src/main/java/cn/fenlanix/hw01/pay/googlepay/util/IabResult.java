/*
 * Wraps a billing response code with a readable message, so callers test success with isFailure
 * and log or show the text. The constructor builds the message once from the code's description,
 * so getMessage and toString always return the same stored text.
 */
package cn.fenlanix.hw01.pay.googlepay.util;

/**
 * Result of a billing operation: a response code (0 = OK; positive = billing service codes;
 * negative = IabHelper's own errors) and a readable message.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        String desc = describe(response);
        // A null or blank message is replaced by the description alone; otherwise the description
        // is appended, e.g. code 7 with "Purchase failed" gives "Purchase failed (response: 7:Item
        // Already Owned)".
        mMessage = (message == null || message.trim().length() == 0) ? desc : message + " (response: " + desc + ")";
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isFailure() {
        // Any code other than BILLING_RESPONSE_RESULT_OK is a failure.
        return mResponse != IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage;
    }

    /**
     * Listed billing codes get fixed labels and IabHelper's own constants are prefixed with their
     * numeric value; any code not listed, such as 2, becomes "<code>:Unknown".
     */
    private static String describe(int code) {
        switch (code) {
            case 0: return "0:OK";
            case 1: return "1:User Canceled";
            case 3: return "3:Billing Unavailable";
            case 4: return "4:Item unavailable";
            case 5: return "5:Developer Error";
            case 6: return "6:Error";
            case 7: return "7:Item Already Owned";
            case 8: return "8:Item not owned";
            case IabHelper.IABHELPER_REMOTE_EXCEPTION: return code + ":Remote exception";
            case IabHelper.IABHELPER_BAD_RESPONSE: return code + ":Bad response received";
            case IabHelper.IABHELPER_VERIFICATION_FAILED: return code + ":Purchase signature verification failed";
            case IabHelper.IABHELPER_SEND_INTENT_FAILED: return code + ":Send intent failed";
            case IabHelper.IABHELPER_USER_CANCELLED: return code + ":User cancelled";
            case IabHelper.IABHELPER_MISSING_TOKEN: return code + ":Missing token";
            default: return code + ":Unknown";
        }
    }
}
