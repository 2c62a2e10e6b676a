package com.welveza.bff.module.followup;

/**
 * A follow-up chat message of a project, as the BFF lists them; no caller reads its fields.
 */
public class FollowupChatMsgBean {
}
