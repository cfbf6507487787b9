/*
 * Binds lottery, roll-call, vote and prize events on a socket to DWLiveListener callbacks, and
 * sends roll-call and vote replies back. Unlike the chat handler, this class holds state. The
 * start_rollcall handler stores a roll-call id and publisher id, and the start_vote handler stores
 * a vote id and publisher id; sendRollCall and sendVoteResult copy those values into their
 * replies. A reply should therefore follow the matching start event on the same instance, because
 * a later start overwrites the stored ids. None of these handlers check the template chat view.
 */
package com.bokecc.sdk.mobile.live.socket;

import android.util.Log;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import com.bokecc.sdk.mobile.live.DWLiveListener;
import com.bokecc.sdk.mobile.live.pojo.Viewer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动相关类
 *
 */
public final class SocketEventHandler {

	/**
	 * These are written by the start_rollcall handler and read by sendRollCall. They stay null
	 * until the first roll call arrives.
	 */
	private String rollcallId;
	private String rollcallPublisherId;

	/**
	 * These are written by the start_vote handler and read by both sendVoteResult overloads. A
	 * stop_vote does not clear them.
	 */
	private String voteId;
	private String votePublisherId;

	/**
	 * 注册开始抽奖活动监听回调
	 */
	public void registStartLotteryListener(final DWLiveListener listener, Socket chatSocketIO) {

		if (listener == null || chatSocketIO == null) {
			return;
		}

		// 抽奖活动
		chatSocketIO.on(SocketEventString.START_LOTTERY, new Emitter.Listener() {
			@Override
			public void call(Object... args) {

				try {

					JSONObject lotteryObj = new JSONObject(args[0].toString());
					// Only lotteryId is read. Any other fields in the payload are ignored.
					String lotteryId = lotteryObj.getString("lotteryId");

					listener.onStartLottery(lotteryId);

				} catch (JSONException e) {
					Log.e(SocketEventHandler.class.getSimpleName(), e.getLocalizedMessage());
				}
			}
		});

	}
	
	/**
     * 注册停止抽奖活动监听回调
     */
    public void registStopLotteryListener(final DWLiveListener listener, Socket chatSocketIO) {

        if (listener == null || chatSocketIO == null) {
            return;
        }
        
        chatSocketIO.on(SocketEventString.STOP_LOTTERY, new Emitter.Listener() {
            
            @Override
            public void call(Object... args) {
                
                try {
                    JSONObject lotteryObj = new JSONObject(args[0].toString());
                    String lotteryId = lotteryObj.getString("lotteryId");

                    listener.onStopLottery(lotteryId);

                } catch (JSONException e) {
                    Log.e(SocketEventHandler.class.getSimpleName(), e.getLocalizedMessage());
                }
                
            }
        });
        
    }
	
	/**
     * 注册中奖监听回调
     */
    public void registWinLotteryListener(final DWLiveListener listener, Socket chatSocketIO,
            final Viewer viewer) {

        if (listener == null || chatSocketIO == null) {
            return;
        }
        
        chatSocketIO.on(SocketEventString.WIN_LOTTERY, new Emitter.Listener() {
            
            @Override
            public void call(Object... args) {
                
                try {
                    JSONObject lotteryObj = new JSONObject(args[0].toString());
                    int remainNum = lotteryObj.getInt("remainNum");
                    String lotteryCode = lotteryObj.getString("lotteryCode");
                    String viewerId = lotteryObj.getString("viewerId");
                    String viewerName = lotteryObj.getString("viewerName");
                    String lotteryId = lotteryObj.getString("lotteryId");
                    
                    // When remainNum is positive, for example 2, onStartLottery(lotteryId) fires
                    // again before the result is reported. When it is 0, only the result is
                    // reported.
                    if (remainNum > 0) {
                        listener.onStartLottery(lotteryId);
                    }
                    // A win needs both the id and the name to match the local viewer. Other
                    // viewers get false with a null code, but still receive the winner's name.
                    if (viewer.getId().equals(viewerId) && viewer.getName().equals(viewerName)) {
                        listener.onLotteryResult(true, lotteryCode, lotteryId, viewerName);
                    } else {
                        listener.onLotteryResult(false, null, lotteryId, viewerName);
                    }
                    

                } catch (JSONException e) {
                    Log.e(SocketEventHandler.class.getSimpleName(), e.getLocalizedMessage());
                }
                
            }
        });
        
    }

	/**
	 * 注册签到活动监听回调
	 */
	public void registRollCallListener(final DWLiveListener listener, Socket chatSocketIO) {

		if (listener == null || chatSocketIO == null) {
			return;
		}
		// 发起签到
		chatSocketIO.on(SocketEventString.START_ROLLCALL, new Emitter.Listener() {
			@Override
			public void call(Object... args) {

				try {
					JSONObject rollcallObj = new JSONObject(args[0].toString());
					// "duration" is passed to onRollCall as the interval. The two ids are kept so
					// that sendRollCall can echo them back.
					int interval = rollcallObj.getInt("duration");
					rollcallId = rollcallObj.getString("rollcallId");
					rollcallPublisherId = rollcallObj.getString("publisherId");

					listener.onRollCall(interval);

				} catch (JSONException e) {
					Log.e(SocketEventHandler.class.getSimpleName(), e.getLocalizedMessage());
				}
			}
		});

	}

