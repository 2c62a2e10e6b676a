/*
 * Turns a JSON element into a SpecicalityVO for Gson. It returns null when the element is null,
 * and otherwise maps the element's fields onto the object by the default field-by-field rules.
 */
package com.TeldeRex.VO;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class SpecialityDeserializer implements JsonDeserializer<SpecicalityVO>{

	@Override
	public SpecicalityVO deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		SpecicalityVO s=null;
		if(json!=null){
			// A fresh default Gson has no custom adapters registered, so parsing here cannot call
			// back into this deserializer and loop.
			GsonBuilder gson=new GsonBuilder();
			Gson g=gson.create();
			s = (SpecicalityVO) GsonInstrumentation.fromJson(g, json, typeOfT);
		}
		return s;
	}
   
	
	
}
