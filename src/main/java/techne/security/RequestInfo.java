/*
 * Per-thread holder for the current request's session id, remote address and host name; get throws
 * IllegalStateException if set was never called on this thread.
 */
package techne.security;

public abstract class RequestInfo {
	private static ThreadLocal<RequestInfo> instance = new ThreadLocal<RequestInfo>();
	
	public static void set(RequestInfo requestInfo) {
		instance.set(requestInfo);
	}
	
	public static RequestInfo get() {
		RequestInfo requestInfo = instance.get();
		if(requestInfo == null)
			throw new IllegalStateException();
		else
			return requestInfo;
	}
	
	public abstract String getSessionId();
	public abstract String getRemoteAddr();
	public abstract String getHostName();
}