	/**
	 * 发送签到回应
	 */
	public void sendRollCall(Socket chatSocketIO, String loginUserId, String loginUserName) {

		if (chatSocketIO == null) {
			return;
		}
		// A disconnected socket drops the reply silently, since this method has no listener to
		// inform.
		if (!chatSocketIO.connected()) {
			return;
		}
		try {
			JSONObject rollcallAnswerObj = new JSONObject();
			// org.json's put removes a key when its value is null. If no roll call has arrived, or
			// a login value is null, that key is simply left out of the reply.
			rollcallAnswerObj.put("userId", loginUserId);
			rollcallAnswerObj.put("userName", loginUserName);
			rollcallAnswerObj.put("rollcallId", rollcallId);
			rollcallAnswerObj.put("publisherId", rollcallPublisherId);
			// The reply is sent as a JSON string, not as a JSONObject.
			chatSocketIO.emit(SocketEventString.ANSWER_ROLLCALL, new Object[]{rollcallAnswerObj.toString()});
		} catch (JSONException e) {
			Log.e(SocketEventHandler.class.getSimpleName(), e.getLocalizedMessage());
		}
	}

	/**
	 * 注册发起问卷监听回调
	 */
	public void registStartVoteListener(final DWLiveListener listener, Socket chatSocketIO) {
		if (listener == null || chatSocketIO == null) {
			return;
		}

		chatSocketIO.on(SocketEventString.START_VOTE, new Emitter.Listener() {
			@Override
			public void call(Object... args) {

				try {
					JSONObject voteObj = new JSONObject(args[0].toString());
					// "voteCount" and "voteType" go to onVoteStart as its two int arguments, and
					// the ids are stored for the reply.
					int operationCount = voteObj.getInt("voteCount");
					int voteType = voteObj.getInt("voteType");
					voteId = voteObj.getString("voteId");
					votePublisherId = voteObj.getString("publisherId");
					// 监听开始问卷
					listener.onVoteStart(operationCount, voteType);

				} catch (JSONException e) {
					Log.e(SocketEventHandler.class.getSimpleName(), e.getLocalizedMessage());
				}

			}
		});

	}

	/**
	 * 注册停止问卷监听回调
	 */
	public void registStopVoteListener(final DWLiveListener listener, Socket chatSocketIO) {

		if (listener == null || chatSocketIO == null) {
			return;
		}

		chatSocketIO.on(SocketEventString.STOP_VOTE, new Emitter.Listener() {
			// The stop event's payload is not read, and the stored vote ids remain set after it.
			@Override
			public void call(Object... args) {
				// 结束问卷
				listener.onVoteStop();
			}
		});

	}

	/**
	 * 注册问卷结果监听回调
	 */
	public void registVoteResultListener(final DWLiveListener listener, Socket chatSocketIO) {

		if (listener == null || chatSocketIO == null) {
			return;
		}

		chatSocketIO.on(SocketEventString.VOTE_RESULT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {

				try {
					// The whole parsed object is handed over, so the listener reads the result
					// fields itself.
					JSONObject voteObj = new JSONObject(args[0].toString());
					// 推送问卷结果
					listener.onVoteResult(voteObj);

				} catch (JSONException e) {
					Log.e(SocketEventHandler.class.getSimpleName(), e.getLocalizedMessage());
				}

			}
		});

	}

	/**
	 * 注册发送奖品监听回调
	 */
	public void registPrizeSendListener(final DWLiveListener listener, Socket chatSocketIO) {

		if (listener == null || chatSocketIO == null) {
			return;
		}

		// 发送奖品
		chatSocketIO.on(SocketEventString.PRIZE_SEND, new Emitter.Listener() {
			@Override
			public void call(Object... args) {

				try {
					JSONObject prizeObj = new JSONObject(args[0].toString());
					// The winner's id and name are passed through without any comparison to the
					// local viewer, unlike win_lottery.
					String prizeViewerId = prizeObj.getString("viewerId");
					String prizeViewerName = prizeObj.getString("viewerName");
					int prizeType = prizeObj.getInt("type");
					listener.onPrizeSend(prizeType, prizeViewerId, prizeViewerName);

				} catch (JSONException e) {
					Log.e(SocketEventHandler.class.getSimpleName(), e.getLocalizedMessage());
				}
			}
		});
	}

	/**
	 * 发送问卷结果
	 */
	public void sendVoteResult(Socket chatSocketIO, int optionNum) {

		if (chatSocketIO == null) {
			return;
		}

		if (!chatSocketIO.connected()) {
			return;
		}

		try {
			JSONObject rollcallAnswerObj = new JSONObject();
			// The single choice is written under "voteOption" as an int, for example 1 gives
			// "voteOption":1.
			rollcallAnswerObj.put("voteId", voteId);
			rollcallAnswerObj.put("voteOption", optionNum);
			rollcallAnswerObj.put("publisherId", votePublisherId);
			chatSocketIO.emit(SocketEventString.REPLY_VOTE, new Object[]{rollcallAnswerObj.toString()});
		} catch (JSONException e) {
			Log.e(SocketEventHandler.class.getSimpleName(), e.getLocalizedMessage());
		}

	}

	/**
	 * 发送问卷结果(多选)
	 */
	public void sendVoteResult(Socket chatSocketIO, ArrayList<Integer> optionNums) {

		if (chatSocketIO == null) {
			return;
		}

		if (!chatSocketIO.connected()) {
			return;
		}

		try {
			JSONObject rollcallAnswerObj = new JSONObject();
			rollcallAnswerObj.put("voteId", voteId);
			// The multi-choice overload uses the same event and keys, but "voteOption" holds an
			// array. For example, the list [0, 2] gives "voteOption":[0,2].
			rollcallAnswerObj.put("voteOption", new JSONArray(optionNums));
			rollcallAnswerObj.put("publisherId", votePublisherId);
			chatSocketIO.emit(SocketEventString.REPLY_VOTE, new Object[]{rollcallAnswerObj.toString()});
		} catch (JSONException e) {
			Log.e(SocketEventHandler.class.getSimpleName(), e.getLocalizedMessage());
		}

	}
}
