package com.ralriro.virtualblock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches a thumbnail, keeps it in ImageCache and shows it while the view still wants that URL.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	private ImageView image;
	private String url;

	public DownloadImageTask(ImageView _image, Context _context) {
		image = _image;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		// Kept for onPostExecute, which compares it with the view's tag.
		url = urls[0];
		Bitmap bitmap = null;
		try {
			InputStream in = new URL(url).openStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Stored even when reading failed and bitmap is null.
		ImageCache.setImage(url, bitmap);
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// The view may have been given to another row since the download began.
		if (null != bitmap && url.equals(image.getTag())) {
			image.setImageBitmap(bitmap);
		}
	}
}
