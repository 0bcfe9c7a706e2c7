/*
 * Holds one immutable search match, with a flag that marks header rows.
 */
package com.bravonor.audioreminderpro.search;

/**
 * One match of a search: the row's id, its description and name, and whether it is a header.
 */
public class SearchResult {
    public final String id;
    public final String description;
    public final String name;
    public final boolean header;

    public SearchResult(String id, String description, String name, boolean header) {
        this.id = id;
        this.description = description;
        this.name = name;
        this.header = header;
    }

    @Override
    public String toString() {
        // An ArrayAdapter shows each item through toString(), so such lists display the name.
        return name;
    }
}
