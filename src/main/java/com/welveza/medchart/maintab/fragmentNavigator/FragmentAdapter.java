/*
 * Supplies the main tabs. Each position from 0 to 4 creates a new fragment and takes its tag from
 * the same index of TABS, and the count is the length of TABS. The switch cases and the array
 * order must therefore match.
 */
package com.welveza.medchart.maintab.fragmentNavigator;

import androidx.fragment.app.Fragment;

import com.drarorel.dossier.medicalrecord.usercenter.UserCenterFragment;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.webview.MedclipsWebViewFragment;
import com.welveza.followup.conversationlist.PatientsFragment;
import com.welveza.medchart.index.MedicalRecordsFragment;
import com.obleren.views.NewCloudAcadeFragment;

public class FragmentAdapter implements FragmentNavigatorAdapter {
    private static final String[] TABS = {
            "病历",
            "随访",
            "AI智能体",
            "云学院",
            "我"
    };

    @Override
    public Fragment onCreateFragment(int position) {
        switch (position) {
            case 0:
            // Any position outside 0 to 4 falls through to the records fragment, while getTag
            // throws ArrayIndexOutOfBoundsException for the same position.
            default:
                return new MedicalRecordsFragment();
            case 1:
                return new PatientsFragment();
            case 2:
                return MedclipsWebViewFragment.newInstance(AppUrls.XAI_TOOL_URL);
            case 3:
                // This tab's fragment is built through withNewEngine with an initial route of
                // home.
                return NewCloudAcadeFragment.withNewEngine()
                        .initialRoute("home")
                        .build();
            case 4:
                return new UserCenterFragment();
        }
    }

    @Override
    public String getTag(int position) {
        return TABS[position];
    }

    @Override
    public int getCount() {
        return TABS.length;
    }
}
