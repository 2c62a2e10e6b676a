/*
 * Feeds a pager one PreviewImageFragment per MedicalRecord_Affix in the list it holds. Each page
 * fragment is built on demand in getItem and receives its affix as a serializable argument. The
 * page count is read from the list's current size each time it is asked.
 */
package com.drarorel.dossier.medicalrecord.activity.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.drarorel.dossier.medicalrecord.activity.listener.ViewChangeListener;
import com.drarorel.dossier.medicalrecord.activity.view.PreviewImageFragment;
import com.drarorel.dossier.model.MedicalRecord_Affix;

import java.util.ArrayList;

public class PreviewImagePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The caller's list reference is stored as is, so changes the caller makes later show up here
     * after notifyDataSetChanged; a null list makes getCount throw.
     */
    private ArrayList<MedicalRecord_Affix> medicalRecord_Affixs;

    public PreviewImagePagerAdapter(FragmentManager fm, ArrayList<MedicalRecord_Affix> medicalRecord_Affixs) {
        super(fm);
        this.medicalRecord_Affixs = medicalRecord_Affixs;
    }

    /** The older form, from the pager's screen (a FragmentActivity, also the context). */
    public PreviewImagePagerAdapter(ViewChangeListener listener, Context context, ArrayList<MedicalRecord_Affix> medicalRecord_Affixs) {
        // The context must be a FragmentActivity, since the cast throws ClassCastException for any
        // other Context; its support fragment manager hosts the pages.
        this(((FragmentActivity) context).getSupportFragmentManager(), medicalRecord_Affixs);
    }

    @Override
    public int getCount() {
        return medicalRecord_Affixs.size();
    }

    /**
     * Reporting every page as gone makes each notifyDataSetChanged destroy and recreate all live
     * page fragments from the list, so a changed or removed affix never keeps a stale page.
     */
    @Override
    public int getItemPosition(Object object) {
        //解决notifyDataChanged无效的问题。
        return POSITION_NONE;
    }

    @Override
    public PreviewImageFragment getItem(int position) {
        PreviewImageFragment fragment = new PreviewImageFragment();
        Bundle args = new Bundle();
        // The pager asks only for positions 0 to getCount()-1, so get stays in range as long as
        // the list is not shrunk without a notifyDataSetChanged.
        args.putSerializable("MEDICAL_AFFIX", medicalRecord_Affixs.get(position));
        fragment.setArguments(args);
        return fragment;
    }
}
