// Stand-in for the Facebook Android SDK 3 Response: the answer to a Graph request, with its error
// when it failed.
package com.facebook;

public class Response
{
	private final FacebookException mError;
	
	Response(FacebookException error)
	{
		mError = error;
	}
	
	public FacebookException getError()
	{
		return mError;
	}
}
