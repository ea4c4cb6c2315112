// Stand-in for the phone's GPU, used by tests only: Robolectric has no EGL, so the check for
// OpenGL ES 2.0 answers yes; FakeGL then takes the GL calls.
package com.veltelin.circles.device;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class ShadowAndroidGraphics {
	@Implementation
	protected boolean checkGL20() {
		return true;
	}
}
