/*
 * Runs sign-in, upload, gallery listing, opening and deleting through MainActivity's menu items
 * against DriveStandIn. Before each test its file map is cleared and seeded with a thumbnail and a
 * model owned by the registered account. Drive work finishes on other threads, so tests poll with
 * waitFor on the file map, the toasts or the latest dialog before they check.
 */
package com.ralriro.virtualblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in and the gallery on Drive through MainActivity, with the account and Drive stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends AppTestBase {
	static final String ME = "me@example.com";
	/**
	 * A two-block model; the open test checks that the second block's X of 5 reaches the renderer.
	 */
	static final String MODEL = "<root><config><blockWidth>1.0</blockWidth><blockHeight>1.0</blockHeight><maxRange>60.0</maxRange></config><blocks>"
			+ "<block><X>1</X><Y>0</Y><Z>1</Z><numX>1</numX><numY>1</numY><numZ>1</numZ><R>1</R><G>1</G><B>1</B><A>1</A><enabled>true</enabled></block>"
			+ "<block><X>5</X><Y>0</Y><Z>5</Z><numX>2</numX><numY>1</numY><numZ>2</numZ><R>0</R><G>0</G><B>0</B><A>1</A><enabled>true</enabled></block>"
			+ "</blocks></root>";
	DriveStandIn.DriveFile image;
	DriveStandIn.DriveFile mine;

	@Before
	public void drive() throws Exception {
		DriveStandIn.start();
		DriveStandIn.files.clear();
		// Registers a Google account with Robolectric's AccountManager so that the sign-in item
		// has one to choose.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(ME, "com.google"));
		image = DriveStandIn.put(ME, "Mine.png", "image/png", null, null, null);
		// The description points at the seeded thumbnail with an open count of 3, which the
		// gallery shows and opening raises to 4.
		mine = DriveStandIn.put(ME, "Mine", "text/xml", image.id + ",3", null, MODEL.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Linear search by title; null when no file has that title.
	 */
	DriveStandIn.DriveFile find(String title) {
		for (DriveStandIn.DriveFile file : DriveStandIn.files.values()) {
			if (file.title.equals(title)) return file;
		}
		return null;
	}

	void upload(String title) {
		menu(R.id.menu_upload);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(title);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only the click happens here; the upload itself continues on the GL queue and a new
		// thread.
		idle();
	}

	ListView gallery() throws Exception {
		menu(R.id.menu_sign_in);
		menu(R.id.menu_gallery);
		// The listing runs on a new thread, so the dialog only appears after polling.
		waitFor(() -> null != ShadowAlertDialog.getLatestAlertDialog());
		return ShadowAlertDialog.getLatestAlertDialog().getListView();
	}

	@Test
	public void signInThenAgainThenOut() {
		menu(R.id.menu_sign_in);
		assertEquals(ME, activity.account.getAccount());
		String first = activity.account.getToken();
		assertEquals(ME, new MyGoogleApi("test", first).getAbout().optString("name"));
		RoboMenu shown = new RoboMenu(activity);
		activity.onCreateOptionsMenu(shown);
		activity.onPrepareOptionsMenu(shown);
		assertEquals("Sign out " + ME, shown.findItem(R.id.menu_sign_out).getTitle().toString());
		// a second sign-in gives up the stored token for a new one
		menu(R.id.menu_sign_in);
		assertNotEquals(first, activity.account.getToken());
		assertNull(new MyGoogleApi("test", first).getAbout());
		String second = activity.account.getToken();
		menu(R.id.menu_sign_out);
		assertNull(activity.account.getAccount());
		assertNull(new MyGoogleApi("test", second).getAbout());
	}

	@Test
	public void uploadKeepsTheThumbnailAndTheModelInOneFolder() throws Exception {
		menu(R.id.menu_sign_in);
		for (String title : new String[] { "House", "Tower" }) {
			ShadowToast.reset();
			upload(title);
			waitFor(() -> null != ShadowToast.getTextOfLatestToast());
			assertEquals("Uploaded", ShadowToast.getTextOfLatestToast());
		}
		// Both uploads share this single folder, named after the app.
		DriveStandIn.DriveFile folder = find("VirtualBlock");
		assertEquals(MainActivity.FOLDER_MIME_TYPE, folder.mimeType);
		DriveStandIn.DriveFile png = find("House.png");
		assertEquals("image/png", png.mimeType);
		assertEquals(folder.id, png.parents.get(0));
		DriveStandIn.DriveFile model = find("House");
		assertEquals("text/xml", model.mimeType);
		assertEquals(png.id + ",0", model.description);
		assertEquals(folder.id, find("Tower").parents.get(0));
		// Two seeded files, one folder, and a PNG and a model for each of the two titles make 7.
		assertEquals(7, DriveStandIn.files.size());
		String xml = new String(model.content, StandardCharsets.UTF_8);
		// Splitting on the tag and subtracting one counts the four blocks of the starting scene in
		// the stored XML.
		assertEquals(4, xml.split("<block>").length - 1);
	}

	@Test
	public void uploadNeedsATitleAndASignIn() {
		upload("House");
		assertEquals("Sign in first", ShadowToast.getTextOfLatestToast());
		menu(R.id.menu_sign_in);
		upload("");
		assertEquals("Enter a title", ShadowToast.getTextOfLatestToast());
		// Neither attempt created a file, so only the two seeded ones remain.
		assertEquals(2, DriveStandIn.files.size());
	}

	@Test
	public void galleryShowsEachModelWithDeleteOnOwnRowsOnly() throws Exception {
		// Owned by another account with a count of 7, so its row must hide the delete button.
		DriveStandIn.put("other@example.com", "Theirs", "text/xml", image.id + ",7", null, null);
		ListView list = gallery();
		// Only text/xml files are listed, so the seeded PNG gives no row.
		assertEquals(2, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Mine", ((TextView) row.findViewById(R.id.cell_title)).getText().toString());
		assertEquals(ME, ((TextView) row.findViewById(R.id.cell_user)).getText().toString());
		assertEquals("3", ((TextView) row.findViewById(R.id.cell_count)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.delete_button).getVisibility());
		row = list.getAdapter().getView(1, null, list);
		assertEquals("7", ((TextView) row.findViewById(R.id.cell_count)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.delete_button).getVisibility());
	}

	@Test
	public void openLoadsTheModelAndCountsIt() throws Exception {
		ListView list = gallery();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The load and the count update finish on different threads, so the wait covers both.
		waitFor(() -> 2 == render.block.size() && mine.description.endsWith(",4"));
		assertEquals(2, render.block.size());
		assertEquals(5, render.block.get(1).X);
		assertEquals(image.id + ",4", mine.description);
	}

	@Test
	public void deleteRemovesTheModelAndItsThumbnail() throws Exception {
		ListView list = gallery();
		// Deleting from the own row and confirming must remove the model and its thumbnail,
		// leaving the file map empty.
		list.getAdapter().getView(0, null, list).findViewById(R.id.delete_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> DriveStandIn.files.isEmpty());
		assertTrue(DriveStandIn.files.isEmpty());
	}
}
