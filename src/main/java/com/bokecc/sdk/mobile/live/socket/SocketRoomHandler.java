/*
 * Binds Socket.IO event listeners that turn room messages into DWLiveListener callbacks and
 * document-view updates. Page and animation events are parsed, then held back 1300 ms or 3000 ms
 * on a background thread, depending on the room's delay time. After that they are replayed on the
 * web view's thread as JavaScript calls, and each one is stored in lastPageScript and clears
 * historyDocChange. The docMode field decides whether those scripts run at once. changeDocModeType
 * later replays either the entry snapshot or the last stored script on a return to normal mode.
 * Room-setting events track the video/document layout in videoMain so that only changes are
 * reported.
 */
package com.bokecc.sdk.mobile.live.socket;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import com.bokecc.sdk.mobile.live.DWLive;
import com.bokecc.sdk.mobile.live.DWLiveListener;
import com.bokecc.sdk.mobile.live.logging.LogHelper;
import com.bokecc.sdk.mobile.live.pojo.PageInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.rtc.RtcClient;
import com.bokecc.sdk.mobile.live.widget.DocImageView;
import com.bokecc.sdk.mobile.live.widget.DocView;
import com.bokecc.sdk.mobile.live.widget.DocWebView;

import org.json.JSONException;
import org.json.JSONObject;

public final class SocketRoomHandler {
	// 上一条动画或翻页脚本
	private String lastPageScript = null;
	/**
	 * Read inside the posted runnables: only NORMAL_MODE lets an incoming page or animation script
	 * run, otherwise it is just remembered.
	 */
	private DWLive.DocModeType docMode;
	/**
	 * Document metadata from room entry, passed verbatim as the argument of window.resetWithMeta;
	 * any later page or animation event sets it to null so the newer lastPageScript is replayed
	 * instead.
	 */
	private String historyDocChange = null;

	// 视频模式 or 文档模式
	private Boolean videoMain;

	public void setDocModeType(DWLive.DocModeType docMode) {
		this.docMode = docMode;
	}

	// 改变文档显示模式
	public void changeDocModeType(DWLive.DocModeType docMode, final DocView docView) {
		// The mode is stored before the view check, so page and animation events still see the new
		// mode when no view is available.
		this.docMode = docMode;
		if (docView == null || docView.getWebView() == null) {
			return ;
		}
		// 如果文档模式时普通模式，需要展示当前页
		if (this.docMode == DWLive.DocModeType.NORMAL_MODE) {
			if (!TextUtils.isEmpty(historyDocChange)) {
				// evaluateJavascript exists from API 19; older versions run the same script as a
				// javascript: URL.
				if (Build.VERSION.SDK_INT >= 19) {
					docView.getWebView().evaluateJavascript("window.resetWithMeta(" + historyDocChange + ")", null);
				} else {
					docView.getWebView().loadUrl("javascript:window.resetWithMeta(" + historyDocChange + ")");
				}
			} else if (!TextUtils.isEmpty(lastPageScript)){
				// The stored script is already a javascript: URL, so it is loaded as is through
				// the view's message queue.
				docView.getWebView().post(new Runnable() {
					@Override
					public void run() {
						docView.getWebView().loadUrl(lastPageScript);
					}
				});
			}
		}
	}

	// 设置当前进房时的文档信息
	public void setHistoryDocChangeInfo(String historyDocChangeInfo) {
		this.historyDocChange = historyDocChangeInfo;
	}

