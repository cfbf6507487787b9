/*
 * Plain holder for the values a viewer supplies to join a room: userId, roomId, viewerName,
 * viewerToken, viewerCustomUa, viewerCustomInfo and groupId. Every field starts null and changes
 * only through its own setter. Nothing here checks, trims or parses the values; each getter
 * returns exactly what was last set, null included, so any validation has to happen in the code
 * that fills or reads this object.
 */
package com.bokecc.sdk.mobile.live.pojo;

public class LoginInfo {
  private String userId;
  private String roomId;
  private String viewerName;
  private String viewerToken;
  private String viewerCustomUa;
  private String viewerCustomInfo;
  private String groupId;

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getRoomId() {
    return roomId;
  }

  public void setRoomId(String roomId) {
    this.roomId = roomId;
  }

  public String getViewerName() {
    return viewerName;
  }

  public void setViewerName(String viewerName) {
    this.viewerName = viewerName;
  }

  public String getViewerToken() {
    return viewerToken;
  }

  public void setViewerToken(String viewerToken) {
    this.viewerToken = viewerToken;
  }

  public String getViewerCustomUa() {
    return viewerCustomUa;
  }

  public void setViewerCustomUa(String viewerCustomUa) {
    this.viewerCustomUa = viewerCustomUa;
  }

  public String getViewerCustomInfo() {
    return viewerCustomInfo;
  }

  public void setViewerCustomInfo(String viewerCustomInfo) {
    this.viewerCustomInfo = viewerCustomInfo;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  public String getGroupId() {
    return groupId;
  }
}
