/*
 * Checks the activity's starter scene and view size, Block.move's range and overlap rules,
 * Block.ckPoint's support test, and that Grid draws each line once from buffers it keeps.
 */
package com.ralriro.virtualblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.opengles.GL11;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

	@Test
	public void startsWithTheStarterSceneDrawn() {
		assertEquals(4, render.block.size());
		assertTrue(render.block.get(0).enabled && render.block.get(0).init);
		// The index adds 30 to each world coordinate, so x -6 and z -2 are read at [24][0][27],
		// with z one lower still.
		assertEquals(1, render.blockPoint[-6 + 30][0][-2 + 30 - 1]);
		GLSurfaceViewStandIn gl = Shadow.extract(activity.view);
		assertTrue(0 < gl.frames);
		assertEquals(activity.view.getWidth(), render.viewWidth);
	}

	@Test
	public void moveKeepsTheBlockInsideTheRangeAndOffOthers() {
		Block block = render.block.get(0); // 2x1x2 at -6,0,-2
		assertTrue(block.move(-30, 0, 30, 60, 60, 60, render.block));
		assertEquals(-30, block.X);
		// The 2-wide block may start at x -30 but not at -31 or 29, and y -1 and y 60 are both
		// refused.
		assertFalse(block.move(-31, 0, 0, 60, 60, 60, render.block));
		assertFalse(block.move(29, 0, 0, 60, 60, 60, render.block));
		assertFalse(block.move(0, 0, -29, 60, 60, 60, render.block));
		assertFalse(block.move(0, 0, 31, 60, 60, 60, render.block));
		assertFalse(block.move(0, -1, 0, 60, 60, 60, render.block));
		assertFalse(block.move(0, 60, 0, 60, 60, 60, render.block));
		// block 2 fills x 0..2, y 0..1, z 2
		assertFalse(block.move(1, 1, 3, 60, 60, 60, render.block));
		// One layer up, at y 2, the block clears block 2, which it overlapped at y 1.
		assertTrue(block.move(1, 2, 3, 60, 60, 60, render.block));
		assertEquals(2, block.Y);
		// A disabled block is no obstacle, so the overlapping y 0 is accepted.
		render.block.get(1).enabled = false;
		assertTrue(block.move(1, 0, 3, 60, 60, 60, render.block));
	}

	@Test
	public void ckPointFindsSupportBelowOrAboveOnly() {
		Block block = render.block.get(1); // x 0..2, y 0..1, z 2
		// A point counts only if it lies in the block's x and z span directly above or below it:
		// one past the top, or one under the bottom.
		assertTrue(block.ckPoint(0, 2, 2));
		assertTrue(block.ckPoint(2, -1, 2));
		assertFalse(block.ckPoint(3, 1, 2));
		assertFalse(block.ckPoint(0, 3, 2));
		assertFalse(block.ckPoint(0, 2, 1));
		block.enabled = false;
		assertFalse(block.ckPoint(0, 2, 2));
	}

	@Test
	public void gridDrawsEachLineOnceFromABufferItStillHolds() {
		// a GL that hands out the lowest free buffer name, as drivers do, and counts the lines
		Set<Integer> live = new HashSet<>();
		int[] lines = { 0 };
		// The proxy reuses the lowest free name, so drawing from a deleted buffer name would fail
		// the glBindBuffer check.
		GL11 gl = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL11.class }, (proxy, method, args) -> {
			if (method.getName().equals("glGenBuffers") || method.getName().equals("glDeleteBuffers")) {
				int[] names = (int[]) args[1];
				for (int i = 0; i < (int) args[0]; i++) {
					if (method.getName().equals("glDeleteBuffers")) live.remove(names[i]);
					else for (names[i] = 1; !live.add(names[i]); names[i]++);
				}
			} else if (method.getName().equals("glBindBuffer")) {
				assertTrue(live.contains(args[1]));
			} else if (method.getName().equals("glDrawArrays") && 100 < ++lines[0]) {
				throw new AssertionError("the grid never ends");
			}
			return null;
		});
		Grid grid = new Grid(10.0f); // cells of one unit: 11 lines each way
		grid.draw(gl);
		grid.setLength(20.0f);
		grid.draw(gl);
		// Length 10 gives 11 lines each way and length 20 gives 21, so 22 and 42 draws in all.
		assertEquals(22 + 42, lines[0]);
		// Only two buffer names are still held after both draws.
		assertEquals(2, live.size());
	}
}
