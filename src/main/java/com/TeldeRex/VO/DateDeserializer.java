package com.TeldeRex.VO;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads a date in any of the forms the server writes: milliseconds, an object with "time"
 * (milliseconds), or text "yyyy-MM-dd HH:mm:ss" / "yyyy-MM-dd".
 */
public class DateDeserializer implements JsonDeserializer<Date> {

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		if (json == null || json.isJsonNull()) {
			return null;
		}
		if (json.isJsonObject()) {
			JsonElement time = json.getAsJsonObject().get("time");
			return time == null ? null : new Date(time.getAsLong());
		}
		String text = json.getAsString().trim();
		if (text.isEmpty()) {
			return null;
		}
		if (text.matches("-?\\d+")) {
			return new Date(Long.parseLong(text));
		}
		for (String pattern : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" }) {
			try {
				return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
			} catch (ParseException e) {
				// next pattern
			}
		}
		throw new JsonParseException("date: " + text);
	}
}
