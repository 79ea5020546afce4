package cn.fenlanix.hw01.pay.googlepay.util;

/**
 * Exception for billing helper failures that keeps the IabResult (response code and message) it
 * came from; the exception message is taken from that result.
 */
public class IabException extends Exception {
	IabResult mResult;
	
	public IabException(IabResult r) {
		this(r, null);
	}
	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}
	/**
	 * r must not be null, because its message is read before the field is set.
	 */
	public IabException(IabResult r, Exception cause) {
		super(r.getMessage(), cause);
		mResult = r; 
	}
	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}

	/** Returns the IabResult (containing the response code and the message) that was being processed when this exception was thrown. */
	public IabResult getResult() { return mResult; } 
}
