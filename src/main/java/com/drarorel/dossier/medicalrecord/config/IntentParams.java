/*
 * Holds a shared key name under which an attachment count is passed.
 */
package com.drarorel.dossier.medicalrecord.config;

/**
 * 意图传递的参数
 * 
 */
public class IntentParams
{
	public static final String BUNDEL_KEY_ATTACHMENT_COUNT = "attach_count"; // 标识附件张数
}
