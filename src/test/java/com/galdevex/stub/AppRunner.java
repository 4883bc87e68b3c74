package com.galdevex.stub;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the app's tests under Robolectric against the stand-in server (stubs/server), started once
 * per JVM on free ports before any app class is loaded; the host setting points at it. This
 * package stays outside Robolectric's class loaders, so every test sees the same server.
 */
public class AppRunner extends RobolectricTestRunner {

	public static final StubServer server;

	static {
		try {
			server = StubServer.start(0, 0);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("galdevex.host", "http://127.0.0.1:" + server.getHttpPort());
		System.setProperty("galdevex.chat.host", "127.0.0.1");
		System.setProperty("galdevex.chat.port", "" + server.getChatPort());
	}

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.galdevex.stub").build();
	}
}
