package com.zentaria.foxappstore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Screens of the app on a phone-sized device, against the store server stand-in, which each test brings up and takes down. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public abstract class StoreScreens {

	@Before
	public void setUp() throws Exception {
		AppDriver.device();
		Store.up();
	}

	@After
	public void tearDown() {
		Store.down();
	}
}
