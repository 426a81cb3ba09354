/*
 * A pair of a response code and a message, set once in the constructor; toString shows only the
 * message.
 */
package net.melvitia.tts.util;

public class IabResult {
	int mResponse;
	String mMessage;
	
	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}
	public int getResponse() { return mResponse; }
	public String getMessage() { return mMessage; }
	public String toString() { return "IabResult: " + getMessage(); }
}
