/*
 * Contract for looking up a position by string key; UNKNOW holds -1.
 */
package com.AlvaTor.widgets;

public interface AlphabetPositionListener {
	
	public static final int UNKNOW = -1;
	public int getPosition(String key);
	
}
