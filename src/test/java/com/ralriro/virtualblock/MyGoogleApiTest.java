/*
 * Runs MyGoogleApi against the local Drive server with a token from the account manager shadow. It
 * covers refused calls, the language and extension tables, text round trips through OCR upload,
 * and whether DownloadImageTask shows an image in a view whose tag has changed.
 */
package com.ralriro.virtualblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MyGoogleApi's calls and error paths against the Drive stand-in, and DownloadImageTask's tag rule.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGoogleApiTest {
	MyGoogleApi api;

	@Before
	public void signIn() throws Exception {
		// The server starts once per JVM, and later calls return at once.
		DriveStandIn.start();
		Account account = new Account("me@example.com", "com.google");
		AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
		shadowOf(manager).addAccount(account);
		// The account shadow issues a token that the Drive server maps back to this account, so
		// requests carrying it are accepted.
		String token = manager.getAuthToken(account, "drive", null, (Activity) null, null, null).getResult().getString(AccountManager.KEY_AUTHTOKEN);
		api = new MyGoogleApi("test", token);
	}

	@Test
	public void refusedRequestsGiveNull() {
		// An unknown token, or none at all, is answered with 401, and missing ids with 404; each
		// call turns the refusal into null.
		assertNull(new MyGoogleApi("test", "unknown").getAbout());
		assertNull(new MyGoogleApi("test", null).getDocumentList("mimeType = 'text/xml'"));
		assertNull(api.downloadDocumentTextById("no-such-id"));
		assertNull(api.updateDescription("no-such-id", "x"));
		assertNull(api.uploadDocument("no-such-id", new ByteArrayInputStream(new byte[1]), "text/xml"));
	}

	@Test
	public void languageAndExtensionTables() {
		assertEquals("zh-Hans", api.getLangStr(33));
		assertEquals("en", api.getLangStr(34));
		assertEquals("en", api.getLangStr(-1));
		assertEquals("image/png", api.getExtensionType("png"));
		// Unknown or null extensions give null rather than a default type.
		assertNull(api.getExtensionType("bmp"));
		assertNull(api.getExtensionType(null));
	}

	@Test
	public void ocrUploadGivesTheWholeText() {
		// The server stores the uploaded bytes as the document's text, so the download must give
		// them back whole, including the blank line after the first line.
		JSONObject doc = api.uploadDocumentWithOCR(new ByteArrayInputStream("Title\r\n\r\nHello".getBytes(StandardCharsets.UTF_8)), "txt", api.getLangStr(1));
		assertEquals("Title\r\n\r\nHello", api.downloadDocumentText(api.getTextUrl(doc)));
		assertTrue(api.getSelfUrl(doc).endsWith("drive/v2/files/" + api.getDocId(doc)));
		doc = api.uploadDocumentWithOCR(new ByteArrayInputStream("Hello".getBytes(StandardCharsets.UTF_8)), "txt", "en");
		assertEquals("Hello", api.downloadDocumentText(api.getTextUrl(doc)));
		assertNull(api.getTextUrl(new JSONObject()));
	}

	@Test
	public void downloadedImageShowsOnlyWhereTheTagStillWantsIt() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The fifth constructor argument is the stored file's id, from which the image URL is
		// made.
		String url = new FileListData("m", "t", "u", "p", DriveStandIn.put("me@example.com", "t.png", "image/png", null, null, png.toByteArray()).id, null, true, 0, null).getImageUrl();
		ImageView wanted = new ImageView(RuntimeEnvironment.getApplication());
		wanted.setTag(url);
		ImageView reused = new ImageView(RuntimeEnvironment.getApplication());
		reused.setTag(url);
		new DownloadImageTask(wanted, RuntimeEnvironment.getApplication()).execute(url);
		new DownloadImageTask(reused, RuntimeEnvironment.getApplication()).execute(url);
		// The second view is retagged before its download can finish, so its task must leave it
		// empty.
		reused.setTag("another row");
		// Wait until the first task has shown its image.
		AppTestBase.waitFor(() -> null != wanted.getDrawable());
		assertNotNull(ImageCache.getImage(url));
		// The view shows the very bitmap that the cache holds, not a separate decode.
		assertSame(ImageCache.getImage(url), ((BitmapDrawable) wanted.getDrawable()).getBitmap());
		assertNull(reused.getDrawable());
	}
}
