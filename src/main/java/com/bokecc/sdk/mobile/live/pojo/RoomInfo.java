package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * room information
 */
public class RoomInfo {
    private String id;
    private String name;
    private String desc;
    private String barrage;
    private String playPass;
    private int dvr;
    private int delayTime;
    private int multiQuality; // 多码率直播间
    private int documentDisplayMode; // 文档显示模式
    private int isBan = 0;
    private int showUserCount;

    /**
     * Empty room: strings stay null and every int is 0, including documentDisplayMode and
     * showUserCount, which the JSON constructor would default to 1.
     */
    public RoomInfo() {}

    /**
     * Gets room information from the JSONObject.
     * @param json input parameter, JSONObject object associated with a room
     * @exception JSONException
     */
    public RoomInfo(JSONObject json) throws JSONException {
        // These five keys are required; a missing one throws JSONException and no room is built.
        this.id = json.getString("id");
        this.name = json.getString("name");
        this.desc = json.getString("desc");
        this.barrage = json.getString("barrage");
        this.playPass = json.getString("playPass");
        // dvr and delayTime have no else branch, so they stay 0 when absent. org.json's getInt
        // also accepts a numeric string such as "1".
        if(json.has("dvr")){
        	this.dvr = json.getInt("dvr");
        }
        if(json.has("delayTime")){
            this.delayTime = json.getInt("delayTime");
        }
        // multiQuality and isBan default to 0 when absent.
        if(json.has("multiQuality")){
            this.multiQuality = json.getInt("multiQuality");
        } else {
            this.multiQuality = 0;
        }

        // documentDisplayMode and showUserCount default to 1, not 0, when absent.
        if(json.has("documentDisplayMode")){
            this.documentDisplayMode = json.getInt("documentDisplayMode");
        } else {
            this.documentDisplayMode = 1;
        }

        if(json.has("isBan")){
            this.isBan = json.getInt("isBan");
        } else {
            this.isBan = 0;
        }

        if(json.has("showUserCount")){
            this.showUserCount = json.getInt("showUserCount");
        } else {
            this.showUserCount = 1;
        }
    }

    /**
     * Gets the ID of the room
     * @return the ID of the room
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the ID of the room
     * @param id the ID of the room
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Gets the name of the room
     * @return the name of the room
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the room
     * @param name the name of the room
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the description of the room
     * @return the description of the room
     */
    public String getDesc() {
        return desc;
    }

    /**
     * Sets the description of the room
     * @param desc the description of the room
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Gets the bullet screen setting of the room
     * @return the bullet screen setting of the room
     */
    public String getBarrage() {
        return barrage;
    }

    /**
     * Sets the bullet screen setting of the room
     * @param barrage the bullet screen setting of the room
     */
    public void setBarrage(String barrage) {
        this.barrage = barrage;
    }

    /**
     * Gets the player password of the room
     * @return the player password of the room
     */
    public String getPlayPass() {
        return playPass;
    }

    /**
     * Sets the player password of the room
     * @param playPass the player password of the room
     */
    public void setPlayPass(String playPass) {
        this.playPass = playPass;
    }

    /**
     * Gets the dvr value of the room
     * @return the dvr value
     */
    public int getDvr() {
        return dvr;
    }

    /**
     * Sets the dvr value of the room
     * @param dvr the dvr value
     */
    public void setDvr(int dvr) {
        this.dvr = dvr;
    }

    /**
     * Gets the delay time of the room
     * @return returns the delay time of the room
     */
    public int getDelayTime() {
        return delayTime;
    }

    /**
     * Sets the delay time of the room
     * @param delayTime the delay time of the room
     */
    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    /**
     * Gets the bitrate attribute of this room, 0 if not given
     * @return the bitrate attribute of the rooms
     */
    public int getMultiQuality() {
        return multiQuality;
    }


    /**
     * Gets the document display mode, 1 if not given
     * @return the document display mode
     */
    public int getDocumentDisplayMode() {
        return documentDisplayMode;
    }

    /**
     * Sets the room ban status
     * @param isBan the room ban status
     */
    public void setIsBan(int isBan) {
        this.isBan = isBan;
    }

    /**
     * Gets the room ban status
     * @return the room ban status
     */
    public int getIsBan() {
        return isBan;
    }

    /**
     * Gets the show-user-count setting, 1 if not given
     * @return the show-user-count setting
     */
    public int getShowUserCount() {
        return showUserCount;
    }
}
