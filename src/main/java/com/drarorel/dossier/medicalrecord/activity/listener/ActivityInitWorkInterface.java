package com.drarorel.dossier.medicalrecord.activity.listener;

/**
 * 类描述：所有的需要处理的界面，抽象出类似的初始工作的接口，界面处理时分层，将层的工作抽出方法
 * */
public interface ActivityInitWorkInterface
{
	/** 初始化控件 **/
	void setInitView();
	
	/**	其他的扩展的事情初始化，如从上个界面获取对象等工作 **/
	void setInitExtraWork();
}
