package com.ralriro.virtualblock;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL11;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Stand-in for the device's GL thread and GPU under Robolectric, which gives a GLSurfaceView no
 * surface. Frames and queued events run on the main looper once the view is laid out: the first
 * one creates the surface (onSurfaceCreated, onSurfaceChanged with the view's size), and the requests made
 * before a frame is drawn draw one frame through a GL11 that draws nothing.
 */
@Implements(GLSurfaceView.class)
public class GLSurfaceViewStandIn extends ShadowGLSurfaceView {
	static final GL11 GL = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(),
			new Class<?>[] { GL11.class }, (proxy, method, args) -> {
				Class<?> type = method.getReturnType();
				if (type == boolean.class) return false;
				if (type == int.class) return 0;
				return null;
			});

	@RealObject
	private GLSurfaceView glView;
	private GLSurfaceView.Renderer renderer;
	private boolean surface = false;
	private volatile boolean dirty = false;
	/** frames drawn so far */
	public int frames = 0;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * The mode is ignored: frames come only from requestRender, while the real view in continuous
	 * mode redraws unprompted.
	 */
	@Implementation
	protected void setRenderMode(int mode) {
	}

	@Implementation
	protected void requestRender() {
		// requests made before the frame is drawn make one frame, as on the device
		if (dirty) return;
		dirty = true;
		glView.post(() -> {
			dirty = false;
			if (createSurface()) {
				renderer.onDrawFrame(GL);
				frames++;
			}
		});
	}

	@Implementation
	protected void queueEvent(Runnable event) {
		glView.post(() -> {
			if (createSurface()) event.run();
		});
	}

	private boolean createSurface() {
		if (!surface && 0 < glView.getWidth()) {
			renderer.onSurfaceCreated(GL, null);
			renderer.onSurfaceChanged(GL, glView.getWidth(), glView.getHeight());
			surface = true;
		}
		return surface;
	}
}
