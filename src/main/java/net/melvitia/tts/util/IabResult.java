package net.melvitia.tts.util;

public class IabResult {
	int mResponse;
	String mMessage;
	
	/**
	 * Only the response code is stored, so getMessage and toString report a null message.
	 */
	public IabResult(int response, String message) {
		mResponse = response;
	}
	public int getResponse() { return mResponse; }
	public String getMessage() { return mMessage; }
	public String toString() { return "IabResult: " + getMessage(); }
}
