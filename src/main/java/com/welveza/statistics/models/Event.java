package com.welveza.statistics.models;

/**
 * One cached tracker event: its row id in track_events and the encoded query it holds.
 */
public class Event {
    private int id;
    private String details;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
