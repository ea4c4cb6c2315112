// Stand-in for the phone's GPU, used by tests only: a GL that draws nothing. Shaders compile and
// link, objects get increasing ids, queries give small plain values, everything else is ignored.
package com.veltelin.circles.device;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

final class FakeGL {
	private static int nextId = 1;

	private FakeGL() {
	}

	static <T> T create(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			String name = method.getName();
			Class<?> result = method.getReturnType();
			if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv") || name.equals("glGetIntegerv")) {
				int pname = (Integer) args[args.length - 2];
				boolean none = pname == GL20.GL_ACTIVE_UNIFORMS || pname == GL20.GL_ACTIVE_ATTRIBUTES;
				((IntBuffer) args[args.length - 1]).put(0, name.equals("glGetIntegerv") ? 16 : none ? 0 : 1);
			} else if (name.startsWith("glGen") && args != null && args.length == 2) {
				IntBuffer ids = (IntBuffer) args[1];
				for (int i = 0; i < (Integer) args[0]; i++) {
					ids.put(ids.position() + i, nextId++);
				}
			} else if ((name.startsWith("glGen") || name.startsWith("glCreate")) && result == int.class) {
				return nextId++;
			}
			// Every glGetString call gives the same version text, whatever name is asked for,
			// unlike a real GL, which answers each name such as vendor or renderer apart.
			if (name.equals("glGetString")) return "OpenGL ES 2.0";
			if (name.equals("hashCode")) return System.identityHashCode(proxy);
			if (name.equals("equals")) return proxy == args[0];
			if (result == String.class) return "";
			if (result == boolean.class) return false;
			if (result == int.class) return 0;
			if (result == float.class) return 0f;
			if (result == long.class) return 0L;
			return null;
		}));
	}
}
