/*
 * Abstract base for section headers; the header text is "error" until a subclass sets it.
 */
package com.bravonor.audioreminderpro.holders;

public abstract class HeaderHolder {
    public String header = "error";
}
