package com.pridalor.nm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pridalor.nm.view.ActivationView;

import org.junit.Test;

/**
 * The app's start (README): StartupScreen on a fresh install, against the server stand-in. Leaves
 * target/screens/start.png and prints the texts on the screen.
 */
public class StartAppTest extends AppTest {

	@Test
	public void freshInstallShowsTheActivationForm() throws Exception {
		launch();
		// Waits for the first message 1 before the screen is captured. Message 70 is also sent by
		// then.
		waitFor(() -> !server.store().messages(1).isEmpty());

		System.out.println("Screen: " + screenshot("start").getAbsolutePath());
		System.out.println("Texts: " + texts());
		assertTrue(top() instanceof ActivationView);
		assertFalse(server.store().messages(70).isEmpty());
		assertFalse(texts().isEmpty());
	}
}
