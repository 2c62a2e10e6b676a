package com.CyviLia.Service;

import android.content.Context;

import com.CyviLia.StaticConfig;
import com.CyviLia.VO.StaticEventVO;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Statistics agent: records each event with the user's id as a line of JSON in the statistics
 * folder of the app's files (StaticConfig.StaticFolderName); the UMeng variants also report the
 * event to UMeng analytics.
 */
public class ApricotStatisticAgent {

	private static final String EVENT_FILE = "events.json";

	public static void onEvent(Context context, int userId, String eventId, String label) {
		record(context, new StaticEventVO(userId, eventId, label, System.currentTimeMillis()));
	}

	public static void onEventWithUMeng(Context context, int userId, String eventId) {
		MobclickAgent.onEvent(context, eventId);
		onEvent(context, userId, eventId, null);
	}

	public static void onEventWithUMeng(Context context, int userId, String eventId, String label) {
		MobclickAgent.onEvent(context, eventId, label);
		onEvent(context, userId, eventId, label);
	}

	private static synchronized void record(Context context, StaticEventVO event) {
		File dir = new File(context.getFilesDir(), StaticConfig.StaticFolderName);
		dir.mkdirs();
		try (FileWriter writer = new FileWriter(new File(dir, EVENT_FILE), true)) {
			writer.write(new Gson().toJson(event) + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
