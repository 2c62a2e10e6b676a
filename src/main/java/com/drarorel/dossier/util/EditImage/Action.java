/*
 * Base drawing action with empty hooks; stroke subclasses override move to draw.
 */
package com.drarorel.dossier.util.EditImage;

import android.graphics.Canvas;

public class Action {
	public void move(float x, float y, Canvas tmpCanvas) {}
	public void up(){}
	public void down(){}
	public void draw(){}
}
