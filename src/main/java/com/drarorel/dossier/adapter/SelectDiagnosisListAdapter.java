/*
 * Shows each Diagnosis as an editable text row and writes the user's edits back into the list,
 * telling a registered EditTextChangedListener about each one. On every bind the row's previous
 * TextWatcher is removed and a new one is attached for the current position. Focus changes switch
 * the field's long-clickable flag, and afterTextChanged reads that flag to tell typing in a
 * focused field apart from text set by code. currentPosition is shared state that holds the row
 * being applied and returns to -1 otherwise. A nested speech-input helper can insert recognized
 * text at the cursor and store it in the same diagnosis.
 */
package com.drarorel.dossier.adapter;

import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import cn.gardario.basic.USCRecognizerDialog;
import cn.gardario.basic.USCRecognizerDialogListener;
import cn.gardario.common.USCError;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.Diagnosis;
import com.drarorel.dossier.util.Util;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.medchart.diagnosis.DiagnosisActivity;
import com.welveza.utils.PermissionUtils;

import java.util.ArrayList;

public class SelectDiagnosisListAdapter extends BaseAdapter
{
	private ArrayList<Diagnosis> diagnoses;
	private DiagnosisActivity context;
	private EditTextChangedListener listener;
	/**
	 * Index of the row whose typed change is being stored, or -1; reset by any focus change and by
	 * unchanged or not-typed edits.
	 */
	public int currentPosition = -1;

	public SelectDiagnosisListAdapter(
			DiagnosisActivity context,
			ArrayList<Diagnosis> diagnoses)
	{
		this.diagnoses = diagnoses;
		this.context = context;
	}
	
	@Override
	public int getCount()
	{
		// A null list gives zero rows, but getItem and getView index the list without such a
		// guard.
		return diagnoses != null ? diagnoses.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return diagnoses.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is the position itself, so ids follow positions rather than particular diagnoses.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.selectdiagonsislistelement, null);
			holder.diagons_name_tv = (EditText) view.findViewById(R.id.diagons_name_tv);
			holder.diagons_name_img = (ImageView) view.findViewById(R.id.diagons_name_img);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		// The watcher bound to the recycled view's old position must go first, or the setText
		// below would write this row's name into that other diagnosis; the new watcher is attached
		// before setText, which therefore fires it, but the text then equals the stored name or
		// the field is long-clickable after clearFocus, so nothing is written back.
		removeTextChangedListener(holder);
		addTextChangedListener(holder, position);
		holder.diagons_name_tv.setText(diagnoses.get(position).getTagName());
		final ImageView nameImage = holder.diagons_name_img;
		// While focused the field is made non-long-clickable, which afterTextChanged takes as the
		// mark of a user edit; both branches keep the voice image invisible.
		holder.diagons_name_tv.setOnFocusChangeListener(
				(View view1, boolean hasFocus) -> {
					currentPosition = -1;
					EditText editText = (EditText) view1;
					if (hasFocus) {
						nameImage.setVisibility(View.INVISIBLE);//隐藏语音输入
						editText.setLongClickable(false);
					} else {
						editText.setLongClickable(true);
						nameImage.setVisibility(View.INVISIBLE);//隐藏语音输入
					}
				}
		);

		/**
		 * 语音输入类
		 */
		new SpeakInput(position, holder, diagnoses);


		// Tapping the voice image only shows the gardario_error string as a toast and reports the
		// click to analytics.
		holder.diagons_name_img.setOnClickListener(
				view1 -> {
					ToastWrapper.showText(context.getString(R.string.gardario_error));
					SensorsDataAutoTrackHelper.trackViewOnClick(view1);
				}
		);