	/**
	 * 注册广播消息监听
	 */
	public void registBroadcastMsgListener(Socket socket,
			final DWLiveListener listener) {
		if (socket == null || listener == null) {
			return;
		}
		socket.on("broadcast_msg", new Emitter.Listener() {

			@Override
			public void call(Object... args) {
				// A null or empty payload ends here with no callback.
				if (args[0] == null || args[0].toString().isEmpty()) {
					return;
				}
				try {
					// The payload's value field is itself JSON text, and the content field of that
					// inner object is what the listener receives.
					JSONObject jsonObject = new JSONObject(args[0].toString());
					String broadcastString = jsonObject.getString("value");

					JSONObject jsonBroadcast = new JSONObject(broadcastString);
					String broadcastMsg = jsonBroadcast.getString("content");
					listener.onBroadcastMsg(broadcastMsg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 注册翻页监听
	 */
	public void registPageChangeListener(final Context context, Socket socket,
										 final DWLiveListener listener, final TemplateInfo templateInfo,
										 final DocView docView, final boolean isPdf) {
		if (socket == null || templateInfo == null || docView == null) {
			return;
		}
		// A pdfView of "0" in the template means no page listener is registered at all.
		if ("0".equals(templateInfo.getPdfView())) {
			return;
		}
		final DocImageView imageView = docView.getImageView();
		final DocWebView webView = docView.getWebView();
		socket.on("page_change", new Emitter.Listener() {

			@Override
			public void call(Object... args) {
				try {
					String data = args[0].toString();
					final JSONObject jsonData = new JSONObject(data);
					final PageInfo pageInfo = new PageInfo(
							jsonData.getJSONObject("value"), isPdf);
					// Each event gets its own thread; with a room delay time of 0 it sleeps 1300
					// ms, with any other value 3000 ms, before touching the view.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(DWLive.getInstance().getRoomInfo().getDelayTime() == 0 ? 1300 : 3000);
							} catch (InterruptedException e) {
								Log.e("SocketRoomHandler", e.getMessage());
							}
							// The script is stored even outside normal mode, so changeDocModeType
							// can replay it later.
							webView.post(new Runnable() {
								@Override
								public void run() {
									if (DWLive.DocModeType.NORMAL_MODE == docMode) {
										Log.e("SocketRoomHandler", "收到翻页：javascript:pageChange("+jsonData.toString()+")");
										webView.loadUrl("javascript:pageChange("+jsonData.toString()+")");
										imageView.setBackgroundBitmap(pageInfo);
									}
									lastPageScript = "javascript:pageChange("+jsonData.toString()+")";
									historyDocChange = null;
								}
							});
							// The callback runs on the background thread after the view work is
							// posted, whatever the document mode.
							if (listener != null) {
								listener.onPageChange(pageInfo.getDocId(),
										pageInfo.getFileName(),
										pageInfo.getPageIndex(),
										pageInfo.getTotalPage());
							}
						}
					}).start();
				} catch (JSONException e) {
					Log.e("SocketRoomHandler", e.getMessage());
				}
			}
		});
	}

	/**
	 * 注册动画监听
	 */
	public void registPageAnimationListener(Socket socket,
			final TemplateInfo templateInfo, final DocImageView imageView, final DocWebView webView) {
		if (socket == null || templateInfo == null || imageView == null) {
			return;
		}
		socket.on("animation_change", new Emitter.Listener() {

			@Override
			public void call(Object... args) {
				// Unlike registPageChangeListener, pdfView is checked at each event rather than
				// once at registration.
				if ("0".equals(templateInfo.getPdfView())) {
					return;
				}
				String data = args[0].toString();
				JSONObject jsonData;
				try {
					jsonData = new JSONObject(data);
					final JSONObject animationChangedValue = jsonData.getJSONObject("value");
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(DWLive.getInstance().getRoomInfo().getDelayTime() == 0 ? 1300 : 3000);
							} catch (InterruptedException e) {
								Log.e("SocketRoomHandler", e.getMessage());
							}
							webView.post(new Runnable() {
								@Override
								public void run() {
									if (DWLive.DocModeType.NORMAL_MODE == docMode) {
										Log.e("SocketRoomHandler", "收到动画：javascript:animationChange("+animationChangedValue.toString()+")");
										webView.loadUrl("javascript:animationChange("+ animationChangedValue.toString() +")");
										// An animation also makes the web view visible, where a
										// page change instead sets the image view's background
										// bitmap.
										webView.setVisibility(View.VISIBLE);
									}
									lastPageScript = "javascript:animationChange("+ animationChangedValue.toString() +")";
									historyDocChange = null;
								}
							});
						}
					}).start();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 注册房间配置监听
	 */
	public void registRoomSettingListener(final RtcClient rtcClient,
			final DWLiveListener listener, Socket socket) {
		if (rtcClient == null || listener == null || socket == null) {
			return;
		}
		socket.on("room_setting", new Emitter.Listener() {

			@Override
			public void call(final Object... args) {
				// The raw payload is logged before parsing, so malformed settings are still
				// recorded.
				LogHelper.getInstance().writeLog("收到当前房间设置信息："+args[0].toString());
				try {
					JSONObject jsonObject = new JSONObject(args[0].toString());
					// A true is_ban is passed to DWLive.notifyBanStream with ban_reason; if
					// ban_reason is missing, the JSONException skips the rest of this handler.
					if (jsonObject.has("is_ban") && jsonObject.getBoolean("is_ban")) {
						String reason = jsonObject.getString("ban_reason");
						DWLive.getInstance().notifyBanStream(reason);
					}
					// A payload without allow_speak_interaction stops here, so any layout change
					// it carries is ignored too.
					if (!jsonObject.has("allow_speak_interaction")) {
						return;
					}
					// 判断显示模式变化
					if (jsonObject.has("layout_video_main")) {
						// The value is compared as text, so both a boolean true and the string
						// "true" count; anything else is false.
						boolean videoMainCurr = "true".equalsIgnoreCase(jsonObject.getString("layout_video_main"));
						// Example: a first true is stored silently; a later false calls
						// onSwitchVideoDoc(false); another false calls nothing.
						if (videoMain == null) {
							videoMain = videoMainCurr;
						} else {
							if (videoMainCurr != videoMain) {
								videoMain = videoMainCurr;
								listener.onSwitchVideoDoc(videoMain);
							}
						}
					}
					boolean allowSpeakInteraction = jsonObject.getBoolean("allow_speak_interaction");
					rtcClient.updateAllowSpeakStatus(allowSpeakInteraction);
				} catch (JSONException exception) {
					Log.e("SocketRoomHandler", exception.getLocalizedMessage());
				}
			}
		});
	}

	/**
	 * 注册信息监听
	 */
	public void registInformationListener(final DWLiveListener listener,
			Socket socket) {
		if (listener == null || socket == null) {
			return;
		}
		socket.on("information", new Emitter.Listener() {

			@Override
			public void call(Object... args) {
				// The payload goes through toString, so a JSON object reaches the listener as its
				// text.
				String content = args[0].toString();
				listener.onInformation(content);
			}
		});
	}

	/**
	 * 注册通知监听
	 */
	public void registNotificationListener(final DWLiveListener listener,
			Socket socket) {
		if (listener == null || socket == null) {
			return;
		}
		socket.on("notification", new Emitter.Listener() {

			@Override
			public void call(Object... args) {
				// The payload must be a String; any other type fails the cast.
				String content = (String) args[0];
				listener.onNotification(content);
			}
		});
	}

	/**
	 * 注册封禁监听
	 */
	public void registBanStreamListener(final DWLiveListener listener,
			Socket socket) {
		if (listener == null || socket == null) {
			return;
		}
		socket.on("ban_stream", new Emitter.Listener() {

			@Override
			public void call(Object... args) {
				try {
					// The ban flag is set on the shared RoomInfo before parsing, so it is recorded
					// even when the reason cannot be read.
					RoomInfo roomInfo = DWLive.getInstance().getRoomInfo();
					if (roomInfo != null) {
						roomInfo.setIsBan(1);
					}
                    JSONObject jsonObject = new JSONObject(args[0].toString());
                    String reason = jsonObject.getString("reason");
					listener.onBanStream(reason);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 注册解禁监听
	 */
	public void registUnbanStreamListener(final DWLiveListener listener,
			Socket socket) {
		if (listener == null || socket == null) {
			return;
		}
		socket.on("unban_stream", new Emitter.Listener() {

			@Override
			public void call(Object... args) {
				RoomInfo roomInfo = DWLive.getInstance().getRoomInfo();
				if (roomInfo != null) {
					roomInfo.setIsBan(0);
				}
				listener.onUnbanStream();
			}
		});
	}

	/**
	 * 注册请求播放码流监听
	 */
	public void registSwitchSourceListener(final DWLiveListener listener,
			Socket socket) {
		if (listener == null || socket == null) {
			return;
		}
		socket.on("switch_source", new Emitter.Listener() {

			@Override
			public void call(Object... args) {
				// The payload must be a String user id, or the cast fails.
				String userId = (String) args[0];
				listener.onSwitchSource(userId);
			}
		});
	}

	/**
	 * 注册被踢下线监听
	 */
	public void registKickOutListener(final DWLive dwLive, final DWLiveListener listener,
			Socket socket) {
		if (dwLive == null || listener == null || socket == null) {
			return;
		}
		socket.on("kick_out", new Emitter.Listener() {

			@Override
			public void call(Object... args) {
				try {
					JSONObject jsonObject = new JSONObject(args[0].toString());
					String kickOutType = jsonObject
							.getString("kick_out_type");
					// Playback is stopped before the listener hears of the kick, and the type
					// string is turned into an int.
					dwLive.stop();
					listener.onKickOut(Integer.valueOf(kickOutType));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 发送请求更新人数指令
	 */
	public void sendRoomUserCount(Socket socket) {
		if (socket != null && socket.connected()) {
			// The request is sent only while connected; the reply comes back on the same event
			// name, through registRoomUserCountListener.
			socket.emit("room_user_count", new Object[0]);
		}
	}

	/**
	 * 注册人数监听
	 */
	public void registRoomUserCountListener(final DWLiveListener listener,
			Socket socket) {
		if (listener == null || socket == null) {
			return;
		}
		socket.on("room_user_count", new Emitter.Listener() {

			@Override
			public void call(Object... args) {
				try {
					// A null count is reported as 0; an unparsable one is caught by the broad
					// Exception and only logged.
					if (args[0] == null) {
						listener.onUserCountMessage(0);
						return;
					}
					int userCount = Integer.parseInt(args[0].toString());
					listener.onUserCountMessage(userCount);
				} catch (Exception e) {
					Log.e("SocketRoomHandler", e.getMessage());
				}
			}
		});
	}

	/**
	 * Clears layout tracking so the next layout_video_main value is recorded without firing
	 * onSwitchVideoDoc.
	 */
	public void setVideoMainNULL() {
		videoMain = null;
	}

}
