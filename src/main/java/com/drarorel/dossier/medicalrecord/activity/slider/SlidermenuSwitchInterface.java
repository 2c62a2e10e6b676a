/*
 * Declares ten void callbacks for switching the slider menu's left and right views and refreshing
 * its parts; only updateRightFragment and updateSynchronousIndexHandel take an argument.
 */
package com.drarorel.dossier.medicalrecord.activity.slider;

public interface SlidermenuSwitchInterface {
	void  setGroupNmae();
	/**
	 * 右侧切换原型交互
	 */
	void  showRight();
	/**
	 * 左侧原型交互
	 */
	void  showLeft();
	/**
	 * 左侧原型更新组名
	 */
	void updateLeftView();
	void updateShareListHandel();
	
	void updateRightFragment(int indicator);
	
	void StopSynchronousIndexHandel();
	
	void updateMoresetHandel();
	
	void updateIndexHandel();
	
	void updateSynchronousIndexHandel(String msg);
	
}
