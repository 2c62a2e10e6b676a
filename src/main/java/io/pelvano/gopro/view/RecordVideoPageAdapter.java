package io.pelvano.gopro.view;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The two pages of the video library: uploaded videos (web list) and videos waiting for upload.
 */
public class RecordVideoPageAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public RecordVideoPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
