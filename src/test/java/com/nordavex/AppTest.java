package com.nordavex;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.ApiServer;
import com.nordavex.data.User;

/** Base of the app's tests: each test runs against its own stubs/api on the port the configuration names. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected HttpServer server;
	private ServerSocket down;

	@Before
	public void startHost() throws Exception {
		data = dataDir();
		for (long end = System.currentTimeMillis() + 600000; server == null; Thread.sleep(200)) {
			try {
				server = ApiServer.start(8089, data);
			} catch (BindException e) { // another run holds the port: wait for it
				if (System.currentTimeMillis() > end) throw e;
			}
		}
		AppHost.bindSpiceService();
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // phones and tablets are touchscreens
		User.eraseData(RuntimeEnvironment.getApplication()); // User keeps the last test's user in static fields
	}

	/** Stops the API stand-in as a server that is down: its port stays held, closing each connection unanswered,
	 *  so that no other run's server answers in its place. */
	protected void stopServer() throws Exception {
		server.stop(0);
		server = null;
		for (long end = System.currentTimeMillis() + 600000; down == null; Thread.sleep(200)) {
			try {
				down = new ServerSocket(8089, 50, InetAddress.getLoopbackAddress());
			} catch (BindException e) {
				if (System.currentTimeMillis() > end) throw e;
			}
		}
		ServerSocket socket = down;
		Thread closer = new Thread(() -> { try { while (true) socket.accept().close(); } catch (IOException e) { /* closed by stopHost */ } });
		closer.setDaemon(true);
		closer.start();
	}

	/** The folder the API stand-in serves: a copy of stubs/api/data that a test may change (AppHost.put). */
	protected File data;

	protected File dataDir() throws Exception {
		return AppHost.dataCopy();
	}


	@After
	public void stopHost() throws IOException {
		if (server != null) server.stop(0);
		if (down != null) down.close();
	}
}
