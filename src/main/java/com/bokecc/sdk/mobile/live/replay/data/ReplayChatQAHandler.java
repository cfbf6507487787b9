/*
 * Fetches a replay's chat log and its question-and-answer data in one blocking HTTP call and hands
 * them to a DWLiveReplayListener as sorted sets. setReplayParams must be called first, because its
 * map becomes the query string. The response is parsed in a fixed order. Chat messages are
 * delivered at once, questions are indexed by id, public answers are attached to their questions,
 * and then the questions are sorted and delivered.
 */
package com.bokecc.sdk.mobile.live.replay.data;

import android.util.Log;

import com.bokecc.sdk.mobile.live.DWHttpRequest;
import com.bokecc.sdk.mobile.live.logging.LogHelper;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplayListener;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;
import com.bokecc.sdk.mobile.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplayChatQAHandler {
	private Map<String, String> replayParams; // 回放参数
	private TreeSet<ReplayChatMsg> chatMessages; // 聊天信息
	private Map<String, ReplayQAMsg> questionsById; // 问答所有问题
	private TreeSet<ReplayQAMsg> sortedQuestions; // 排好序的问答问题
	private DWLiveReplayListener listener;

	/**
	 * Retry counter for null responses; only setReplayParams resets it, so retries are counted
	 * across calls to requestChatQa.
	 */
	private int frequency;

	public void setReplayParams(Map<String, String> replayParams) {
		this.replayParams = replayParams;
		frequency = 0;
	}

	/**
	 * Runs the network call on the calling thread. A null response is retried recursively up to
	 * three times, four attempts in all; after that, or when success is false, nothing reaches the
	 * listener. Missing JSON keys throw JSONException to the caller.
	 */
	public void requestChatQa(DWLiveReplayListener _listener)
			throws JSONException {
		listener = _listener;
		if (replayParams == null) {
			Log.e("ReplayChatQAHandler",
					"params is null, not requestChatQa");
			return;
		}
		String url = "https://view.replay-cloud.example/api/view/replay/v2/chatqa/info?"
				+ HttpUtil.createQueryString(replayParams);

		String result = DWHttpRequest.retrieve(url, 10000);

		if (result == null) {
			LogHelper.getInstance().writeLog(
					"获取回放聊天问答信息失败, result == null");
			if (frequency < 3) {
				Log.e("ReplayChatQAHandler",
						"request chat&qa data failed, try again");
				LogHelper.getInstance().writeLog(
						"request chat&qa data failed, try again");
				frequency++;
				requestChatQa(_listener);
			} else {
				LogHelper.getInstance().writeLog(
						"request chat&qa data error");
				Log.e("ReplayChatQAHandler", "request chat&qa data error");
			}
			return;
		}

		JSONObject datasObject = new JSONObject(result);
		if (!datasObject.getBoolean("success")) {
			LogHelper.getInstance().writeLog(
					"解析回放聊天问答信息失败, success = false");
			return;
		}
		JSONObject datasJSONObject = datasObject.getJSONObject("datas");
		JSONObject metaJSONObject = datasJSONObject.getJSONObject("meta");
		JSONArray chatArray = metaJSONObject.getJSONArray("chatLog");
		JSONArray questionArray = metaJSONObject.getJSONArray("question");
		JSONArray answerArray = metaJSONObject.getJSONArray("answer");

		// parseQuestions must run before parseAnswers, which looks each answer up in the map that
		// parseQuestions builds.
		parseChatLog(chatArray);
		parseQuestions(questionArray);
		parseAnswers(answerArray);
		notifyQuestionAnswers();
	}

	/**
	 * 解析聊天信息
	 * 
	 * @param chatArray
	 */
	private void parseChatLog(JSONArray chatArray) throws JSONException {
		// A ReplayChatMsg instance serves as the comparator, so messages it ranks as equal are
		// kept only once.
		chatMessages = new TreeSet<ReplayChatMsg>(new ReplayChatMsg());
		for (int t = 0; t < chatArray.length(); t++) {
			ReplayChatMsg chatMsg = new ReplayChatMsg(
					chatArray.getJSONObject(t));
			chatMessages.add(chatMsg);
		}

		if (listener != null) {
			listener.onChatMessage(chatMessages);
		}
	}

	/**
	 * 解析问题信息
	 * 
	 * @param questionArray
	 * @throws JSONException
	 */
	private void parseQuestions(JSONArray questionArray) throws JSONException {
		questionsById = new HashMap<String, ReplayQAMsg>();
		for (int t = 0; t < questionArray.length(); t++) {
			ReplayQAMsg questionMsg = new ReplayQAMsg();
			questionMsg.setQuestionMsg(questionArray.getJSONObject(t));
			// A later question with the same id replaces the earlier one.
			questionsById.put(questionMsg.getReplayQuestionMsg()
					.getQuestionId(), questionMsg);
		}
	}

	/**
	 * 解析回答信息
	 * 
	 * @param answerArray
	 * @throws JSONException
	 */
	private void parseAnswers(JSONArray answerArray) throws JSONException {
		for (int t = 0; t < answerArray.length(); t++) {
			// Answers with isPrivate equal to 1 are skipped, and an answer whose encryptId matches
			// no question id is dropped.
			if (answerArray.getJSONObject(t).getInt("isPrivate") != 1) {// 没有私聊
				String encryptId = answerArray.getJSONObject(t).getString(
						"encryptId");
				if (questionsById.get(encryptId) != null) {
					questionsById.get(encryptId).setAnswerMsg(
							answerArray.getJSONObject(t));
				}
			}
		}
	}

	private void notifyQuestionAnswers() {
		// Questions are sorted from the map values with a ReplayQAMsg instance as comparator;
		// questions without an answer are included too.
		sortedQuestions = new TreeSet<ReplayQAMsg>(new ReplayQAMsg());
		sortedQuestions.addAll(questionsById.values());

		if (listener != null) {
			listener.onQuestionAnswer(sortedQuestions);
		}
	}
}
