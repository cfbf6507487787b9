/*
 * Runs a local HTTP server on the loopback address that answers requests through
 * DRMRequestHandler, with DRMResponseContent applied to each response. The constructor wires the
 * processor, the handler registry and the HttpService once. start binds a socket on a
 * system-chosen port and launches two worker threads that share that socket, the HttpService and
 * one context. Each worker accepts a connection, handles one request and then closes it, until the
 * RUNNING flag is cleared, and a worker that exits closes the server socket. Callers read the port
 * through getPort after start returns.
 */
package com.bokecc.sdk.mobile.drm;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import org.apache.http.HttpException;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;

/**
 * 本地播放web代理类，提供本地url播放支持
 */
public class DRMServer 
{
	/**
	 * Checked by both workers at the top of each loop; it is volatile so a stop called from
	 * another thread is seen by them.
	 */
	private volatile boolean RUNNING = false;
	private ServerSocket serverSocket;
	private int port;
	private BasicHttpProcessor httpprocessor = null;
	private BasicHttpContext httpContext = null;
	private HttpService httpService = null;
	private HttpRequestHandlerRegistry registry = null;
	private DRMRequestHandler drmRequestHandler;

	public DRMServer() 
	{
		httpContext = new BasicHttpContext();

		httpprocessor = new BasicHttpProcessor();
		httpprocessor.addInterceptor(new DRMResponseContent());
		
		httpService = new HttpService(httpprocessor, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());

		registry = new HttpRequestHandlerRegistry();
		drmRequestHandler = new DRMRequestHandler();
		
		// The "*" pattern sends every request path to the one shared handler.
		registry.register("*", drmRequestHandler);
		httpService.setHandlerResolver(registry);
	}

	/**
	 * 开始
	 * @throws IOException
	 */
	public void start() throws IOException 
	{
		RUNNING = true;

		// An existing open socket is kept across restarts, so the port stays the same.
		if (serverSocket == null || serverSocket.isClosed()) 
		{
			try 
			{
				serverSocket = new ServerSocket();
				serverSocket.setReuseAddress(true);
				serverSocket.bind(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 0));
				port = serverSocket.getLocalPort();
			} 
			catch (IOException e) 
			{
				// The logged port is the one from the previous bind, or 0 if there was none.
				Log.i("DRMServer error", e.getMessage() + " BP: " + port);
				throw e;
			}
		}

		Log.i("DRMServer", "server start. port: " + port);

		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				runServer();
			}
		}).start();
		
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				runServer();
			}
		}).start();
	}

	/**
	 * 停止
	 */
	public void stop() 
	{
		// Only clears the flag: a worker blocked in accept leaves its loop after the next
		// connection is handled or accept fails.
		RUNNING = false;
	}

	/**
	 * 获取端口
	 * @return
	 */
	public int getPort() 
	{
		return port;
	}

	/**
	 * 启动
	 */
	private void runServer() 
	{
		while (RUNNING) 
		{
			DefaultHttpServerConnection serverConnection = new DefaultHttpServerConnection();

			Socket socket = null;
			try 
			{
				socket = serverSocket.accept();
				serverConnection.bind(socket, new BasicHttpParams());
				httpService.handleRequest(serverConnection, httpContext);
			} 
			catch (IllegalStateException e) 
			{
				Log.i("http error", e+"");
			} 
			catch (IOException e) 
			{
				Log.i("http error", e.getMessage()+"");
			} 
			catch (HttpException e) 
			{
				Log.e("HTTP Error", e.getMessage(), e);
			} 
			finally 
			{
				if (socket != null) 
				{
					try 
					{
						socket.close();
					} 
					catch (Exception e) 
					{
						Log.e("socket error", e.getMessage()+"");
					}
				}
				try 
				{
					serverConnection.shutdown();
				} 
				catch (Exception e) 
				{
					Log.e("Server Connetion error", e.getMessage()+"");
				}
			}
		}
		Log.i("DRMServer", "close.");
		try {
			// Closing the shared socket makes the other worker's blocked accept throw, so that
			// worker also reaches the flag check.
			serverSocket.close();
		} catch (SocketException se) {
			Log.e("DRMServer error", se.getMessage()+"");
		} catch (IOException ioe) {
			Log.e("DRMServer error", ioe.getMessage()+"");
		}
		RUNNING = false;
	}

	/**
	 * 重置断开连接标识
	 */
	public void reset()
	{
		drmRequestHandler.resetCloseFlag();
	}

	/**
	 * 重置断开连接标识并重新启动服务
	 */
	public void resetLocalPlay() {
		//重置断开连接标识
		reset();
		stop();
		try {
			start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 断开当前播放链接
	 */
	public void disconnectCurrentStream() {
		// Runs disconnect on its own thread so this call returns without waiting for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				drmRequestHandler.disconnect();
			}
		}).start();
	}

	/**
	 * 设置请求失败重试次数
	 * @param requestRetryCount
	 */
	public void setRequestRetryCount(int requestRetryCount) {
		// Values below -1 are dropped; -1 and upward go to the handler unchanged.
		if (requestRetryCount < -1) {
			return;
		}
		drmRequestHandler.setRetryCount(requestRetryCount);
	}
	
}
