package com.drarorel.dossier.datepicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drarorel.dossier.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class FollowupDatePickerTest {

	private static final String[] BASE_DATES = {"入组日期", "出院日期", "手术日期"};

	private Activity activity;
	private String[] picked;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private FollowupDatePicker show(String description, int year, int month, int day) {
		FollowupDatePicker picker = new FollowupDatePicker(activity,
				(d, y, m, dd) -> picked = new String[] {d, y, m, dd}, description, year, month, day, 1080, 1920,
				BASE_DATES);
		picker.show();
		return picker;
	}

	private WheelView wheel(FollowupDatePicker picker, int id) {
		return picker.findViewById(id);
	}

	@Test
	public void completeHandsOverThePickedDateAndRecordsTheEvent() throws Exception {
		FollowupDatePicker picker = show("出院日期", 2024, 1, 15);
		wheel(picker, R.id.month).setCurrentItem(1);
		wheel(picker, R.id.day).setCurrentItem(28);
		picker.findViewById(R.id.complete).performClick();

		assertArrayEquals(new String[] {"出院日期", "2024", "02", "29"}, picked);
		assertFalse(picker.isShowing());
		File events = new File(activity.getFilesDir(), "static/events.json");
		String recorded = new String(Files.readAllBytes(events.toPath()), StandardCharsets.UTF_8);
		assertTrue(recorded, recorded.contains("UMssp-picktime") && recorded.contains("设置时间"));
	}

	@Test
	public void dayWheelFollowsMonthLengthAndLeapYears() {
		FollowupDatePicker picker = show("入组日期", 1900, 2, 1);
		WheelView year = wheel(picker, R.id.year);
		WheelView month = wheel(picker, R.id.month);
		WheelView day = wheel(picker, R.id.day);
		assertEquals(28, day.getAdapter().getItemsCount());
		year.setCurrentItem(2000 - 1900);
		assertEquals(29, day.getAdapter().getItemsCount());
		year.setCurrentItem(2023 - 1900);
		assertEquals(28, day.getAdapter().getItemsCount());
		month.setCurrentItem(3);
		assertEquals(30, day.getAdapter().getItemsCount());
		month.setCurrentItem(11);
		assertEquals(31, day.getAdapter().getItemsCount());
	}

	@Test
	public void zeroMonthStartsAtTodayAndAnUnknownDescriptionAtTheFirst() {
		FollowupDatePicker picker = show("随访日期", 2010, 0, 9);
		picker.findViewById(R.id.complete).performClick();

		Calendar today = Calendar.getInstance();
		assertArrayEquals(new String[] {"入组日期", String.valueOf(today.get(Calendar.YEAR)),
				String.format("%02d", today.get(Calendar.MONTH) + 1),
				String.format("%02d", today.get(Calendar.DAY_OF_MONTH))}, picked);
	}

	@Test
	public void closeDismissesWithoutHandingOver() {
		FollowupDatePicker picker = show("入组日期", 2024, 5, 5);
		picker.findViewById(R.id.close).performClick();
		assertFalse(picker.isShowing());
		assertNull(picked);
	}
}
