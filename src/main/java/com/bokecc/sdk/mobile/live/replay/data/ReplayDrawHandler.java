/*
 * Loads whiteboard drawing data for replay documents and passes it to a DrawManager for display.
 * setDrawSuggestInfo picks one of two modes. With one segment or fewer, requestDraw fetches the
 * whole range from 0 to the duration once. Otherwise each showDocDraw call on a DocWebView asks
 * for the next time segment, one at a time, and fetches a snapshot of the current page when the
 * time is past the loaded range. requestEndTime and loadedTime hold the in-flight state: when they
 * are equal no segment request is pending, and failures roll requestEndTime back to loadedTime.
 */
package com.bokecc.sdk.mobile.live.replay.data;

import android.util.Log;

import com.bokecc.sdk.mobile.live.logging.LogHelper;
import com.bokecc.sdk.mobile.live.replay.doc.DrawManager;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageChange;
import com.bokecc.sdk.mobile.live.widget.DocImageView;
import com.bokecc.sdk.mobile.live.widget.DocWebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplayDrawHandler extends HttpRequestHelper {

	private DrawManager drawManager;
	private Map<String, String> replayParams; // 回放参数
	/**
	 * Key of the snapshot request in flight, or empty when none is pending; it stops the same page
	 * being requested twice at once.
	 */
	private String lastSnapshotKey;
	/**
	 * Snapshot keys already answered in segmented mode; those pages are not requested again until
	 * resetDrawInfo clears the map.
	 */
	private Map<String, Boolean> snapshotLoaded;
	/**
	 * Retry count for single-request mode; reset by setReplayParams.
	 */
	private int frequency;
	private int segmentInterval; // 分页间隔长度
	private int videoDuration; // 视频时长
	/**
	 * Equal to loadedTime when no segment request is pending; it moves ahead by segmentInterval
	 * when a segment is requested.
	 */
	private int requestEndTime; // 记录上次请求的画笔结束点
	private int loadedTime; // 记录已加载画笔数据的结束点
	private boolean needRequestOnce; // 是否只需要请求一次

	{
		drawManager = new DrawManager();
		needRequestOnce = false;
		videoDuration = 0;
	}

	/**
	 * The map is kept by reference, so the time range, docid, currentpage and recordid are later
	 * written into the caller's map.
	 */
	public void setReplayParams(Map<String, String> replayParams) {
		this.replayParams = replayParams;
		frequency = 0;
		snapshotLoaded = new HashMap<String, Boolean>();
		lastSnapshotKey = "";
	}

	/**
	 * Uses integer division: duration 3600 with 4 segments gives an interval of 900 and segmented
	 * mode, while 1 segment gives 3600 and single mode. A segmentCount of 0 throws
	 * ArithmeticException.
	 */
	public void setDrawSuggestInfo(int duration, int segmentCount) {
		videoDuration = duration;
		segmentInterval = duration / segmentCount;
		needRequestOnce = segmentCount <= 1;
		Log.e("ReplayDrawHandler", "视频时长 = " + duration + ", 分页间隔 = "
				+ segmentInterval + ", 是否请求一次 = " + needRequestOnce);
	}

	// 请求画笔
	public void requestDraw() {
		if (replayParams == null) {
			Log.e("ReplayDrawHandler",
					"params is null, not request drawInfo");
			LogHelper.getInstance().writeLog(
					"params is null, not request drawInfo");
			return;
		}
		// In segmented mode this does nothing, and segments come from requestNextDrawSegment
		// instead.
		if(needRequestOnce){ // 需要请求一次，则请求0 ～ 视频时长的画笔数据
			replayParams.put("starttime", "0");
			replayParams.put("endtime", String.valueOf(videoDuration));
			requestWithCallback(drawCallback, "https://view.replay-cloud.example/api/view/replay/v2/draw/range",
					replayParams);
		}
	}

	// 请求某一时间区间的画笔内容
	private void requestDrawRange(int startTime, int endTime) {
		if (replayParams == null) {
			Log.e("ReplayDrawHandler",
					"params is null, not request drawInfo");
			LogHelper.getInstance().writeLog(
					"params is null, not request drawInfo");
			return;
		}
		replayParams.put("starttime", String.valueOf(startTime));
		replayParams.put("endtime", String.valueOf(endTime));
		requestWithCallback(drawCallback, "https://view.replay-cloud.example/api/view/replay/v2/draw/range",
				replayParams);
	}

	// 画笔请求回调
	private RequestCallback drawCallback = new RequestCallback() {

		@Override
		public void onSuccess(String result) {
			if (result == null) {
				return;
			}
			try {
				JSONObject datasObject = new JSONObject(result);
				if (!datasObject.getBoolean("success")) {
					LogHelper.getInstance().writeLog(
							"解析回放主要信息失败, success = false");
					// Rolling requestEndTime back to loadedTime marks no request as pending, so
					// the next display call asks for the same segment again.
					if (!needRequestOnce) {
						requestEndTime = loadedTime;
					}
					return;
				}
				JSONObject datasJSONObject = datasObject
						.getJSONObject("datas");
				JSONObject metaJSONObject = datasJSONObject
						.getJSONObject("meta");
				JSONArray drawArray = metaJSONObject.getJSONArray("draw");

				parseDrawData(drawArray);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("ReplayDrawHandler",
						"parseDrawingInfo has JSONException");
				LogHelper.getInstance().writeLog(
						"parseDrawingInfo has JSONException");
				if (!needRequestOnce) {
					requestEndTime = loadedTime;
				}
			}
		}

		@Override
		public void onFailure() {
			Log.e("ReplayDrawHandler", "replayDrawHandler requestFailed");
			// Segmented mode does not retry here; the rollback lets the next display call request
			// the segment again. Single mode retries through requestDraw up to three times.
			if(needRequestOnce == false){
				requestEndTime = loadedTime;
				Log.e("ReplayDrawHandler",
						"request failed, but not needRequestOnce, so don't try again!");
				return;
			}
			if (frequency < 3) {
				Log.e("ReplayDrawHandler",
						"request draw data failed, try again");
				LogHelper.getInstance().writeLog(
						"request draw data failed, try again");
				frequency++;
				requestDraw();
			} else {
				LogHelper.getInstance().writeLog(
						"request draw data error");
				Log.e("ReplayDrawHandler", "request draw data error");
			}
		}
	};

	// 解析画笔数据
	private void parseDrawData(JSONArray drawArray) throws JSONException {
		if (drawArray == null) {
			return;
		}
		Log.e("ReplayDrawHandler", "画笔数据量 = " + drawArray.length());
		LogHelper.getInstance().writeLog(
				"画笔数据量 = " + drawArray.length());
		if (drawManager == null) {
			drawManager = new DrawManager();
		}
		// Single mode replaces all data and marks the whole video as loaded. Segmented mode
		// appends the data and moves loadedTime to the requested end, which makes it equal to
		// requestEndTime again and so allows the next segment.
		if(needRequestOnce){
			drawManager.setDrawData(drawArray); // 设置绘制数据
			loadedTime = videoDuration;
		}else{ // 不需要一次请求完全部数据，则追加分页请求的数据
			Log.e("ReplayDrawHandler", "addDrawData");
			drawManager.addDrawData(drawArray);
			loadedTime = requestEndTime;
		}
	}

	// 快照请求回调
	private RequestCallback snapshotCallback = new RequestCallback() {

		@Override
		public void onFailure() {
			Log.e("ReplayDrawHandler", "request snap shot error");
			LogHelper.getInstance().writeLog("request snap shot error");
			// Clearing the in-flight key lets the next display call request the same page again.
			lastSnapshotKey = "";
		}

		@Override
		public void onSuccess(String result) {
			if (result == null) {
				return;
			}
			try {
				JSONObject datasObject = new JSONObject(result);
				if (!datasObject.getBoolean("success")) {
					Log.e("ReplayDrawHandler", "解析回放快照画笔数据失败, success = false");
					LogHelper.getInstance().writeLog(
							"解析回放快照画笔数据失败, success = false");
					lastSnapshotKey = "";
					return;
				}
				JSONObject datasJSONObject = datasObject
						.getJSONObject("datas");
				JSONArray drawArray = datasJSONObject.getJSONArray("draw");

				parseSnapshotDraw(drawArray);
				Log.e("ReplayDrawHandler", "请求快照数据长度：" + datasJSONObject.getJSONArray("draw").length());
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("ReplayDrawHandler",
						"parseDrawingInfo has JSONException");
				LogHelper.getInstance().writeLog(
						"parseDrawingInfo has JSONException");
			}
		}
	};

	// 解析请求到的快照数据
	private void parseSnapshotDraw(JSONArray drawArray) throws JSONException {
		// An empty answer still marks the page as loaded in segmented mode, so it is not requested
		// again.
		if(drawArray == null || drawArray.length() == 0){
			if (!needRequestOnce) {
				snapshotLoaded.put(lastSnapshotKey, true);
			}
			lastSnapshotKey = "";
			return;
		}
		Log.e("ReplayDrawHandler", "画笔数据量 = " + drawArray.length());
		LogHelper.getInstance().writeLog(
				"画笔数据量 = " + drawArray.length());
		if (drawManager == null) {
			drawManager = new DrawManager();
		}
		// Non-empty snapshot data is added for display only in segmented mode.
		if(needRequestOnce == false){
			drawManager.addShowData(drawArray); // 添加显示数据
			snapshotLoaded.put(lastSnapshotKey, true);
			lastSnapshotKey = "";
		}
	}

	public void showDocDraw(DocImageView docImageView, long time, ReplayPageChange pageChange) {
		// Only draws; unlike the DocWebView overload, it requests neither snapshots nor segments.
		if(pageChange == null || drawManager == null){
			return;
		}
		drawManager.showDocDraw(docImageView, time,
				pageChange.getPageNum(), false);
	}

	public void showDocDraw(DocWebView docWebView, long time, ReplayPageChange pageChange,
			String docReplay) {
		// Both requests run before the null checks, so the next segment is still requested when
		// pageChange is null or nothing can be drawn.
		requestSnapshotIfMissing(time, pageChange, docReplay);
		requestNextDrawSegment();
		if(pageChange == null || drawManager == null){
			return;
		}
		drawManager.showDocDraw(docWebView, time,
				pageChange.getPageNum());
	}

	// 请求快照数据（对应文档页码的画笔）
	private void requestSnapshot(String encryptDocId, int pageNum,
			String docReplay) {
		if (replayParams == null) {
			Log.e("ReplayDrawHandler",
					"params is null, not request SnapShot");
			LogHelper.getInstance().writeLog(
					"params is null, not request SnapShot");
			return;
		}
		replayParams.put("docid", encryptDocId);
		replayParams.put("currentpage", String.valueOf(pageNum));
		// recordid in the shared params is overwritten with docReplay, and it keeps that value for
		// later requests that use the map.
		replayParams.put("recordid", docReplay);
		// The key is plain concatenation: docReplay "r1", doc "d9" and page 3 give "r1d93", and
		// requestSnapshotIfMissing builds the same key.
		this.lastSnapshotKey = docReplay + encryptDocId + pageNum;
		requestWithCallback(snapshotCallback, "https://view.replay-cloud.example/api/view/replay/v2/draw/snapshot",
				replayParams);
	}

	private void requestSnapshotIfMissing(long time, ReplayPageChange pageChange,
			String docReplay) {
		if (pageChange == null) {
			return;
		}
		if (snapshotLoaded == null) {
			snapshotLoaded = new HashMap<String, Boolean>();
		}
		if (lastSnapshotKey == null) {
			lastSnapshotKey = "";
		}
		// 没有命中数据的情况，请求快照
		if (time > loadedTime) {
			String key = docReplay + pageChange.getEncryptDocId()
					+ pageChange.getPageNum();
			if (!key.equals(this.lastSnapshotKey)) {
				if (snapshotLoaded.get(key) == null
						|| !snapshotLoaded.get(key)) {
					Log.e("ReplayDrawHandler", "Not Hit Data, request snap shot");
					requestSnapshot(pageChange.getEncryptDocId(), pageChange.getPageNum(), docReplay);
				}
			}
		}
	}

	/**
	 * 请求下一个分页数据
	 */
	private void requestNextDrawSegment() {
		// With duration 1000 and interval 333, the requests are 0–333, 333–666, 666–999, then
		// 999–1332 clamped to 1000, after which requestEndTime reaches the duration and requests
		// stop. Each step waits until the previous success has set loadedTime.
		if(needRequestOnce == true || requestEndTime >= videoDuration){ // 只需请求一次或者结束点已达到视频总时长
			return ;
		}
		if(requestEndTime != loadedTime){ // 上次的请求还没有完成
			return ;
		}
		requestEndTime = loadedTime + segmentInterval;
		if(requestEndTime > videoDuration){
			requestEndTime = videoDuration;
		}
		Log.e("ReplayDrawHandler", "请求时间区间" + loadedTime + "~~" + requestEndTime);
		requestDrawRange(loadedTime, requestEndTime);
	}

	/**
	 * Clears the shown data and the loaded-snapshot marks so that pages are fetched again;
	 * loadedTime and requestEndTime are kept, so segments already loaded are not requested again.
	 */
	public void resetDrawInfo() throws JSONException {
		if (drawManager != null) {
			drawManager.resetShowData();
		}
		if (snapshotLoaded != null && snapshotLoaded.size() > 0) {
			snapshotLoaded.clear();
		}
	}

	/**
	 * After release, showDocDraw returns early until new draw data creates a fresh DrawManager,
	 * and videoDuration 0 stops segment requests.
	 */
	public void release() {
		videoDuration = 0;
		if (drawManager != null) {
			drawManager.release();
			drawManager = null;
		}
	}
}
