package com.example.changchun.happykitchen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import mcdc.McdcServer;

import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Tests run the app in Robolectric against the backend replacement, started once on a free loopback port. */
@RunWith(AppTestBase.Runner.class)
public abstract class AppTestBase {

	/** Starts the server before any app class loads, so that MouthpieceUrl.base_url points at it. */
	public static class Runner extends RobolectricTestRunner {
		public static final McdcServer SERVER = McdcServer.start(0);

		static {
			System.setProperty("happykitchen.base_url", SERVER.baseUrl());
		}

		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquireClass(Runner.class).doNotAcquirePackage("mcdc").build();
		}
	}

	public static final McdcServer SERVER = Runner.SERVER;

	/** Runs the main looper (its clock too), where the app's HTTP answers arrive, until the condition holds. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
