/*
 * Groups one replayed question with its answers and orders such groups by the question's time.
 * Callers set the question with setQuestionMsg and add answers one at a time with setAnswerMsg.
 * The answers are kept in a TreeSet ordered by answer time.
 */
package com.bokecc.sdk.mobile.live.replay.pojo;

import java.util.Comparator;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplayQAMsg implements Comparator<ReplayQAMsg> {
    private ReplayQuestionMsg questionMsg;
    /**
     * The empty ReplayAnswerMsg is used only as the comparator, not as an answer.
     */
    private TreeSet<ReplayAnswerMsg> answerMsgs = new TreeSet<ReplayAnswerMsg>(new ReplayAnswerMsg());
    private int time;

    public void setQuestionMsg(JSONObject questionJsonObject) throws JSONException {
        // time is assigned before the question is built. If the question constructor then throws,
        // time already holds the new value while questionMsg keeps its old one.
        this.time = questionJsonObject.getInt("time");
        this.questionMsg = new ReplayQuestionMsg(questionJsonObject);
    }

    public void setAnswerMsg(JSONObject answerJsonObject) throws JSONException {
        this.answerMsgs.add(new ReplayAnswerMsg(answerJsonObject));
    }

    public int getTime() {
        return time;
    }

    public ReplayQuestionMsg getReplayQuestionMsg() {
        return questionMsg;
    }

    public TreeSet<ReplayAnswerMsg> getReplayAnswerMsgs() {
        return answerMsgs;
    }


    @Override
    public int compare(ReplayQAMsg replayQAMsg, ReplayQAMsg replayQAMsg2) {
        // Uses the time from setQuestionMsg, which is 0 until that method runs. Equal times give
        // 1, so groups sharing a time are both kept.
        Integer compareInt = replayQAMsg.getTime();
        Integer compareInt2 = replayQAMsg2.getTime();
        if (compareInt.equals(compareInt2))
            return 1;
        else
            return compareInt.compareTo(compareInt2);
    }

    @Override
    public String toString() {
        // questionMsg is dereferenced in both branches, so setQuestionMsg must have been called
        // first.
        if (answerMsgs == null)
            return "question:" + questionMsg.toString();
        else
            return "question:" + questionMsg.toString() + "answer:" + answerMsgs.toString();
    }
}
