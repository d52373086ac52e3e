package com.ralriro.virtualblock;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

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

		public BlockGLSurfaceView(Context context) {
			super(context);
			render = new BlockRender(context, this);
			setRenderer(render);
			setRenderMode(RENDERMODE_WHEN_DIRTY);
			// loadDocument requests a render, so it needs the renderer set, and it makes the grid
			// that the surface callbacks use, so it runs before the surface exists.
			render.loadDocument(readDocument(getResources().openRawResource(R.raw.start_blocks)));
		}
	}
}
