/*
 * Builds a GLSurfaceView whose BlockRender draws and edits the block scene, passes menu commands
 * and touch gestures on to that renderer, and asks for a redraw after each one. Drive work
 * (upload, gallery listing, opening a model) runs on new threads using a token from
 * MyGoogleAccount. Anything that touches the renderer's GL state is queued onto the GL thread with
 * queueEvent, and results go back to the UI thread through runOnUiThread. A model travels as an
 * XML Document: getBlockDocument produces it and loadDocument consumes it. Its Drive description
 * holds "thumbnailId,openCount", written with count 0 on upload and raised by one on each open.
 */
package com.ralriro.virtualblock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Shows the block scene and hands the user's input on to BlockRender.
 */
public class MainActivity extends Activity {
	/**
	 * Upload searches for a folder of this type titled with the app name and creates one only when
	 * the search finds nothing.
	 */
	static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
	/**
	 * Passed to render.capture as the width of the PNG thumbnail that upload stores next to each
	 * model.
	 */
	static final int THUMBNAIL_WIDTH = 256;
	BlockGLSurfaceView view = null;
	/**
	 * Created in onCreate over the activity's private preferences; a null getAccount hides the
	 * Sign out item.
	 */
	MyGoogleAccount account = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		account = new MyGoogleAccount(this, getPreferences(MODE_PRIVATE));
		// The view's constructor builds the renderer and loads the starting model from the raw
		// resource, so the scene exists before it is set as content.
		view = new BlockGLSurfaceView(this);
		setContentView(view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// GLSurfaceView has to hear of pause and resume so that its GL thread stops and restarts
		// along with the activity.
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
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Sign out shows the account that is signed in
		MenuItem sign_out = menu.findItem(R.id.menu_sign_out);
		// The title is built even while the item is hidden; when shown it reads the sign-out
		// label, a space and the account name.
		sign_out.setVisible(null != account.getAccount());
		sign_out.setTitle(getString(R.string.menu_sign_out) + " " + account.getAccount());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Final so that the dialog listeners below can reach the renderer after this method
		// returns.
		final BlockRender render = view.render;
		int id = item.getItemId();
		if (R.id.menu_undo == id) {
			// -1 steps back through the history and 1 steps forward; false means there is no step
			// left that way, which is reported as a toast.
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
			// The next press and release mark a rectangle whose blocks get selected, after which
			// the mode returns to off.
			render.setSelectMode(render.SELECT_MODE_ON);
		} else if (R.id.menu_unselect == id) {
			render.unselectBlock();
		} else if (R.id.menu_new == id) {
			// In the copy test this disables the pasted block and leaves the four loaded blocks
			// enabled.
			render.cleanBlock(true);
		} else if (R.id.menu_range == id) {
			final EditText edit = new EditText(this);
			edit.setInputType(InputType.TYPE_CLASS_NUMBER);
			// The range is shown as a whole number, so a range of 60.0 appears as "60".
			edit.setText(String.valueOf((int) render.getMaxRange()));
			new AlertDialog.Builder(this).setTitle(R.string.menu_range).setView(edit)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String value = edit.getText().toString();
							// An empty field leaves the range as it was; with 12 the edge falls at
							// 6, and a block reaching z 8 is disabled.
							if (0 < value.length()) render.setMaxRange(Integer.parseInt(value));
						}
					}).setNegativeButton(R.string.no, null).show();
		} else if (R.id.menu_layer == id) {
			final int min = render.getMinHeight();
			// Levels run from min to max inclusive: with min 1 and max 2 the list is "1", "2", and
			// the chosen index maps back to the level min + which.
			String[] heights = new String[render.getMaxHeight() - min + 1];
			for (int i = 0; i < heights.length; i++) {
				heights[i] = String.valueOf(min + i);
			}
			new AlertDialog.Builder(this).setTitle(R.string.menu_layer)
					.setSingleChoiceItems(heights, render.getCurHeight() - min, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							render.setCurHeight(min + which);
							// Applies the new level to the blocks: with a block at Y 1, level 1
							// disables it and level 2 enables it again.
							render.updateBlock();
							dialog.dismiss();
						}
					}).show();
		} else if (R.id.menu_sign_in == id) {
			// Signs in; a second sign-in replaces the stored token, after which the old one is
			// refused.
			account.update();
		} else if (R.id.menu_sign_out == id) {
			// Signs out, clearing the account and making the last token unusable.
			account.delete();
		} else if (R.id.menu_upload == id) {
			final EditText edit = new EditText(this);
			new AlertDialog.Builder(this).setTitle(R.string.dialog_title).setView(edit)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							upload(edit.getText().toString());
						}
					}).setNegativeButton(R.string.no, null).show();
		} else if (R.id.menu_gallery == id) {
			showGallery();
		} else {
			return super.onOptionsItemSelected(item);
		}
		// The surface only draws on request, so every handled item ends with a redraw; items
		// passed to super return before this.
		view.requestRender();
		return true;
	}

	void message(int id) {
		Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Keeps a thumbnail and the model in the app's folder on Drive.
	 */
	void upload(final String title) {
		final String token = account.getToken();
		// The title is checked before the token, so an empty title is reported even when nobody is
		// signed in.
		if (0 == title.length()) {
			message(R.string.mes_no_title);
			return;
		}
		if (null == token) {
			message(R.string.mes_sign_in);
			return;
		}
		// the picture can only be read on the GL thread
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				final Bitmap image = view.render.capture(THUMBNAIL_WIDTH);
				final Document doc = view.render.getBlockDocument(false);
				// The Drive requests go to a new thread, so that neither the GL thread nor the UI
				// thread waits on the network; the outcome returns to the UI thread for the toast.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final boolean done = upload(new MyGoogleApi(getString(R.string.app_name), token), title, image, doc);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								message(done ? R.string.mes_uploaded : R.string.mes_upload_failed);
							}
						});
					}
				}).start();
			}
		});
	}

	/**
	 * Finds or creates the app folder, stores the PNG thumbnail, then stores the XML model with a
	 * description that points at the thumbnail; false when an upload gives null or any step
	 * throws.
	 */
	boolean upload(MyGoogleApi api, String title, Bitmap image, Document doc) {
		try {
			String app_name = getString(R.string.app_name);
			JSONObject folder = api.getDocumentList("title = '" + app_name + "' and mimeType = '" + FOLDER_MIME_TYPE + "'");
			JSONArray items = null == folder ? null : folder.optJSONArray("items");
			// The first match is reused, so a second upload lands in the folder the first one
			// made: two uploads yield one folder, two PNGs and two models.
			folder = (null != items && 0 < items.length()) ? items.getJSONObject(0) : api.insertFolder(app_name, app_name);
			String folderId = api.getDocId(folder);

			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 100 has no effect on the result.
			image.compress(Bitmap.CompressFormat.PNG, 100, png);
			// The file is created first with no description, then its content is sent under the
			// returned id.
			String imageId = api.getDocId(api.insertDocument(folderId, title + ".png", null));
			if (null == api.uploadDocument(imageId, new ByteArrayInputStream(png.toByteArray()), "image/png")) return false;

			StringWriter xml = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));
			// The description "imageId,0" ties the model to its thumbnail and starts its open
			// count at zero; showGallery splits it on the comma.
			String modelId = api.getDocId(api.insertDocument(folderId, title, imageId + "," + 0));
			return null != api.uploadDocument(modelId, new ByteArrayInputStream(xml.toString().getBytes("UTF-8")), "text/xml");
		} catch (Exception e) {
			// a refused request gives null, which ends here
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Lists the models on Drive; a tap on a row opens it.
	 */
	void showGallery() {
		final String token = account.getToken();
		if (null == token) {
			message(R.string.mes_sign_in);
			return;
		}
		// Each row starts out with the platform's gallery icon as its picture.
		final Bitmap image_def = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_gallery);
		new Thread(new Runnable() {
			@Override
			public void run() {
				MyGoogleApi api = new MyGoogleApi(getString(R.string.app_name), token);
				// The account's permissionId from about is compared with each file's first owner
				// to mark the rows the user owns.
				JSONObject about = api.getAbout();
				JSONObject list = api.getDocumentList("mimeType = 'text/xml'");
				final ArrayList<FileListData> files = new ArrayList<FileListData>();
				try {
					String me = about.getJSONObject("user").getString("permissionId");
					JSONArray items = list.getJSONArray("items");
					for (int i = 0; i < items.length(); i++) {
						JSONObject item = items.getJSONObject(i);
						String owner = item.getJSONArray("owners").getJSONObject(0).getString("permissionId");
						// the description holds the thumbnail's id and the count of opens
						String[] desc = item.getString("description").split(",");
						// A description of "5,3" gives the thumbnail id "5" and the open count 3.
						files.add(new FileListData(item.getString("id"), item.getString("title"),
								item.getJSONArray("ownerNames").getString(0), owner, desc[0], image_def,
								me.equals(owner), Integer.parseInt(desc[1]), token));
					}
				} catch (Exception e) {
					// A failure partway through keeps the rows read so far, and the dialog still
					// opens with them.
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final FileListAdapter adapter = new FileListAdapter(MainActivity.this, R.layout.file_listcell, files);
						new AlertDialog.Builder(MainActivity.this).setTitle(R.string.menu_gallery)
								.setAdapter(adapter, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The chosen row's data holds the file id, the thumbnail
										// id, the open count and the token that open needs.
										open(adapter.getItem(which));
									}
								}).show();
					}
				});
			}
		}).start();
	}

	void open(final FileListData item) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MyGoogleApi api = new MyGoogleApi(getString(R.string.app_name), item.getToken());
				String text = api.downloadDocumentTextById(item.getId());
				// A failed download or an unparsable document gives null, and the open ends
				// without changing the scene.
				final Document doc = null == text ? null : readDocument(new ByteArrayInputStream(text.getBytes()));
				if (null == doc) return;
				view.queueEvent(new Runnable() {
					@Override
					public void run() {
						// History is cleared first, on the GL thread, so undo cannot step back
						// into the previous model.
						view.render.clearHistoryBlock();
						view.render.loadDocument(doc);
					}
				});
				// The count goes up after the load is queued; a description of "id,3" becomes
				// "id,4".
				api.updateDescription(item.getId(), item.getImageId() + "," + (item.getCount() + 1));
			}
		}).start();
	}

	/**
	 * Places a copy of the held block at the last long-pressed point.
	 */
	void pasteBlock() {
		BlockRender render = view.render;
		Block block = new Block(null, render.getCloneBlock());
		// Ids follow the list size: with four blocks the copy gets id 5.
		block.id = render.block.size() + 1;
		// The block starts disabled and not initial; a successful addBlock enables it, as the
		// paste test shows.
		block.enabled = false;
		block.init = false;
		// addHistoryBlock records the list, so the block joins it before it is placed
		render.block.add(block);
		if (!render.addBlock(block)) {
			// Taking the block back out keeps the list at its earlier size, four in the test with
			// no room.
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
			// The renderer keeps the view so that it can request frames itself.
			render = new BlockRender(context, this);
			setRenderer(render);
			// Frames are drawn only when requested, which is why each input handler calls
			// requestRender.
			setRenderMode(RENDERMODE_WHEN_DIRTY);
			// loadDocument requests a render, so it needs the renderer set, and it makes the grid
			// that the surface callbacks use, so it runs before the surface exists.
			render.loadDocument(readDocument(getResources().openRawResource(R.raw.start_blocks)));
			detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
					// The first and current events of the gesture go to the renderer, which turns
					// them into a turn, a pan or a move by its mode.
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
					// The double tap resets the camera; when a block is held, a copy is pasted at
					// the last long-pressed point.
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
			// Runs after the mode switch above, so the first move after a long press on a block is
			// already handled as a move.
			render.onTouchEvent(event);
			requestRender();
			return true;
		}
	}
}
