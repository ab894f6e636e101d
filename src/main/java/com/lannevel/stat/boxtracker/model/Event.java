/*
 * Mutable bean for one tracked event: its name, current and referring page, session, id, time and
 * a list of name/value parameters. Every field starts null, or 0 for the time, until its setter
 * runs.
 */
package com.lannevel.stat.boxtracker.model;

import java.util.List;

/** One tracked event, stored as JSON in a Box_Note row. */
public class Event {
    private String event_name;
    private String act_page;
    private String refer;
    private String session_id;
    private String event_id;
    /**
     * The only numeric field; Page keeps its times as strings instead.
     */
    private long timestamp;
    /**
     * Null until setParameter runs, so code reading the parameters must allow for null as well as
     * an empty list.
     */
    private List<KeyValueBean> parameter;

    public String getEvent_name() {
        return event_name;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public String getAct_page() {
        return act_page;
    }

    public void setAct_page(String act_page) {
        this.act_page = act_page;
    }

    public String getRefer() {
        return refer;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<KeyValueBean> getParameter() {
        return parameter;
    }

    public void setParameter(List<KeyValueBean> parameter) {
        this.parameter = parameter;
    }
}
