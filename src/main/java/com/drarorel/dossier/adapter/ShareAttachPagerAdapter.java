package com.drarorel.dossier.adapter;

import android.content.Context;

import com.drarorel.dossier.medicalrecord.activity.listener.ViewChangeListener;
import com.drarorel.dossier.model.MedicalRecord_Affix;

import java.util.ArrayList;

/**
 * The attachments of a shared record, one page each, as {@link SharePagerAdapter} shows a share's
 * pictures; the screen (the listener) is also the context.
 */
public class ShareAttachPagerAdapter extends SharePagerAdapter {

	public ShareAttachPagerAdapter(ViewChangeListener listener, Context context, ArrayList<MedicalRecord_Affix> affixes, String shareUID) {
		super(context, affixes.isEmpty() ? null : affixes.get(0).getUserid(), shareUID);
		for (MedicalRecord_Affix affix : affixes) {
			addFile(affix.getFilepath());
		}
	}
}
