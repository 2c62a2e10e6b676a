/*
 * Builds a StaticEventVO from JSON using a new default Gson each call; a null element yields null.
 */
package com.CyviLia.VO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class StaticEventVODeserializer implements JsonDeserializer<StaticEventVO> {

	@Override
	public StaticEventVO deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		StaticEventVO staticEventVO = null;
		if (json != null) {
			GsonBuilder gsonBuilder = new GsonBuilder();
			Gson gson = gsonBuilder.create();
			// A plain Gson is used, not the context, so the same type is not routed back into this
			// deserializer.
			staticEventVO = gson.fromJson(json, typeOfT);
		}
		return staticEventVO;
	}
}
