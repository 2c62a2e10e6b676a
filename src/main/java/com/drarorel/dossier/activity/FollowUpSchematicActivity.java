/*
 * Screen that only shows the follow-up schematic layout. Tapping its back image, wired in
 * setListener after the layout is set, finishes the activity and returns to the previous screen.
 */
package com.drarorel.dossier.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.drarorel.dossier.R;

public class FollowUpSchematicActivity extends Activity{

	private ImageView newcases_back_img;
		
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.follow_up_schematic);
		initView();
		setListener();
	}
	
	private void initView() {
		newcases_back_img = (ImageView)findViewById(R.id.newcases_back_img);
	}
	
	private void setListener(){
		newcases_back_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
