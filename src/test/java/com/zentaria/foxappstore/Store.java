package com.zentaria.foxappstore;

import storeserver.StoreServer;

/** The store server stand-in, run in the tests' process so a test can take it down and bring it back. */
public class Store {
	private static StoreServer server;

	public static StoreServer up() throws Exception {
		if (server == null) {
			server = new StoreServer(StoreServer.PORT);
		}
		return server;
	}

	public static void down() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}
}
