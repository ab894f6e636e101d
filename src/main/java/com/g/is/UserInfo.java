/*
 * Maps a JSON object with user_id and create_time onto two fields through fastjson and its bean
 * accessors. getUserId and getUser_id both return the same field.
 */
package com.g.is;

import com.alibaba.fastjson.JSON;

/** The signed-in user as the Flutter side describes it: {"user_id", "create_time"}. */
public class UserInfo {
    /**
     * fastjson matches the keys user_id and create_time through setUser_id and setCreate_time; a
     * key missing from the JSON leaves its field null.
     */
    private String user_id;
    private String create_time;

    /** Throws on text that is not a JSON object; null gives null. */
    public static UserInfo fromJson(String json) {
        return JSON.parseObject(json, UserInfo.class);
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getUserId() {
        return user_id;
    }
}
