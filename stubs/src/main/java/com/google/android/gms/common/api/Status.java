/*
 * A call's status code and optional message; a code of zero or below counts as success.
 */
package com.google.android.gms.common.api;

/** Stand-in for Google Play services (a host program, absent here): a call's status. */
public final class Status implements Result {
    public static final Status SUCCESS = new Status(0);

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode) {
        this(statusCode, null);
    }

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{" + statusCode + (statusMessage != null ? ", " + statusMessage : "") + "}";
    }
}
