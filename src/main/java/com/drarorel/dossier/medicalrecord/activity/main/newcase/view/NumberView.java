/*
 * Shows a dialog with a wheel of five fixed number-type labels, starting at the label equal to
 * CaseCodeType. On confirm it stores the choice in preferences when type is "1" or "2", then hands
 * the choice to the listener if one is set, or else writes it into the given TextView.
 */
package com.drarorel.dossier.medicalrecord.activity.main.newcase.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.adapter.ArrayWheelAdapter;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.views.timeview.WheelView;

public class NumberView {
	
	private onSelectNumberListener listener;
	private Context context;
	
	public NumberView(Context context) {
		this.context = context;
	}
	
	public void showNumber(final String title,final TextView textView,String CaseCodeType,final String type){
		final String[] number = {"门诊号","住院号","床位号","病案号","其他编号"};
		int item = 0;
		for(int i = 0;i<number.length;i++){
			// CaseCodeType must be non-null; with no equal label the wheel starts at 0, and "住院号",
			// for example, starts it at 1.
			if(CaseCodeType.equals(number[i])){
				item = i;
			}
		}
		final Dialog dialog = new Dialog(context, R.style.todoDialogTheme);
		View view = LayoutInflater.from(context).inflate(
				R.layout.sex_layout, null,false);
		dialog.setContentView(view);
		TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_title.setText(title);
		
		final WheelView dp_01 = (WheelView) view.findViewById(R.id.dp_01);
		
		dp_01.setAdapter(new ArrayWheelAdapter<String>(number, number.length));
		dp_01.setCurrentItem(item);
		
		Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_datetime_cancel);
		
		btn_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Any type other than "1" or "2" skips saving and only delivers the choice.
				if(type.equals("1")){
					MySharedPreferences.setNuber1(context, number[dp_01.getCurrentItem()]);
				}
				if(type.equals("2")){
					MySharedPreferences.setNuber2(context, number[dp_01.getCurrentItem()]);
				}
				
				// The listener is read at click time, so setOnSelectNumberListener may be called
				// after showNumber; when it is set, the TextView is left untouched.
				if(listener != null){
					listener.onSelectNumber(number[dp_01.getCurrentItem()]);
					dialog.dismiss();
				}else{
					textView.setText(number[dp_01.getCurrentItem()]);
					dialog.dismiss();
				}
				
			}
		});
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		dialog.setContentView(view);
		dialog.show();
		
	}
	
	public void setOnSelectNumberListener(onSelectNumberListener listener){
		this.listener = listener;
	}

	public interface onSelectNumberListener{
		public void onSelectNumber(String number);
	}
	
}
