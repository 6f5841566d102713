// Stand-in for the platform IAM's IAMSecurityException: the unchecked error its security checks raise.
package com.adventnet.iam.security;

/**
 * Raised when a security check fails, e.g. a regular expression that passes its time limit.
 */
public class IAMSecurityException extends RuntimeException {

	public IAMSecurityException(String message) {
		super(message);
	}
}
