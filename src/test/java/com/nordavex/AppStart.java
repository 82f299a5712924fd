package com.nordavex;

import android.app.Activity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command: `mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`
 *  (add -Dqualifiers=sw600dp-w1024dp-h768dp-land for a tablet). Runs the app from its launcher against stubs/api. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		String qualifiers = System.getProperty("qualifiers", "");
		// Set before any activity is built, so the tablet qualifiers choose the resources of every
		// screen.
		if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
		AppTest host = new AppTest() {};
		host.startHost();
		try {
			Activity screen = AppHost.launch(SplashActivity.class, null);
			// Splash start-up waits on the server, hence 60 s; later screens get 2 s. The loop
			// ends when follow answers null.
			Activity next;
			while ((next = AppHost.follow(screen, screen instanceof SplashActivity ? 60000 : 2000)) != null) screen = next;
			// The condition never holds, so this simply runs the main looper for 1.5 s so that
			// late loads can draw.
			AppHost.runUntil(() -> false, 1500);
			String shown = AppHost.screenText(screen);
			System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + shown);
			System.out.println("saved " + AppHost.savePng(screen, qualifiers.contains("sw600") ? "start-tablet" : "start-phone"));
			AppHost.scrollTo(screen.getWindow().getDecorView(), null);
			StringBuilder more = new StringBuilder();
			// Keeps only lines absent from the first capture.
			for (String line : AppHost.screenText(screen).split("\n")) if (!List.of(shown.split("\n")).contains(line)) more.append(line).append('\n');
			if (more.length() > 0) System.out.println("-- scrolled down --\n" + more);
		} finally {
			// Frees port 8089 even when a step throws.
			host.stopHost();
		}
	}
}
