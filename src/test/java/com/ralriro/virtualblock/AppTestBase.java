package com.ralriro.virtualblock;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Starts MainActivity as the app does and drives it: touches, menu items, the main looper.
 */
public abstract class AppTestBase {
	MainActivity activity;
	BlockRender render;
	long down;

	@Before
	public void start() {
		// setup runs create, start and resume, so the view and renderer exist.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		render = activity.view.render;
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void touch(int action, float x, float y) {
		// Later events of a gesture reuse the ACTION_DOWN time, as GestureDetector expects.
		if (MotionEvent.ACTION_DOWN == action) down = SystemClock.uptimeMillis();
		activity.view.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
		idle();
	}

	void longPress(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// One second is past the long-press timeout, so the detector fires onLongPress.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	void doubleTap(float x, float y) {
		for (int i = 0; i < 2; i++) {
			touch(MotionEvent.ACTION_DOWN, x, y);
			// 50 ms gaps stay inside the double-tap timeout.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			touch(MotionEvent.ACTION_UP, x, y);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** waits for BlockRender's drag worker, then draws the frame it asked for */
	void dragDone() throws Exception {
		Field handler = BlockRender.class.getDeclaredField("mDragHandler");
		handler.setAccessible(true);
		// Waits at most 500 times 10 ms, 5 seconds, for the worker's handler to be cleared.
		for (int i = 0; i < 500 && null != handler.get(render); i++) Thread.sleep(10);
		idle();
	}

	void menu(int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	/** runs the main looper until the other threads' work is done */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		// One more pass runs what the last work posted.
		idle();
	}
}
