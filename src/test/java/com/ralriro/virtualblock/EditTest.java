/*
 * Drives the starting scene through touch events and menu items on MainActivity and checks the
 * renderer's camera fields, the blocks' fields, the blockPoint grid and the toasts. Screen points
 * are chosen with the camera mapping in the class comment. With the range of 60 the grid is
 * indexed [x + 30][y][z + 29], so a block at X -6, Z -2 sits at [24][0][27]; each cell holds the
 * id of the block that fills it.
 */
package com.ralriro.virtualblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Gestures and menu commands through MainActivity. With the starting camera a screen point
 * (sx, sy) looks at the ground near x = (sx - 160) / 9.6, z = (sy - 263) / 6.8.
 */
@RunWith(RobolectricTestRunner.class)
public class EditTest extends AppTestBase {
	@Test
	public void dragTurnsTheCamera() throws Exception {
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		touch(MotionEvent.ACTION_MOVE, 180, 200);
		// The drag worker must finish before the release so the turn is applied; an 80-pixel drag
		// to the right gives the 350 degrees.
		dragDone();
		touch(MotionEvent.ACTION_UP, 180, 200);
		// ten degrees to the left of 0 is 350, the same quadrant for picking and placing
		assertEquals(350.0f, render.slopeX, 0.01f);
	}

	@Test
	public void pinchZooms() throws Exception {
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = 100;
		at[0].y = at[1].y = 200;
		at[1].x = 200;
		// The second finger goes down at x 200, 100 pixels from the first, with its index shifted
		// into the action; the move then brings it to 150.
		activity.view.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		at[1].x = 150;
		activity.view.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		idle();
		// the fingers closed by half of the 100 pixels between them
		assertEquals(75.0f, render.slopeZ, 0.01f);
	}

	@Test
	public void longPressOnABlockSelectsItAndADragMovesIt() throws Exception {
		Block block = render.block.get(0);
		// By the class mapping (112, 242) looks at about x -5, z -3.1, where the first starter
		// block is picked.
		longPress(112, 242);
		assertSame(block, render.selectBlock);
		assertTrue(block.selected);
		assertEquals(BlockRender.MOVE_MODE_SELECT, render.move_mode);
		// (160, 242) looks at about x 0; after the move the block's X is 0, and the release writes
		// its id 1 at x index 30.
		touch(MotionEvent.ACTION_MOVE, 160, 242);
		dragDone();
		assertEquals(BlockRender.MOVE_MODE_MOVE, render.move_mode);
		assertEquals(0, block.X);
		touch(MotionEvent.ACTION_UP, 160, 242);
		assertFalse(block.selected);
		assertEquals(1, render.blockPoint[30][0][block.Z + 29]);
		menu(R.id.menu_undo);
		assertEquals(-6, block.X);
	}

	@Test
	public void dragIntoAnOccupiedCellDoesNotMoveTheBlock() throws Exception {
		// seen from above, with block 2 (x 0..2, z 2) raised to the top of the range
		render.slopeY = 0.1f;
		render.block.get(1).numY = 60;
		render.updateBlockPoint();
		Block block = render.block.get(0);
		longPress(112, 234);
		assertTrue(block.selected);
		// (174, 277) looks at about x 1.5, z 2.1, inside the raised block 2, so the move is
		// refused and the block stays at X -6, Z -2.
		touch(MotionEvent.ACTION_MOVE, 174, 277);
		dragDone();
		assertEquals(-6, block.X);
		assertEquals(-2, block.Z);
	}

	@Test
	public void longPressOnTheGroundMakesTheDragPan() throws Exception {
		// (256, 195) looks at about x 10, z -10, where no block stands.
		longPress(256, 195);
		assertNull(render.selectBlock);
		// The 64-pixel drag to the left moves the centre to x 7 and leaves the turn angle at 0.
		touch(MotionEvent.ACTION_MOVE, 192, 195);
		dragDone();
		assertEquals(7.0f, render.centerX, 0.01f);
		assertEquals(0.0f, render.slopeX, 0.01f);
	}

	@Test
	public void doubleTapResetsTheCamera() {
		// Nonzero values show that the double tap brings both back to 0.
		render.slopeX = 30.0f;
		render.centerX = 5.0f;
		doubleTap(100, 100);
		assertEquals(0.0f, render.slopeX, 0.01f);
		assertEquals(0.0f, render.centerX, 0.01f);
	}

