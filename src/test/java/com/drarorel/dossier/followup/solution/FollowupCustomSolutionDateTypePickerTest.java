package com.drarorel.dossier.followup.solution;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.drarorel.dossier.R;
import com.drarorel.dossier.datepicker.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FollowupCustomSolutionDateTypePickerTest {

	@Test
	public void draggingTheWheelOneRowUpPicksTheNextDateType() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] picked = {-1};
		FollowupCustomSolutionDateTypePicker.showDateTypePicker(activity, 1, unit -> picked[0] = unit);
		Dialog dialog = ShadowDialog.getLatestDialog();
		WheelView wheel = dialog.findViewById(R.id.solution_date_type);
		assertEquals(1, wheel.getCurrentItem());

		float row = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, activity.getResources().getDisplayMetrics());
		long t = SystemClock.uptimeMillis();
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 300 - row - 1, 0));
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 300 - row - 1, 0));
		assertEquals(2, wheel.getCurrentItem());

		dialog.findViewById(R.id.date_span_picker_complete).performClick();
		// The third type (就诊日期) is unit 3.
		assertEquals(3, picked[0]);
	}

	@Test
	public void aSavedFollowDateTypeIsPickedAgainWhenConfirmedUnchanged() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] picked = {-1};
		// 4 is the fourth type (关注日期), as the solution's item row passes the type it has
		FollowupCustomSolutionDateTypePicker.showDateTypePicker(activity, 4, unit -> picked[0] = unit);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(3, ((WheelView) dialog.findViewById(R.id.solution_date_type)).getCurrentItem());

		dialog.findViewById(R.id.date_span_picker_complete).performClick();
		assertEquals(4, picked[0]);
	}
}
