package com.nordavex;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import api.ApiServer;

/** Base of the app's tests: each test runs against its own stubs/api on the port the configuration names. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected HttpServer server;

	@Before
	public void startHost() throws Exception {
		File data = data();
		for (long end = System.currentTimeMillis() + 600000; server == null; Thread.sleep(200)) {
			try {
				server = ApiServer.start(8089, data);
			} catch (BindException e) { // another run holds the port: wait for it
				if (System.currentTimeMillis() > end) throw e;
			}
		}
		AppHost.bindSpiceService();
	}

	/** The data stubs/api serves; a test class may serve AppHost.dataCopy() instead. */
	protected File data() throws IOException {
		return new File("stubs/api/data");
	}

	@After
	public void stopHost() {
		if (server != null) server.stop(0);
	}
}