		return view;
	}

	/**
	 * Holds one row's holder, list and position; init asks for audio and phone-state permission on
	 * API 23 and later before opening the recognizer, and a denial does nothing.
	 */
	private class SpeakInput{

		private ViewHolder _holder;
		private ArrayList<Diagnosis> _diagnoses;
		private int _position;
		private USCRecognizerDialog recognizer;

		public SpeakInput(int position, ViewHolder holder, ArrayList<Diagnosis> diagonses){
			this._holder = holder;
			this._diagnoses = diagonses;
			this._position = position;
		}

		public void init(){
			if (Build.VERSION.SDK_INT >= 23) {
				//判断6.0权限
				PermissionUtils.checkAudioAndPhoneState(context, new PermissionUtils.PermissionCallback() {
					@Override
					public void onGranted() {
						startAudioConvert();
					}

					@Override
					public void onDenied() {
					}
				});
			} else {
				startAudioConvert();
			}
		}

		private void startAudioConvert(){
			try {
				// The dialog gets its key from a string resource, a 16000 Hz sample rate and the
				// "medical" engine; the VAD timeouts are set after show, and any exception becomes
				// a toast plus a stack trace.
				recognizer = new USCRecognizerDialog(
						context,
						context.getResources().getString(R.string.uscr_api)
				);
				recognizer.setSampleRate(16000);
				recognizer.setEngine("medical");
				recognizer.show();
				recognizer.setVADTimeout(3000, 3000);

				recognizer.setListener(new USCRecognizerDialogListener() {

					@Override
					public void onResult(String question, boolean lastResult) {
						// Only a final, non-empty result is used, and its last character is
						// dropped, so a result "abcd" inserts "abc".
						if (lastResult && question.length() > 0) {
							question = question.substring(0, question.length() - 1);
							int index = _holder.diagons_name_tv.getSelectionStart();
							// A cursor inside the text inserts there: text "ab", cursor 1 and "x"
							// give "axb"; a cursor at the end or -1 appends, giving "abx".
							if(index >=0 && index < _holder.diagons_name_tv.length()) {
								_holder.diagons_name_tv.getEditableText().insert(index, question);
							} else {
								_holder.diagons_name_tv.append(question);
							}
							 // The whole field text is stored untrimmed, unlike the watcher path,
							 // which trims.
							 _diagnoses.get(_position).setTagName(_holder.diagons_name_tv.getText().toString());
						}
						// Runs for partial results too, rebinding every visible row through
						// getView.
						notifyDataSetChanged();
					}

					@Override
					public void onEnd(USCError error) {
					}
				});
			}catch (Exception exception) {
				ToastWrapper.showText(context.getString(R.string.gardario_error));
				exception.printStackTrace();
			}
		}

	}

	private TextWatcher getTextChangeListener(final int position, final EditText edit) {
		return new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Skips positions past the end of the list, as after the list has shrunk.
				if (diagnoses.size() > position){
					// Not long-clickable means the field has focus, so the change is a user edit.
					// The raw text is compared with the stored name before trimming: with "abc"
					// stored, typing a space gives "abc ", which differs, so "abc" is stored again
					// and the listener is still called.
					if (!edit.isLongClickable()) {
						currentPosition = position;
						if (diagnoses.get(currentPosition).getTagName().equals(s.toString()))//前后一致的时候
						{
							currentPosition = -1;
						} else {
							diagnoses.get(currentPosition).setTagName(s.toString().trim());
							listener.onEditTextChangedListener(diagnoses.get(currentPosition));
						}
					} else {
						currentPosition = -1;
					}

					// Runs for every change inside the list bounds, whether or not anything was
					// stored.
					Util.clearDagnoseCache();//清掉所有缓存
				}

			}
		};
	}


	/**
	 * Keeps the watcher currently attached to its field so the next bind can detach exactly that
	 * one.
	 */
	private class ViewHolder {
		private ImageView diagons_name_img;
		private EditText diagons_name_tv;

		private TextWatcher textChangedListener;

		public TextWatcher getTextChangedListener() {
			return textChangedListener;
		}

		public void setTextChangedListener(TextWatcher textChangedListener) {
			this.textChangedListener = textChangedListener;
		}

	}

	private void addTextChangedListener(final ViewHolder holder, final int position) {
		TextWatcher textWatcher = getTextChangeListener(position, holder.diagons_name_tv);
		holder.diagons_name_tv.addTextChangedListener(textWatcher);
		holder.setTextChangedListener(textWatcher);
	}


	private void removeTextChangedListener(final ViewHolder holder) {
		TextWatcher textWatcher = holder.getTextChangedListener();
		holder.diagons_name_tv.removeTextChangedListener(textWatcher);
		holder.diagons_name_tv.clearFocus();
	}


	/**
	 * Must be called before the user types, since the edit path calls this listener without a null
	 * check.
	 */
	public void setOnEditTextChangedListener(EditTextChangedListener listener) {
        this.listener = listener;
    }

	public interface EditTextChangedListener {

		void onEditTextChangedListener(Diagnosis diagnosis);
    }
}
