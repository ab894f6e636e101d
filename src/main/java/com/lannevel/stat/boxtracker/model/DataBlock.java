/*
 * Pairs the events read for one upload with their row keys, as strings, so those rows can be
 * deleted once the upload is done.
 */
package com.lannevel.stat.boxtracker.model;

import java.util.List;

/** The stored events read for one upload, with the row keys to delete afterwards. */
public class DataBlock {
    private List<Event> events;
    private List<String> eventIds;

    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }

    public List<String> getEventIds() {
        return eventIds;
    }

    public void setEventIds(List<String> eventIds) {
        this.eventIds = eventIds;
    }
}
