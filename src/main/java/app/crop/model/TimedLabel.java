/*
 * Pairs a label with a timestamp; the timestamp is a boxed Long and stays null until setTimestamp
 * is called.
 */
package app.crop.model;

public class TimedLabel {
    public Long timestamp;
    public String label;

    public Long getTimestamp() {
        return timestamp;
    }

    public String getLabel() {
        return label;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
