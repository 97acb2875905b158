/*
 * Orders TimedLabel values newest first by comparing the second argument's timestamp against the
 * first's.
 */
package app.image;

import app.crop.model.TimedLabel;

import java.util.Comparator;

public class DescendingKeyComparator implements Comparator<TimedLabel> {
    @Override
    public int compare(TimedLabel v1, TimedLabel v2) {
        return v2.getTimestamp().compareTo(v1.getTimestamp());
    }
}
