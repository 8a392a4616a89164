/*
 * Captures a throwable's localized message, class name and filtered stack trace, then repeats this
 * for each cause, so the whole cause chain becomes nested records.
 */
package app.crash;

public final class ThrowableInfo {
    public final String message;
    public final String className;
    public final StackTraceElement[] stackTrace;
    public final ThrowableInfo cause;

    public ThrowableInfo(Throwable th, StackTraceFilter filter) {
        this.message = th.getLocalizedMessage();
        this.className = th.getClass().getName();
        this.stackTrace = filter.trim(th.getStackTrace());
        Throwable cause = th.getCause();
        this.cause = cause != null ? new ThrowableInfo(cause, filter) : null;
    }
}
