package com.nordavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;

public class HomeTest extends AppTest {
	@Test
	public void startUpOpensHomeWithTheConfiguredTiles() {
		Activity home = AppHost.startApp();
		assertTrue(home instanceof HomeGridActivity);
		AppHost.runUntil(() -> AppHost.findText(home.getWindow().getDecorView(), "Noticias") != null, 5000);
		assertTrue(AppHost.tapItem(home, "Noticias"));
		assertEquals(NoticiasGridActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
