/*
 * Shows a dialog with a progress spinner built in code rather than from a layout file. onCreate
 * puts a one-pixel-high anchor view at the center of a full-size RelativeLayout, then places the
 * progress bar below that anchor with a top margin, so the spinner sits a little under the middle.
 * show and dismiss only forward to Dialog.
 */
package com.AlvaTor.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.AlvaTor.R;

public class ProgressDialog extends Dialog {

	private Context mcontext = null;
	/**
	 * Both ids are used by RelativeLayout rules and must stay distinct within this layout.
	 */
	private final int CENTERVIEWID = 1;
	private final int PROGRESSBAR = 2;
	public ProgressDialog(Context context) {
		super(context, R.style.common_progress_dialog_style);
		// Kept so that onCreate can build its views and load the drawable.
		mcontext = context;
	}
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout llpd = new RelativeLayout(mcontext);
        llpd.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        // The anchor spans the full width but is only one pixel high, so the bar can be positioned
        // relative to the exact center.
        RelativeLayout.LayoutParams centerpblp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        centerpblp.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView centerview = new TextView(mcontext);
        centerview.setId(CENTERVIEWID);
        llpd.addView(centerview, centerpblp);
        
        ProgressBar pb = new ProgressBar(mcontext);
        pb.setIndeterminateDrawable(mcontext.getResources().getDrawable(R.drawable.common_progressbar_bg));
        pb.setIndeterminate(false);
        pb.setId(PROGRESSBAR);
    	RelativeLayout.LayoutParams pblp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	// Positioning relies on the anchor's id set above.
    	pblp.addRule(RelativeLayout.BELOW, CENTERVIEWID);
    	pblp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	// setMargins takes pixels, so the gap below center varies with screen density.
    	pblp.setMargins(0, 100, 0, 0);
    	llpd.addView(pb, pblp);        
        
        setContentView(llpd);
	}
	
	public void show() {
		super.show();
	}
	
	public void dismiss() {
		super.dismiss();
	}
}
