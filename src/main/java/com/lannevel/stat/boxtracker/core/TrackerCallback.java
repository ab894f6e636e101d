/*
 * Implemented by the app to supply its key, user id and user info to the tracker.
 */
package com.lannevel.stat.boxtracker.core;

import com.g.is.UserInfo;

/** The app's side of the global params that go with every upload. */
public interface TrackerCallback {
    String getAppKey();

    String getUid();

    UserInfo getUserInfo();
}
