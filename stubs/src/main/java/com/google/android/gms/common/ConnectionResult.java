package com.google.android.gms.common;

/** Stand-in for Google Play services (a host program, absent here): the outcome of connecting. */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final ConnectionResult RESULT_SUCCESS = new ConnectionResult(SUCCESS);

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * This is always false here. Real results that carry a resolution PendingIntent return true.
     */
    public boolean hasResolution() {
        return false;
    }

    @Override
    public String toString() {
        return "ConnectionResult{" + errorCode + "}";
    }
}