	@Test
	public void deleteThenUndoAndRedo() {
		// The history is empty at the start, so undo only shows a toast.
		menu(R.id.menu_undo);
		assertEquals("Nothing to undo", ShadowToast.getTextOfLatestToast());
		Block block = render.block.get(0);
		longPress(112, 242);
		touch(MotionEvent.ACTION_UP, 112, 242);
		menu(R.id.menu_delete);
		assertFalse(block.enabled);
		assertEquals(0, render.blockPoint[-6 + 30][0][-2 + 29]);
		menu(R.id.menu_undo);
		assertTrue(block.enabled);
		menu(R.id.menu_redo);
		assertFalse(block.enabled);
		// The single recorded step has been redone, so a second redo finds nothing.
		menu(R.id.menu_redo);
		assertEquals("Nothing to redo", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rotateTurnsTheSelectedBlock() {
		Block block = render.block.get(2); // 1x1x4 at 4,0,-3
		// Marks the block as selected with its anchor cell, the same state a long press leaves.
		block.selectPoint(4, 0, -3, 60, 60, 60);
		menu(R.id.menu_rotate);
		// The 1 by 4 footprint turns into 4 by 1.
		assertEquals(4, block.numX);
		assertEquals(1, block.numZ);
	}

	@Test
	public void failedRotationLeavesTheBlockAsItWas() {
		// a block in the air has no support for any other position
		Block block = render.block.get(2);
		block.Y = 3;
		render.updateBlockPoint();
		block.selectPoint(4, 3, -3, 60, 60, 60);
		menu(R.id.menu_rotate);
		assertEquals("No room to rotate the block", ShadowToast.getTextOfLatestToast());
		// All four values are checked, so the refused rotation left neither the position nor the
		// size changed.
		assertEquals(4, block.X);
		assertEquals(-3, block.Z);
		assertEquals(1, block.numX);
		assertEquals(4, block.numZ);
	}

	@Test
	public void copyThenPasteOnTheGroundAndNewKeepsOnlyTheStarters() {
		longPress(112, 242);
		touch(MotionEvent.ACTION_UP, 112, 242);
		menu(R.id.menu_copy);
		menu(R.id.menu_unselect);
		// The held copy is the block object itself, and it survives unselect.
		assertSame(render.block.get(0), render.getCloneBlock());
		longPress(256, 195);
		touch(MotionEvent.ACTION_UP, 256, 195);
		// The long press on empty ground at x 10 set the paste point, and the double tap pastes
		// there.
		doubleTap(256, 195);
		assertEquals(5, render.block.size());
		Block copy = render.block.get(4);
		assertEquals(5, copy.id);
		assertTrue(copy.enabled);
		assertEquals(0.9f, copy.R, 0.0f);
		assertEquals(10, copy.X);
		// The copy's id 5 fills its cell at x index 40.
		assertEquals(5, render.blockPoint[10 + 30][0][copy.Z + 29]);
		menu(R.id.menu_new);
		assertFalse(copy.enabled);
		for (int i = 0; i < 4; i++) assertTrue(render.block.get(i).enabled);
	}

	@Test
	public void pasteWithNoRoomIsTakenBack() {
		// the block is still selected, so the paste is raised one level, where nothing holds it
		longPress(112, 242);
		touch(MotionEvent.ACTION_UP, 112, 242);
		menu(R.id.menu_copy);
		longPress(256, 195);
		touch(MotionEvent.ACTION_UP, 256, 195);
		doubleTap(256, 195);
		// The refused paste removed the block again, so the list is back to four.
		assertEquals(4, render.block.size());
		assertEquals("No room to paste the block here", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void selectDrawsARectangleAndUnselectClearsIt() {
		menu(R.id.menu_select);
		// The rectangle from (90, 225) to (135, 260) covers the first starter block but not the
		// second.
		touch(MotionEvent.ACTION_DOWN, 90, 225);
		touch(MotionEvent.ACTION_UP, 135, 260);
		assertTrue(render.block.get(0).selected);
		assertFalse(render.block.get(1).selected);
		assertEquals(render.SELECT_MODE_OFF, render.getSelectMode());
		menu(R.id.menu_unselect);
		assertFalse(render.block.get(0).selected);
	}

	@Test
	public void rangeDialogSetsTheGridRange() {
		menu(R.id.menu_range);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText edit = (EditText) shadowOf(dialog).getView();
		assertEquals("60", edit.getText().toString());
		// An empty field must leave the range at 60.
		edit.setText("");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(60.0f, render.getMaxRange(), 0.0f);
		menu(R.id.menu_range);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("12");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(12.0f, render.getMaxRange(), 0.0f);
		// block 4 reaches z 8, past the new edge at 6
		assertTrue(render.block.get(0).enabled);
		assertFalse(render.block.get(3).enabled);
	}

	@Test
	public void layerDialogShowsOnlyTheLowerLevels() throws Exception {
		render.block.get(2).Y = 1;
		// A maximum of 2 limits the dialog to levels 1 and 2.
		render.maxHeight = 2;
		longPress(112, 242);
		touch(MotionEvent.ACTION_UP, 112, 242);
		// The first block is deleted so that choosing a level cannot bring it back.
		menu(R.id.menu_delete);
		for (int item = 0; item < 2; item++) {
			menu(R.id.menu_layer);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(2, dialog.getListView().getCount());
			shadowOf(dialog).clickOnItem(item);
			dragDone();
			assertEquals(1 + item, render.getCurHeight());
			assertTrue(render.block.get(1).enabled);
			// the block on level 1 is hidden, then shown again; the deleted one stays away
			assertEquals(1 == item, render.block.get(2).enabled);
			assertFalse(render.block.get(0).enabled);
		}
	}
}
