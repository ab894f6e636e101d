package com.lannevel.stat.boxtracker.model;

import java.util.List;

/** The stored events read for one upload, with the row keys to delete afterwards. */
public class DataBlock {
    private List<Event> event;
    private List<String> eventIds;

    public List<Event> getEvent() {
        return event;
    }

    public void setEvent(List<Event> event) {
        this.event = event;
    }

    public List<String> getEventIds() {
        return eventIds;
    }

    public void setEventIds(List<String> eventIds) {
        this.eventIds = eventIds;
    }
}
