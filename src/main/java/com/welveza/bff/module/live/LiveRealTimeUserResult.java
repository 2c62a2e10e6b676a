package com.welveza.bff.module.live;

/**
 * Payload of the live-room BFF calls; no caller reads its fields.
 */
public class LiveRealTimeUserResult {
}
