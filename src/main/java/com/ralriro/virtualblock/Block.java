package com.ralriro.virtualblock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * One lit box of the scene. It fills cells X..X+numX-1, Y..Y+numY-1 and Z-numZ+1..Z, the same
 * mapping BlockRender uses for blockPoint and picking.
 */
public class Block extends ParamBlock {
	boolean selected = false;
	// disabled by BlockRender's layer (curHeight), not deleted
	boolean hidden = false;
	// the cell grabbed by a long press or a range selection
	int selectX = 0;
	int selectY = 0;
	int selectZ = 0;

	public Block(GL11 gl, ParamBlock param) {
		// gl may be null before the surface exists, so the buffers are built on the next draw.
		super(param.id, param.width, param.height, param.shape, param.enabled, param.X, param.Y, param.Z,
				param.numX, param.numY, param.numZ, param.R, param.G, param.B, param.A);
		init = param.init;
	}

	/**
	 * Takes the values HistoryBlock records; init is not recorded, so it stays as it is.
	 */
	public void setParam(ParamBlock param) {
		id = param.id;
		width = param.width;
		height = param.height;
		shape = param.shape;
		enabled = param.enabled;
		X = param.X;
		Y = param.Y;
		Z = param.Z;
		numX = param.numX;
		numY = param.numY;
		numZ = param.numZ;
		R = param.R;
		G = param.G;
		B = param.B;
		A = param.A;
		resize = true;
	}

	public void setResize() {
		resize = true;
	}

	public void resize(GL11 _gl) {
		// The box grows toward -z from its anchor, so cells Z-numZ+1..Z are covered; depth uses
		// width, so 2x1x3 cells of width 1 and height 1 span 2, 1 and -3.
		float x = numX * width;
		float y = numY * height;
		float z = -numZ * width;
		// six faces of two triangles each, with one normal per face
		float faces[][] = {
				{ 0, 0, 0,  0, y, 0,  x, y, 0,  x, 0, 0,   0, 0, 1 },
				{ 0, 0, z,  x, 0, z,  x, y, z,  0, y, z,   0, 0, -1 },
				{ x, 0, 0,  x, y, 0,  x, y, z,  x, 0, z,   1, 0, 0 },
				{ 0, 0, 0,  0, 0, z,  0, y, z,  0, y, 0,   -1, 0, 0 },
				{ 0, y, 0,  0, y, z,  x, y, z,  x, y, 0,   0, 1, 0 },
				{ 0, 0, 0,  x, 0, 0,  x, 0, z,  0, 0, z,   0, -1, 0 },
		};
		// Each quad's corners 0,1,2,3 make two triangles that share the diagonal 0-2.
		int corners[] = { 0, 1, 2, 0, 2, 3 };
		// 6 faces times 6 vertices times 3 floats is 108, matching the 36 vertices drawn.
		float vertices[] = new float[6 * 6 * 3];
		float normals[] = new float[6 * 6 * 3];
		int n = 0;
		for (int f = 0; f < faces.length; f++) {
			for (int c = 0; c < corners.length; c++) {
				for (int k = 0; k < 3; k++) {
					vertices[n] = faces[f][corners[c] * 3 + k];
					// glNormalPointer wants one normal per vertex, so each face's normal is
					// repeated for its six vertices.
					normals[n] = faces[f][12 + k];
					n++;
				}
			}
		}
		mVertexBuffer = makeBuffer(vertices);
		mNormalBuffer = makeBuffer(normals);
		resize = false;
	}

	FloatBuffer makeBuffer(float[] values) {
		// A float is 4 bytes; GL reads the data from a direct buffer in native byte order.
		ByteBuffer vbb = ByteBuffer.allocateDirect(values.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		FloatBuffer buffer = vbb.asFloatBuffer();
		buffer.put(values);
		// put leaves the position at the end; GL reads from the position, so it is rewound.
		buffer.position(0);
		return buffer;
	}

	public void draw(GL11 _gl, BlockRender render) {
		if (true != enabled) return;
		// Buffers are built here because the constructor and setParam may run without a GL
		// context.
		if (resize) {
			resize(_gl);
		}
		// The grid leaves its vertex buffer bound; the box is drawn from client memory.
		_gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		_gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		_gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);

		_gl.glLoadIdentity();
		// Cells are width wide in x and z and height tall in y, matching the sizes used in resize.
		_gl.glTranslatef(X * width, Y * height, Z * width);

		if (selected) {
			// a selected block is drawn half way to white
			_gl.glColor4f((1.0f + R) / 2.0f, (1.0f + G) / 2.0f, (1.0f + B) / 2.0f, A);
		} else {
			_gl.glColor4f(R, G, B, A);
		}
		_gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		_gl.glNormalPointer(GL10.GL_FLOAT, 0, mNormalBuffer);
		_gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 36);

		_gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		_gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

	public void selectPoint(int x, int y, int z, float maxX, float maxY, float maxZ) {
		selected = true;
		selectX = x;
		selectY = y;
		selectZ = z;
	}

	/**
	 * Moves the anchor to (x,y,z) when the whole footprint stays inside the range and shares no
	 * cell with another enabled block; otherwise nothing changes and false is returned.
	 */
	public boolean move(int x, int y, int z, float maxX, float maxY, float maxZ, ArrayList<Block> blocks) {
		// Range is centred on 0 in x and z and starts at 0 in y; with maxX 60 a 2-wide block may
		// take X from -30 to 28.
		if (x < -maxX / 2 || maxX / 2 < x + numX || y < 0 || maxY < y + numY ||
				z - numZ < -maxZ / 2 || maxZ / 2 < z) {
			return false;
		}
		for (int i = 0; i < blocks.size(); i++) {
			Block other = blocks.get(i);
			// Half-open spans on x and y, and (Z-numZ, Z] on z, so blocks that only touch do not
			// overlap; disabled blocks take no room.
			if (this != other && true == other.enabled &&
					x < other.X + other.numX && other.X < x + numX &&
					y < other.Y + other.numY && other.Y < y + numY &&
					z - numZ < other.Z && other.Z - other.numZ < z) {
				return false;
			}
		}
		X = x;
		Y = y;
		Z = z;
		return true;
	}

	/**
	 * True when this block is enabled and holds the cell directly below or above (x,y,z).
	 */
	public boolean ckPoint(int x, int y, int z) {
		return true == enabled && (holds(x, y - 1, z) || holds(x, y + 1, z));
	}

	boolean holds(int x, int y, int z) {
		// Same cells as the class comment: z from Z-numZ+1 up to Z.
		return X <= x && x < X + numX && Y <= y && y < Y + numY && Z - numZ < z && z <= Z;
	}

	/**
	 * The block leaves the scene but stays in the list, so history can bring it back.
	 */
	public void delete() {
		enabled = false;
		selected = false;
	}

	private FloatBuffer mVertexBuffer;
	private FloatBuffer mNormalBuffer;
	boolean resize = true;
}
