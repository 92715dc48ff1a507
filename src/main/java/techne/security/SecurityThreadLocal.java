/*
 * Per-thread slot for an exception. TechneLoginModule clears it before each login and stores the
 * failure here when login returns false.
 */
package techne.security;

public final class SecurityThreadLocal {
	private static final ThreadLocal<Exception> exception = new ThreadLocal<Exception>();

	public static void setException(Exception exception) {
		SecurityThreadLocal.exception.set(exception);
	}

	public static Exception getException() {
		return exception.get();
	}

	public static void clear() {
		exception.remove();
	}
}
