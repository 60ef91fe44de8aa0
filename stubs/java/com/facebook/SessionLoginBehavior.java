// Stand-in for the Facebook Android SDK 3 SessionLoginBehavior.
package com.facebook;

public enum SessionLoginBehavior
{
	SSO_WITH_FALLBACK, SSO_ONLY, SUPPRESS_SSO
}
