/*
 * Gives each test a fresh Screens and stops its BackEnd afterwards; a subclass returns false from
 * signedIn to start signed out.
 */
package com.zalvilio.mobilemanager.activity;

import org.junit.After;
import org.junit.Before;

/**
 * A screen test: the back-end stand-in with its user, signed in unless signedIn() says otherwise.
 */
abstract class ScreenTest {
	Screens screens;

	boolean signedIn() {
		return true;
	}

	@Before
	public void startBackEnd() throws Exception {
		screens = new Screens(signedIn());
	}

	@After
	public void stopBackEnd() {
		screens.backEnd.stop();
	}
}
