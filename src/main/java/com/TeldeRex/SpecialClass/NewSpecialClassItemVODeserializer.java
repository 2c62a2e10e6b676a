/*
 * Gson deserializer for one specialty item that hands parsing back to a new default Gson. A null
 * element yields null instead of an exception.
 */
package com.TeldeRex.SpecialClass;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class NewSpecialClassItemVODeserializer implements JsonDeserializer<NewSpecialClassItemVO> 
{

	@Override
	public NewSpecialClassItemVO deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException 
	{
		NewSpecialClassItemVO jpVO = null;
    	if(json!=null){
    		// The new Gson has no adapters registered, so it maps fields by name and does not call
    		// this deserializer again for the same type.
    		GsonBuilder gsonBuilder = new GsonBuilder();
    		Gson gson =gsonBuilder.create();
    		jpVO =GsonInstrumentation.fromJson(gson, json, typeOfT);
    	}
    	return jpVO;
	}

}
