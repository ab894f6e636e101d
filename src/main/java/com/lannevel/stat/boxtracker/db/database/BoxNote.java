/*
 * Immutable holder for one stored row: its id and four text columns, filled by
 * ReadDataBaseAccess.loadAll in the column order it queries.
 */
package com.lannevel.stat.boxtracker.db.database;

/** One Box_Note row. */
public class BoxNote {
    /**
     * Boxed Long, filled from cursor.getLong; the string fields hold null where the column holds
     * SQL NULL.
     */
    private final Long id;
    private final String appAction;
    private final String pageInfo;
    private final String eventInfo;
    private final String exceptionInfo;

    public BoxNote(Long id, String appAction, String pageInfo, String eventInfo, String exceptionInfo) {
        this.id = id;
        this.appAction = appAction;
        this.pageInfo = pageInfo;
        this.eventInfo = eventInfo;
        this.exceptionInfo = exceptionInfo;
    }

    public Long getId() {
        return id;
    }

    public String getAppAction() {
        return appAction;
    }

    public String getPageInfo() {
        return pageInfo;
    }

    public String getEventInfo() {
        return eventInfo;
    }

    public String getExceptionInfo() {
        return exceptionInfo;
    }
}
