package com.ralriro.virtualblock;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;

/**
 * The start: runs the app under Robolectric as a device would, with one Google account and the
 * Drive stand-in, and prints what the screen holds:
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// the phone's Google account, and Drive on this machine
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("user@example.com", "com.google"));
		DriveStandIn.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		BlockRender render = activity.view.render;
		GLSurfaceViewStandIn gl = Shadow.extract(activity.view);
		System.out.println("Title: " + activity.getTitle());
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		StringBuilder items = new StringBuilder("Menu:");
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) items.append(" [").append(menu.getItem(i).getTitle()).append("]");
		}
		System.out.println(items);
		System.out.println("Frames drawn: " + gl.frames + ", view " + render.viewWidth + "x" + render.viewHeight);
		for (Block block : render.block) {
			System.out.println("Block " + block.id + (block.enabled ? "" : " (hidden)")
					+ " at X=" + block.X + " Y=" + block.Y + " Z=" + block.Z
					+ " size " + block.numX + "x" + block.numY + "x" + block.numZ
					+ " colour R=" + block.R + " G=" + block.G + " B=" + block.B + " A=" + block.A);
		}
	}
}
