/*
 * Holds one detection label with a sort weight and an availability flag; DetectionAdapter also
 * uses one instance with a null type as its separator row.
 */
package app.segmentation.detection;

public class DetectionType extends SelectableItem {
    public String type;
    public int weight;
    public boolean available;

    public DetectionType(String type, int weight, boolean available) {
        this.type = type;
        this.weight = weight;
        this.available = available;
    }

    public String getType() {
        return type;
    }

    public int getWeight() { return weight; }

    public boolean isAvailable() { return available; }

    @Override
    public String toString() {
        return "DetectionType{" +
                "type='" + type + '\'' +
                ", weight=" + weight +
                ", available=" + available +
                '}';
    }
}
