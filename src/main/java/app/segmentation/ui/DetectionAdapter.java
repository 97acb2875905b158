/*
 * Adapts detection types for a multi-select spinner. The constructor reorders the caller's list in
 * place into the sorted available types, a separator, and then the sorted unavailable types, and
 * it picks default checks by category priority. The checked array runs parallel to items by index.
 * The closed view lists the checked labels, and each drop-down checkbox updates checked, then
 * notifies the listener. Every item whose selected flag is set is drawn as a separator; the
 * constructor sets that flag on the separator it inserts.
 */
package app.segmentation.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.resource.ids.ColorIds;
import app.resource.ids.LayoutIds;
import app.resource.ids.ResIds;
import app.imaging.ResultSorter;
import app.imaging.SegmentationLabels;
import app.imaging.TextFormatter;
import app.segmentation.detection.DetectionType;

import java.util.ArrayList;
import java.util.List;

public class DetectionAdapter extends ArrayAdapter<DetectionType> {

    public final LayoutInflater inflater;
    public final int layoutResId;
    /**
     * This is the same list the caller passed and ArrayAdapter stores, so the reordering and the
     * separator also show up in the caller's list and in getCount().
     */
    public List<DetectionType> items;
    public boolean[] checked;
    public SelectionListener listener;

    public DetectionAdapter(Context context, int resource, ArrayList<DetectionType> detectionTypes, SelectionListener listener) {

        super(context, resource, 0, detectionTypes);
        inflater = LayoutInflater.from(context);
        layoutResId = resource;
        items = detectionTypes;

        List<DetectionType> available = new ArrayList<>();
        List<DetectionType> unavailable = new ArrayList<>();

        for (DetectionType t : items) {
            if (t.isAvailable()) {
                available.add(t);
            } else {
                unavailable.add(t);
            }
        }

        // Each group is sorted on its own, so available types always stay ahead of the separator.
        ResultSorter.sortByScore(available);
        ResultSorter.sortByScore(unavailable);

        // Clearing is done only after partitioning, because the two temporary lists still hold
        // every item.
        items.clear();
        items.addAll(available);

        // The separator is unavailable, so getSelectedTypes skips it and its row never receives a
        // checkbox listener.
        DetectionType separator = new DetectionType(null, 0, false);
        separator.setSelected(true);
        items.add(separator);

        items.addAll(unavailable);

        checked = new boolean[items.size()];

        //  DEFAULT SELECTION:

        for (int i = 0; i < items.size(); i++) {
            checked[i] = false;
        }

        // These flags build a priority cascade: a lower category is checked by default only if no
        // higher category was checked earlier in the sorted order.
        boolean hasAnimal = false;
        boolean hasVehicle = false;
        boolean hasFurniture = false;
        boolean hasPerson = false;
        boolean hasBottleOrTv = false;
        boolean hasPlant = false;

        // Example: available [car, dog, chair] checks car because no person or animal has been
        // seen yet, then checks dog, and leaves chair unchecked because hasVehicle is set.
        for (int i = 0; i < items.size(); i++) {

            String type = items.get(i).getType();

            // This availability check also keeps the separator's null type from reaching equals().
            if ((items.get(i).isAvailable())) {

                // Every available person or animal type is checked. hasPerson and hasAnimal are
                // always set together here.
                if (type.equals("person") ||
                        type.equals("bird") ||
                        type.equals("cat") ||
                        type.equals("cow") ||
                        type.equals("dog") ||
                        type.equals("horse") ||
                        type.equals("sheep")) {
                    checked[i] = true;
                    hasPerson = true;
                    hasAnimal = true;
                } else if (type.equals("aeroplane") ||
                        type.equals("bicycle") ||
                        type.equals("bus") ||
                        type.equals("car") ||
                        type.equals("motorbike") ||
                        type.equals("train")||
                        type.equals("boat")) {
                    // Several vehicles can all be checked, as long as no person or animal came
                    // before them.
                    if (!hasPerson && !hasAnimal) {
                        checked[i] = true;
                        hasVehicle = true;
                    }
                } else if (type.equals("chair") ||
                        type.equals("diningtable") ||
                        type.equals("sofa")) {
                    if (!hasPerson && !hasAnimal && !hasVehicle) {
                        checked[i] = true;
                        hasFurniture = true;
                    }
                } else if (type.equals("pottedplant")) {
                    if (!hasPerson && !hasAnimal && !hasVehicle && !hasFurniture) {
                        checked[i] = true;
                        hasPlant = true;
                    }

                } else if (type.equals("bottle") ||
                        type.equals("tv")) {
                    if (!hasPerson && !hasAnimal && !hasVehicle && !hasFurniture && !hasPlant) {
                        checked[i] = true;
                        hasBottleOrTv = true;
                    }

                } else if (type.equals("background")) {
                    // If background is the only option:
                    if (!hasPerson && !hasAnimal && !hasVehicle && !hasFurniture && !hasPlant && !hasBottleOrTv && available.size() == 1) {
                        checked[i] = true;
                    }
                }
            }
        }
        // The listener is assigned last; only the checkbox callbacks created in createDropDownView
        // use it.
        this.listener = listener;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a new row.
        return createDropDownView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createClosedView(position, convertView, parent);
    }

