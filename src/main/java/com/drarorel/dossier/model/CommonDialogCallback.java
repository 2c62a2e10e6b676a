package com.drarorel.dossier.model;

/**
 * 通用Dialog的回调
 */
public interface CommonDialogCallback
{

    /**
     * 点击OK的回调方法
     */
    abstract public void onOKButtonClick();
    
    /**
     * 点击Cancel的回调方法
     */
    public abstract void onCancelButtonClick();
}
