// Stand-in for the Tapjoy SDK's TJError.
package com.tapjoy;

public class TJError
{
	public String message;
}