    public interface SelectionListener {
        public void onSelected(int position, String type);
    }

    public final View createClosedView(int position, View convertView, ViewGroup parent) {
        View closed = inflater.inflate(LayoutIds.spinner_item_closed, parent, false);
        TextView tvCategories = closed.findViewById(ResIds.tv_items);

        StringBuffer itemNames = new StringBuffer();
        List<String> selected = getSelectedTypes();

        // The labels are joined with ", ", with no separator after the last one.
        for (int i = 0; i < selected.size(); i++) {
            if (i < selected.size() - 1) {
                itemNames.append(TextFormatter.format(SegmentationLabels.getLabelName(selected.get(i))) + ", ");
            } else {
                // Last element just display name
                itemNames.append(TextFormatter.format(SegmentationLabels.getLabelName(selected.get(i))));
            }
        }
        tvCategories.setText(itemNames.toString());

        return closed;
    }

    public final View createDropDownView(final int position, View convertView, ViewGroup parent) {

        View v;

        if (items.get(position).isSelected()) {
            v = inflater.inflate(LayoutIds.horizontal_separator, parent, false);
            // A separator row is a thin line with no checkbox, so it cannot be toggled.
            v.setMinimumHeight(1);
            v.setBackgroundColor(ContextCompat.getColor(v.getContext(), ColorIds.LightGrey));
        } else {
            v = inflater.inflate(layoutResId, parent, false);
            final CheckBox ctv = v.findViewById(ResIds.ctv_name);

            // Set the category name
            ctv.setText(TextFormatter.format(SegmentationLabels.getLabelName(items.get(position).getType())));

            // Checkbox color
            ctv.setTextColor(ContextCompat.getColorStateList(v.getContext(), ColorIds.dropdown_colorstatelist));

            // Checkbox tint
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // On API 23 and up the compound drawable is tinted, on API 21–22 the button is
                // tinted, and older versions only get the text colors again.
                ctv.setCompoundDrawableTintList(ContextCompat.getColorStateList(v.getContext(), ColorIds.dropdown_colorstatelist));
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                ctv.setButtonTintList(ContextCompat.getColorStateList(v.getContext(), ColorIds.dropdown_colorstatelist));
            } else {
                ctv.setTextColor(ContextCompat.getColorStateList(v.getContext(), ColorIds.dropdown_colorstatelist));
            }

            // Add the listener to the checkbox
            if (items.get(position).isAvailable()) {
                // The checked state is set before the listener is attached, so drawing the row
                // does not fire setItemChecked or the listener.
                if (checked[position]) {
                    ctv.setChecked(true);
                } else {
                    ctv.setChecked(false);
                }

                ctv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setItemChecked(position, isChecked);
                        // checked is updated before the callback runs, so getSelectedTypes called
                        // inside it already reflects this toggle.
                        listener.onSelected(position, items.get(position).getType());
                    }
                });
                ctv.setEnabled(true);
            } else {
                // Unavailable types are shown disabled and get no listener, so their checked
                // entries never change.
                ctv.setEnabled(false);
            }
        }

        return v;
    }

    public List<String> getSelectedTypes() {
        List<String> selected = new ArrayList<>();

        for (int i = 0; i < checked.length; i++) {
            // The availability test leaves out the separator and every unavailable type, even if
            // their checked entries were true.
            if (checked[i] && items.get(i).isAvailable()) {
                selected.add(items.get(i).getType());
            }
        }
        return selected;
    }

    public final void setItemChecked(int position, boolean isChecked) {
        // Only the matching index changes; a position outside the list changes nothing.
        for (int i = 0; i < items.size(); i++) {
            if (i == position) {
                checked[i] = isChecked;
            }
        }

        // The notification redraws the closed view, so its text lists the new selection.
        notifyDataSetChanged();
    }

}
