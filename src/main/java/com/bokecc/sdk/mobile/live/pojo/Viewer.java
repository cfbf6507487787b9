package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User information
 */
public class Viewer {
    private String id;
    private String name;
    private String key;
    private String groupId;

    /**
     * Gets the viewer information from the JSONObject.
     * @param json input parameter, JSONObject object corresponding to a viewer
     */
    public Viewer(JSONObject json) throws JSONException {
        // "name", "key" and "id" are required; reading stops with JSONException at the first
        // missing one.
        this.name = json.getString("name");
        this.key = json.getString("key");
        this.id = json.getString("id");
        // groupId falls back to "", so it is never null right after parsing; setGroupId can still
        // store null.
        if(json.has("groupId")) {
            this.groupId = json.getString("groupId");
        }else {
            this.groupId = "";
        }
    }

    /**
     * Gets the user ID
     * @return userID
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the user ID
     * @param id the user ID
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Gets the user name
     * @return userName
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the username
     * @param name the user name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the user key
     * @return userKey
     */
    public String getKey() {
        return key;
    }

    /**
     * Sets the user key
     * @param key the user key
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Gets the user group ID
     * @return userGroupId
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * Sets the user group ID
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
