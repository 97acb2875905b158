package app.gallery.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.FragmentPagerAdapter;
import app.gallery.PhotoPickerFragment;

/**
 * Single-page pager holding a PhotoPickerFragment.
 */
public class ModulePagerAdapter extends FragmentPagerAdapter {

    public ModulePagerAdapter(FragmentManager fm, int behavior) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Only index 0 yields a fragment; getCount() returns 1, so the two must change together if pages
        // are added.
        switch(position) {
            case 0:
                return PhotoPickerFragment.newInstance();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return 1;
    }
}
