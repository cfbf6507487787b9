package com.bokecc.sdk.mobile.live.replay.pojo;

/**
 * Plain holder for replay login parameters. Nothing here checks or defaults a field, so every
 * value not set stays null.
 */
public class ReplayLoginInfo {
	private String userId;
	private String roomId;
	private String liveId;
	private String recordId;
	private String viewerName;
	private String viewerToken;
	private String groupId;

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the roomId
	 */
	public String getRoomId() {
		return roomId;
	}

	/**
	 * @param roomId
	 *            the roomId to set
	 */
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	/**
	 * @return the liveId
	 */
	public String getLiveId() {
		return liveId;
	}

	/**
	 * @param liveId
	 *            the liveId to set
	 */
	public void setLiveId(String liveId) {
		this.liveId = liveId;
	}
	
	/**
	 * @return the recordId
	 */
	public String getRecordId() {
		return recordId;
	}

	/**
	 * @param recordId the recordId to set
	 */
	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	/**
	 * @return the viewername
	 */
	public String getViewerName() {
		return viewerName;
	}

	/**
	 * @param viewerName
	 *            the viewername to set
	 */
	public void setViewerName(String viewerName) {
		this.viewerName = viewerName;
	}

	/**
	 * @return the viewertoken
	 */
	public String getViewerToken() {
		return viewerToken;
	}

	/**
	 * @param viewerToken
	 *            the viewertoken to set
	 */
	public void setViewerToken(String viewerToken) {
		this.viewerToken = viewerToken;
	}

	/**
	 * groupId has no default here, unlike the message classes, which turn a missing groupId into
	 * an empty string.
	 */
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
