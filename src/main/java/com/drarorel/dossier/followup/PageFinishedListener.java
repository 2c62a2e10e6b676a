/*
 * Callback with one method, onFinished, run when a page finishes.
 */
package com.drarorel.dossier.followup;

public interface PageFinishedListener
{
	/**
	 * 页面完成时回调
	 */
	void onFinished();
}
