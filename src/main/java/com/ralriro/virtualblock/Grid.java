/*
 * Draws a square line grid, of side length, on the plane y = baseY using OpenGL ES 1.1 buffer
 * objects. One segment along z and one along x are uploaded into a vertex buffer, and draw repeats
 * each of them at steps of width. The buffer is rebuilt first whenever the resize flag has been
 * raised.
 */
package com.ralriro.virtualblock;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class Grid {
	public Grid(float len) {
		length = len;
		resize = true;
	}
	
	/**
	 * w is the spacing between lines, and r, g, b, a is the line colour.
	 */
	public Grid(float w, float len, float r, float g, float b, float a) {
		width = w;
		length = len;
		R = r;
		G = g;
		B = b;
		A = a;
		resize = true;
	}
	
	public void setLength(float len) {
		length = len;
		resize = true;
	}
	
	public void setResize() {
		resize = true;
	}
	
	public void resize(GL11 _gl) {
		// The first pair of points is a segment along z at x = -length/2; the second pair is a
		// segment along x at z = -length/2. Both are shifted in draw.
		float vertices[] = {
        		length/2.0f*(-1),	baseY,	length/2.0f*(-1),
        		length/2.0f*(-1),	baseY,	length/2.0f,
        		length/2.0f*(-1),	baseY,	length/2.0f*(-1),
        		length/2.0f,		baseY,	length/2.0f*(-1),
    	};
        
        // The previous ids are freed first (zero, before the first build, is ignored).
        int ids[] = { vertexBufferObjectId, normalBufferObjectId };
        _gl.glDeleteBuffers(2, ids, 0);
        _gl.glGenBuffers(2, ids, 0);
        vertexBufferObjectId = ids[0];
        normalBufferObjectId = ids[1];
        
        
        ByteBuffer  vbb = ByteBuffer.allocateDirect(vertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuffer = vbb.asFloatBuffer();
        mVertexBuffer.put(vertices);
        
        _gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferObjectId);  
        ((Buffer)mVertexBuffer).position(0);
        // The size is in bytes: 12 floats times 4 gives 48.
        _gl.glBufferData(GL11.GL_ARRAY_BUFFER, mVertexBuffer.capacity()*4, mVertexBuffer, GL11.GL_STATIC_DRAW);
        
        // The buffer is only rebuilt after a later setLength, setResize or move to a new height.
        resize = false;
	}
	
	public void draw(GL11 _gl) {
		if (resize) {
			resize(_gl);
		}
		
		_gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		
		_gl.glLoadIdentity();
		_gl.glTranslatef(0.0f, 0.0f, 0.0f);

		_gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferObjectId);
		_gl.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
		_gl.glColor4f(R, G, B, A);
		
		// Copies of the z-direction segment are shifted along x. With length 10 and width 1, i
		// runs from 0 to 10, giving 11 lines from x = -5 to x = 5.
		for(int i = 0; i <= length/width; i++) {
			_gl.glLoadIdentity();
			_gl.glTranslatef(width * i, 0.0f, 0.0f);
			_gl.glDrawArrays(GL10.GL_LINES, 0, 2);
		}
		
		// The same number of x-direction segments, this time shifted along z.
		for(int i = 0; i <= length/width; i++) {
			_gl.glLoadIdentity();
			_gl.glTranslatef(0.0f, 0.0f, width * i);
			_gl.glDrawArrays(GL10.GL_LINES, 2, 2);
		}
	}
	
	public void move(int centerY) {
		// A new height rebuilds the grid on the next draw.
		if (baseY != centerY) resize = true;
		baseY = centerY;
	}

	private FloatBuffer mVertexBuffer;
	int         vertexBufferObjectId;
	int         normalBufferObjectId;
	GL11 gl = null;
	
	float width  = 1.0f;	// one unit per cell unless a width is given
	float length = 0;
	float R = 1.0f;
	float G = 0.0f;
	float B = 0.0f;
	float A = 1.0f;
	
	int     baseY = 0;
	boolean resize = false;
}
