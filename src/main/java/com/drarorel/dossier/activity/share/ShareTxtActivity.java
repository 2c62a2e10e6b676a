/*
 * Shows a shared text item read-only: onCreate binds the layout's views, fills three text fields
 * from the launching Intent's extras ("itemcontent", "itemtype", "itemtag"), and wires the back
 * image to close the screen.
 */
package com.drarorel.dossier.activity.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;

/**
 * 分享的文件为txt时，根据返回的txt内容等信息，供用户查看
 *
 */
public class ShareTxtActivity extends Activity{

	private TextView filedescription;
	private TextView attachtype;
	private TextView attachTag;
	private ImageView newcases_back_img;
	
	private Context context;
	private String itemcontent;//内容
	private String itemtype;//类型
	private String itemtag;//标签
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shartxt);
		
		context=this;
		// initView must run before init, because init writes the Intent values straight into the
		// views that initView looks up.
		initView();
		init();
		setListener();
	}
	
	/**
	 * 初始化界面控件
	 */
	private void initView(){
		filedescription=(TextView) findViewById(R.id.filedescription);
		attachtype=(TextView) findViewById(R.id.attachtype);
		attachTag=(TextView) findViewById(R.id.attachtag);
		newcases_back_img=(ImageView) findViewById(R.id.newcases_back_img);
	}
	
	/**
	 * Each extra is read by key and shown as-is.
	 */
	public void init(){
		itemcontent=getIntent().getStringExtra("itemcontent");
		itemtype=getIntent().getStringExtra("itemtype");
		itemtag=getIntent().getStringExtra("itemtag");
		
		filedescription.setText(itemcontent);
		attachtype.setText(itemtype);
		attachTag.setText(itemtag);
		
		
		
	}
	
	private void setListener(){
		// The back image only finishes this activity.
		newcases_back_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareTxtActivity.this.finish();
			}
		});
	}
}
