package com.CyviLia.VO;

/**
 * One statistics event: who (user id), what (event id and label) and when.
 */
public class StaticEventVO {
	private int userId;
	private String eventId;
	private String label;
	private long time;

	public StaticEventVO(int userId, String eventId, String label, long time) {
		this.userId = userId;
		this.eventId = eventId;
		this.label = label;
		this.time = time;
	}

	public int getUserId() {
		return userId;
	}

	public String getEventId() {
		return eventId;
	}

	public String getLabel() {
		return label;
	}

	public long getTime() {
		return time;
	}
}
