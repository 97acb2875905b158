/*
 * Sorts detection types in place by weight, highest first, and returns the same list.
 */
package app.imaging;

import app.segmentation.detection.DetectionType;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ResultSorter {

    public static class ScoreComparator implements Comparator<DetectionType> {

        @Override
        public int compare(DetectionType l, DetectionType r) {
            // Comparing r to l reverses the natural order, which gives a descending sort.
            return Integer.valueOf(r.getWeight()).compareTo(l.getWeight());
        }
    }

    public static List<DetectionType> sortByScore(List<DetectionType> types) {
        Collections.sort(types, new ScoreComparator());
        return types;
    }
}
