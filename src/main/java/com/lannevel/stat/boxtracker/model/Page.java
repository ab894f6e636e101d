/*
 * Mutable bean for one page visit: the page, its referrer, and start and end times, all held as
 * strings.
 */
package com.lannevel.stat.boxtracker.model;

/** A page visit: the page, where it came from, and when it started and ended. */
public class Page {
    private String act_page;
    private String refer;
    /**
     * Times are text here, unlike Event's long timestamp; both stay null until set, so an open
     * visit has no end time.
     */
    private String page_start_time;
    private String page_end_time;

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

    public String getPage_start_time() {
        return page_start_time;
    }

    public void setPage_start_time(String page_start_time) {
        this.page_start_time = page_start_time;
    }

    public String getPage_end_time() {
        return page_end_time;
    }

    public void setPage_end_time(String page_end_time) {
        this.page_end_time = page_end_time;
    }
}
