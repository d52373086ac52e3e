package com.ralriro.virtualblock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Toast;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Shows the block scene and hands the user's input on to BlockRender.
 */
public class MainActivity extends Activity {
	BlockGLSurfaceView view = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = new BlockGLSurfaceView(this);
		setContentView(view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		view.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final BlockRender render = view.render;
		int id = item.getItemId();
		if (R.id.menu_undo == id) {
			if (!render.getHistoryBlock(-1)) message(R.string.mes_no_undo);
		} else if (R.id.menu_redo == id) {
			if (!render.getHistoryBlock(1)) message(R.string.mes_no_redo);
		} else if (R.id.menu_delete == id) {
			render.deleteBlock();
		} else if (R.id.menu_rotate == id) {
			if (!render.rotateBlock()) message(R.string.mes_no_rotate);
		} else if (R.id.menu_copy == id) {
			// with no block selected this lets go of the copy
			render.setCloneBlock(render.selectBlock);
		} else if (R.id.menu_select == id) {
			render.setSelectMode(render.SELECT_MODE_ON);
		} else if (R.id.menu_unselect == id) {
			render.unselectBlock();
		} else if (R.id.menu_new == id) {
			render.cleanBlock(true);
		} else if (R.id.menu_range == id) {
			final EditText edit = new EditText(this);
			edit.setInputType(InputType.TYPE_CLASS_NUMBER);
			edit.setText(String.valueOf((int) render.getMaxRange()));
			new AlertDialog.Builder(this).setTitle(R.string.menu_range).setView(edit)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String value = edit.getText().toString();
							if (0 < value.length()) render.setMaxRange(Integer.parseInt(value));
						}
					}).setNegativeButton(R.string.no, null).show();
		} else if (R.id.menu_layer == id) {
			final int min = render.getMinHeight();
			String[] heights = new String[Math.max(0, render.getMaxHeight() - min + 1)];
			for (int i = 0; i < heights.length; i++) {
				heights[i] = String.valueOf(min + i);
			}
			new AlertDialog.Builder(this).setTitle(R.string.menu_layer)
					.setSingleChoiceItems(heights, render.getCurHeight() - min, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							render.setCurHeight(min + which);
							render.updateBlock();
							dialog.dismiss();
						}
					}).show();
		} else {
			return super.onOptionsItemSelected(item);
		}
		view.requestRender();
		return true;
	}

	void message(int id) {
		Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Places a copy of the held block at the last long-pressed point.
	 */
	void pasteBlock() {
		BlockRender render = view.render;
		Block block = new Block(null, render.getCloneBlock());
		block.id = render.block.size() + 1;
		block.enabled = false;
		block.init = false;
		// addHistoryBlock records the list, so the block joins it before it is placed
		render.block.add(block);
		if (!render.addBlock(block)) {
			render.block.remove(block);
			message(R.string.mes_no_paste);
		}
	}

	/**
	 * Parses an XML model; null when it cannot be read.
	 */
	static Document readDocument(InputStream in) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	class BlockGLSurfaceView extends GLSurfaceView {
		BlockRender render = null;
		GestureDetector detector = null;

		public BlockGLSurfaceView(Context context) {
			super(context);
			render = new BlockRender(context, this);
			setRenderer(render);
			setRenderMode(RENDERMODE_WHEN_DIRTY);
			// loadDocument requests a render, so it needs the renderer set, and it makes the grid
			// that the surface callbacks use, so it runs before the surface exists.
			render.loadDocument(readDocument(getResources().openRawResource(R.raw.start_blocks)));
			detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
					render.onScroll(e1, e2);
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					// the detector sends no scroll after a long press, so a pan on empty ground
					// starts here
					if (!render.onLongPress(e)) render.onScroll(e, e);
					requestRender();
				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					render.onDoubleTap(e);
					if (null != render.getCloneBlock()) pasteBlock();
					return true;
				}
			});
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			detector.onTouchEvent(event);
			// a drag after a long press on a block moves the selected blocks
			if (MotionEvent.ACTION_MOVE == event.getActionMasked() && BlockRender.MOVE_MODE_SELECT == render.move_mode) {
				render.move_mode = BlockRender.MOVE_MODE_MOVE;
			}
			render.onTouchEvent(event);
			requestRender();
			return true;
		}
	}
}
