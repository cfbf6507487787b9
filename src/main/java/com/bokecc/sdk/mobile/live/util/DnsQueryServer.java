/*
 * Checks within a time limit whether a host name resolves, by running the lookup on a worker
 * thread and joining it. resolve fills the shared host, done and resolved fields, then starts this
 * instance as the worker's Runnable and waits; run records the outcome. Each instance allows one
 * resolve call, and never from the main thread.
 */
package com.bokecc.sdk.mobile.live.util;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class DnsQueryServer implements Runnable {

	private Context appContext;
	private String TAG = "DnsQueryServer";
	private String host;
	/**
	 * Replaced only by a positive timeout passed to resolve.
	 */
	private int timeoutMs = 3000; // 默认解析操作总共超时时间
	private Thread worker;
	private boolean done;
	private boolean resolved;

	private DnsQueryServer(Context context) {
		// Only the application context is kept.
		this.appContext = context.getApplicationContext();
	}

	// 创建一个DNS解析器对象
	// 例如：
	// DnsQueryServer serve = DnsQueryServer.create(context);
	public synchronized static DnsQueryServer create(Context context) {
		return new DnsQueryServer(context);
	}

	// 执行域名解析操作,返回解析是否成功，此操作是阻塞调用
	//
	// 参数：host - 待解析主机
	// 参数：timeoutMs -小于等于零时使用默认值3000ms
	// 返回值：是否成功解析域名
	public boolean resolve(String host, int timeoutMs) {
		// worker is set on the first call and never cleared, so a second call on the same instance
		// throws.
		if (this.worker != null) {
			// 不能重复使用，过期的就不要在继续使用
			throw new RuntimeException("DnsQueryServer has expired.");
		}

		// do not call this method on main thread.
		if (isOnMainThread()) {
			throw new RuntimeException(
					"Never call this method on UI thread");
		}

		this.host = host;
		// resolved starts true, and run sets it false only on UnknownHostException, so a lookup
		// that returns a non-IPv4 address still counts as resolved.
		this.resolved = true;
		this.done = false;

		if (timeoutMs > 0) {
			this.timeoutMs = timeoutMs;
		}
		this.worker = new Thread(this);
		this.worker.start();

		try {
			// Returns when the worker finishes or when timeoutMs passes, whichever comes first.
			this.worker.join(this.timeoutMs);
		} catch (InterruptedException e) {
			Log.e(TAG, "thread is Interrupted");
			return false;
		}

		// When done is not seen, the answer falls back to whether the worker has ended; a lookup
		// still running after 3000 ms gives false.
		if (this.done) {
			Log.e(TAG, "has resloved result = " + this.resolved);
			return resolved;
		} else {
			Log.e(TAG, "not resloved check the thread state "
					+ this.worker.isAlive());
			return !this.worker.isAlive();
		}
	}

	private boolean isOnMainThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	@Override
	public void run() {
		try {
			// getByName blocks this worker thread, which is why the caller waits with a bounded
			// join.
			InetAddress addr = InetAddress.getByName(host);
			if (addr instanceof Inet4Address) {
				String ip = addr.getHostAddress();
				Log.e(TAG, "resolved result " + ip);
				resolved = true;
			}
		} catch (UnknownHostException e) {
			Log.e(TAG, "can't trans host to ip");
			resolved = false;
		} finally {
			done = true;
		}
	}

}
