package com.bokecc.sdk.mobile.live.pojo;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Private chat information class
 */
public class PrivateChatInfo {
    String tag = PrivateChatInfo.class.getSimpleName();
    private String fromUserId;
    private String fromUserName;
    private String fromUserRole;
    private String toUserId;
    private String msg;
    private String toUserName;
    private String fromUserAvatar;
    private String time;

    /**
     * Empty chat for callers that fill it through the chained setters.
     */
    public PrivateChatInfo(){

    }

    /**
     * Gets the content of a private chat from the corresponding JSONObject
     * @param json input parameters, JSONObject object associated with a private chat
     */
    public PrivateChatInfo(JSONObject json) {
        // Keys are read in order and a failure is only logged. A missing required key therefore
        // leaves that field and every later one null, while earlier fields keep their values. For
        // example, without "msg" the object still has the sender and recipient IDs but no msg or
        // time.
        try {
            this.fromUserId = json.getString("fromuserid");
            this.fromUserName = json.getString("fromusername");
            // optString gives "" when the role is absent instead of throwing.
            this.fromUserRole = json.optString("fromuserrole");
            this.toUserId = json.getString("touserid");
            this.msg = json.getString("msg");
            // The recipient name and avatar are optional and stay null when absent.
            if (json.has("tousername")) {
                this.toUserName = json.getString("tousername");
            }
            if (json.has("fromuseravatar")) {
                this.fromUserAvatar = json.getString("fromuseravatar");
            }
            this.time = json.getString("time");
        } catch (JSONException e) {
            Log.e(tag, e.getLocalizedMessage());
        }
    }

    /**
     * Gets the user ID of the sender
     * @return the user ID of the sender
     */
    public String getFromUserId() {
        return fromUserId;
    }

    /**
     * Sets the user ID of the sender
     * @param fromUserId the user ID of the sender
     * @return the current PrivateChatInfo object
     */
    public PrivateChatInfo setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
        return this;
    }

    /**
     * Gets the user name of the sender
     * @return the user name of the sender
     */
    public String getFromUserName() {
        return fromUserName;
    }

    /**
     * Sets the name of the message sender
     * @param fromUserName the name of the message sender
     * @return the current PrivateChatInfo object
     */
    public PrivateChatInfo setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
        return this;
    }

    /**
     * Gets the role of the sender
     * @return the role of the sender
     */
    public String getFromUserRole() {
        return fromUserRole;
    }

    /**
     * Sets the role of the message sender
     * @param fromUserRole the role of the message sender
     * @return the current PrivateChatInfo object
     */
    public PrivateChatInfo setFromUserRole(String fromUserRole) {
        this.fromUserRole = fromUserRole;
        return this;
    }

    /**
     * Gets the avatar URL for the user who sent the message
     * @return the avatar URL for the user who sent the message
     */
    public String getFormUserAvatar() {
        return fromUserAvatar;
    }

    /**
     * Sets the avatar URL for the user who sent the message
     * @param fromUserAvatar the avatar URL for the user who sent the message
     */
    public void setFormUserAvatar(String fromUserAvatar) {
        // Unlike the other setters this one returns void, so it cannot be chained.
        this.fromUserAvatar = fromUserAvatar;
    }

    /**
     * Gets the user ID of the recipient
     * @return the user ID of the recipient
     */
    public String getToUserId() {
        return toUserId;
    }

    /**
     * Sets the user ID of the recipient
     * @param toUserId the user ID of the recipient
     * @return the current PrivateChatInfo object
     */
    public PrivateChatInfo setToUserId(String toUserId) {
        this.toUserId = toUserId;
        return this;
    }

    /**
     * Gets the content of the message
     * @return the content of the message
     */
    public String getMsg() {
        return msg;
    }

    /**
     * Sets the content of the message
     * @param msg the content of the message
     */
    public PrivateChatInfo setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    /**
     * Gets the time of private chat
     * @return returns the time of private chat
     */
    public String getTime() {
        return time;
    }

    /**
     * Sets the time of private chat
     * @return returns the current PrivateChatInfo object
     */
    public PrivateChatInfo setTime(String time) {
        this.time = time;
        return this;
    }

    /**
     * The JSON string of the private chat content is returned
     * @return The JSON string of the private chat content, or null on failure
     */
    public String getPrivateChatJsonStr() {
        // Builds the payload with the same lower-case keys the JSON constructor reads. org.json
        // drops a key whose value is null, so unset fields are left out rather than written as
        // null. Returns null only when the JSONException branch is taken.
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("fromuserid",fromUserId);
            jsonObject.put("fromusername",fromUserName);
            jsonObject.put("fromuserrole",fromUserRole);
            jsonObject.put("fromuseravatar",fromUserAvatar);

            jsonObject.put("touserid",toUserId);
            jsonObject.put("msg",msg);
            jsonObject.put("time", time);

            return jsonObject.toString();
        } catch (JSONException e) {
            Log.e(tag, e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Sets the name of private chat recipient
     * @return returns the current PrivateChatInfo object
     */
    public PrivateChatInfo setToUserName(String toUserName) {
        this.toUserName = toUserName;
        return this;
    }

    /**
     * Gets the name of private chat recipient
     * @return returns the name of private chat recipient
     */
    public String getToUserName() {
        return toUserName;
    }
}
