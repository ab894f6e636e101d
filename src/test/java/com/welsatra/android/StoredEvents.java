/*
 * Turns the tracker's stored Box_Note rows into parsed event JSON, so tests can look up event
 * names and parameters without waiting for an upload.
 */
package com.welsatra.android;

import com.lannevel.stat.boxtracker.db.database.BoxNote;
import com.lannevel.stat.boxtracker.db.database.DataAccess;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Reads the events the stats SDK stored as Box_Note rows. */
final class StoredEvents {
    private StoredEvents() {
    }

    static List<JSONObject> all() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        // A null row list gives an empty result. Each row's event info must be valid JSON, or the
        // call throws.
        List<BoxNote> notes = DataAccess.getInstance().loadAll();
        if (notes != null) {
            for (BoxNote note : notes) {
                events.add(new JSONObject(note.getEventInfo()));
            }
        }
        return events;
    }

    static List<String> names() throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject event : all()) {
            // Names come in stored order with duplicates kept, so callers can count them with
            // Collections.frequency.
            names.add(event.getString("event_name"));
        }
        return names;
    }

    /** The parameter of the last stored event with that name, or null. */
    static String param(String eventName, String key) throws Exception {
        String value = null;
        for (JSONObject event : all()) {
            if (eventName.equals(event.getString("event_name"))) {
                for (int i = 0; i < event.getJSONArray("parameter").length(); i++) {
                    JSONObject pair = event.getJSONArray("parameter").getJSONObject(i);
                    // Later matches overwrite value, so the last stored event and its last
                    // matching pair win. A key that never appears leaves null.
                    if (key.equals(pair.getString("name"))) value = pair.getString("value");
                }
            }
        }
        return value;
    }
}
