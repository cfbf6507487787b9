/*
 * Creates socket.io sockets and records each one in a static list, so that disconnectSocket can
 * tear them all down at once. Both public methods are synchronized on the class, so creating a
 * socket and disconnecting all of them never interleave. The private disconnectAll has no lock of
 * its own and relies on that.
 */
package com.bokecc.sdk.mobile.live.socket;

import android.text.TextUtils;
import android.util.Log;

import io.socket.client.Socket;
import io.socket.client.IO;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * 连接池
 *
 */
public class SocketIOPool {
	private static List<Socket> sockets = new ArrayList<>();

	/**
	 * 获取连接
	 *
	 * @param url     连接的url地址
	 * @param options socket.io连接参数
	 */
	public static synchronized Socket getSocketIO(String url, IO.Options options) throws URISyntaxException {
		try {
			// An empty or null url returns null without recording anything.
			if (TextUtils.isEmpty(url)) {
				return null;
			}
			Socket socket = IO.socket(url, options);
			sockets.add(socket);
			return socket;
		} catch (NullPointerException e) {
			Log.e(SocketIOPool.class.getName(), e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * 关闭所有连接
	 */
	public static synchronized void disConnectSocket() {

		disconnectAll();

	}

	/**
	 * 关闭所有socket.io连接
	 */
	private static void disconnectAll() {
		// The iterator's remove empties the list as it goes, so the next getSocketIO starts from
		// an empty pool.
		for (Iterator<Socket> iter = sockets.iterator(); iter.hasNext(); ) {
			iter.next().disconnect();
			iter.remove();
		}
	}
}
