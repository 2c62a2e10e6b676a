/*
 * Lazily creates one shared RManager and returns it on every call.
 */
package com.TeldeRex;

public class RManager {

	private static RManager _instance;
	
	public static RManager getInstance(){
		if(_instance==null){
			_instance=new RManager();
		}
		return _instance;
	}
	
}
