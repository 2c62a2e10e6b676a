/*
 * Holds the value present before a dialog event and hands the event's resulting value to the
 * subclass through getEventCallBackValue.
 */
package com.TeldeRex.DialogWidget;

public abstract class DialogEventValueCallBack {

	public String originalValue;
	
	public DialogEventValueCallBack(String originalValue){
		this.originalValue = originalValue;
	}
	
	public abstract void getEventCallBackValue(String eventValue);
	
	public String getOriginalValue(){
		return originalValue;
	}
}
