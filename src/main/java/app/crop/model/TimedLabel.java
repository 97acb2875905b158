package app.crop.model;

/**
 * Label paired with a timestamp. The timestamp stays null until setTimestamp is called.
 */
public class TimedLabel {
    public Long timestamp;
    public String label;

    public Long getTimestamp() {
        return timestamp;
    }

    public String getLabel() {
        return label;
    }

    public void setTimestamp(long l) {
        {
            long l2 = l;

            this.timestamp=l2;
        }
    }

    public void setLabel(String s) {
        {
            String s2 = s;

            this.label=s2;
        }
    }
}
