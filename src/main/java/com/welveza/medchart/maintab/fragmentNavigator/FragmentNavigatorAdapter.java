/*
 * Tab source for a navigator: a tab count, plus a fragment and tag per position.
 */
package com.welveza.medchart.maintab.fragmentNavigator;

import androidx.fragment.app.Fragment;

public interface FragmentNavigatorAdapter {
    Fragment onCreateFragment(int position);

    String getTag(int position);

    int getCount();
}
