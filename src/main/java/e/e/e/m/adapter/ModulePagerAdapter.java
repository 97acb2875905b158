package e.e.e.m.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import d.n.d.n;
import e.shared.imaging.gallery.fragment.PhotoPickerFragment;

/**
 * Single-page pager holding a PhotoPickerFragment.
 */
public class ModulePagerAdapter extends n {

    public ModulePagerAdapter(FragmentManager fm, int behavior) {
        super(fm);
    }

    @Override
    public Fragment u(int i) {
        // Only index 0 yields a fragment; e() returns 1, so the two must change together if pages
        // are added.
        switch(i) {
            case 0:
                return PhotoPickerFragment.newInstance();
            default:
                return null;
        }
    }

    @Override
    public int e() {
        return 1;
    }
}
