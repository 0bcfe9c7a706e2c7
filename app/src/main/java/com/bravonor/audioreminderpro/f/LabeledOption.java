/*
 * Pairs a key with a display label and adds an optional subtitle and an enabled flag, which
 * default to null and true with the two-argument constructor; toString returns the label, so any
 * widget that renders items through toString shows it.
 */
package com.bravonor.audioreminderpro.f;

public class LabeledOption {
    public final String key;
    public boolean enabled=true;
    public final String label;
    public String subtitle=null;
    public LabeledOption(String key, String label)
    {
        this.key=key;
        this.label=label;
    }
    public LabeledOption(String key, String label, String subtitle, boolean enabled)
    {
        this.key=key;
        this.label=label;
        this.enabled=enabled;
        this.subtitle=subtitle;
    }
    @Override
    public String toString() {
        return label;
    }
}
