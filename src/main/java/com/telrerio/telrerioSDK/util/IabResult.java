/*
 * Pairs a billing response code with a message, and fixes the readable text at construction.
 * Success means exactly code 0; every other code, including IabHelper's negative codes, counts as
 * failure.
 */
package com.telrerio.telrerioSDK.util;

/**
 * The outcome of an in-app billing operation: Google Play's response code (0 is success) or one of
 * IabHelper's own negative codes, with a readable message.
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;
	
	public IabResult(int response, String message) {
		mResponse = response;
		// For example, new IabResult(-1005, "User canceled.") prints as "IabResult: User canceled.
		// (response: -1005:User cancelled)".
		mMessage = message + " (response: " + describe(response) + ")";
	}
	
	public int getResponse() {
		return mResponse;
	}
	
	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}
	
	public boolean isFailure() {
		return !isSuccess();
	}
	
	@Override
	public String toString() {
		return "IabResult: " + mMessage;
	}
	
	private static String describe(int response) {
		switch (response) {
		case 0: return "0:OK";
		case 1: return "1:User Canceled";
		case 3: return "3:Billing Unavailable";
		case 4: return "4:Item unavailable";
		case 5: return "5:Developer Error";
		case 6: return "6:Error";
		case 7: return "7:Item Already Owned";
		case 8: return "8:Item not owned";
		case IabHelper.IABHELPER_REMOTE_EXCEPTION: return response + ":Remote exception";
		case IabHelper.IABHELPER_BAD_RESPONSE: return response + ":Bad response received";
		case IabHelper.IABHELPER_SEND_INTENT_FAILED: return response + ":Send intent failed";
		case IabHelper.IABHELPER_USER_CANCELLED: return response + ":User cancelled";
		case IabHelper.IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return response + ":Unknown purchase response";
		// Any code not listed, such as 2, is shown as "2:Unknown".
		default: return response + ":Unknown";
		}
	}
}
