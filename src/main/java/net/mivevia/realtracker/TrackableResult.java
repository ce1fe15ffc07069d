/*
 * Immutable pair of a trackable's name and whether it is done, built in this package and read by
 * the widget's rows.
 */
package net.mivevia.realtracker;

public class TrackableResult {

    private final String abbreviatedName;
    private final boolean complete;

    TrackableResult(String abbreviatedName, boolean complete){
        this.abbreviatedName = abbreviatedName;
        this.complete = complete;
    }

    public String getAbbreviatedName() {
        return abbreviatedName;
    }

    public boolean isComplete() {
        return complete;
    }
}
