// Stand-in for the phone's GPU, used by tests only: runs a test under Robolectric with libGDX's Android
// backend instrumented, so that ShadowAndroidGraphics answers in place of the device's EGL.
package com.veltelin.circles.device;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class DeviceRunner extends RobolectricTestRunner {
	public DeviceRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.addInstrumentedPackage("com.badlogic.gdx.backends.android")
				.build();
	}
}
