/*
 * Checked application exception carrying an optional reason message; its printStackTrace simply
 * defers to Exception's.
 */
package com.bravonor.audioreminderpro.exceptions;

/**
 * App Exceptions
 */
public class AppException extends Exception {
    public AppException(String reason) {
        super(reason);
    }
    public AppException() {}

	@Override
	public void printStackTrace() {
		super.printStackTrace();
	}
}
