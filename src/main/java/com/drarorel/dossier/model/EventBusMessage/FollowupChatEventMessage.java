/*
 * Event bus message for follow-up chat, carrying an int command and optionally an object payload;
 * the constants below name the command codes.
 */
package com.drarorel.dossier.model.EventBusMessage;

public class FollowupChatEventMessage extends EventMessage
{

	public FollowupChatEventMessage(final int eventCommand)
	{
		super(eventCommand);
	}

	public FollowupChatEventMessage(final int eventCommand, final Object object)
	{
		super(eventCommand, object);
	}

	// 发送链接信息事件
	public static final int EVENT_SEND_LINK = 1;
	// 发送web图片事件
	public static final int EVENT_SEND_IMAGE = 2;
	
}
