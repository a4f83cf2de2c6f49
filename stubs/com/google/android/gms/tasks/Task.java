/*
 * Stand-in for Google Play services' Task (com.google.android.gms.tasks), the result of the Google
 * sign-in stand-in here. A sign-in service is not rebuilt; see GoogleSignIn. Not the real library.
 */
package com.google.android.gms.tasks;

public class Task<TResult> {

	private final TResult m_result;
	private final Exception m_exception;

	public Task(TResult result, Exception exception) {
		m_result = result;
		m_exception = exception;
	}

	/** The result; a failure of the given type is thrown as it is, any other one wrapped. */
	public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
		if (m_exception == null) {
			return m_result;
		}
		if (exceptionType.isInstance(m_exception)) {
			throw exceptionType.cast(m_exception);
		}
		throw new RuntimeException(m_exception);
	}
}
