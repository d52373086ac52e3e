/*
 * Renders and edits a 3D block model on an Android GLSurfaceView with OpenGL ES 1.x. It keeps a
 * list of blocks, one ground grid, an occupancy cube (blockPoint) and an orbiting camera made of a
 * yaw (slopeX), a tilt (slopeY), a zoom (slopeZ) and a center point. Touch handlers only record
 * drag, pinch and pointer values; setupCamera turns them into camera motion on the next frame,
 * onLongPress casts a ray through blockPoint to pick a block, and a background DragThread moves
 * selected blocks. Every edit ends in addHistoryBlock, which stores a snapshot, asks for a redraw
 * and rebuilds blockPoint. The grid is created only by loadDocument, and onSurfaceCreated and
 * every frame read grid[0], so a document must be loaded before the surface is created.
 */
package com.ralriro.virtualblock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

class BlockRender implements GLSurfaceView.Renderer {
	
	Context context = null;
	MainActivity.BlockGLSurfaceView view = null;
	float blockWidth = 1.0f;
	float blockHeight = 1.0f;
	/**
	 * Also sets the edge of the blockPoint cube: X and Z cells run from -maxRange/2 to maxRange/2
	 * around the origin, and Y runs from 0 up to maxRange.
	 */
	float maxRange = 60.0f;	//total range of the grid in blocks
	int historySize = 10;	//count of history list
	ArrayList<Block> block = new ArrayList<Block>();	//block list
	/**
	 * Only grid[0] is ever used; loadDocument replaces the array, and setMaxRange resizes it.
	 */
	Grid[] grid = null;
	int minHeight = 1;
	/**
	 * One above the highest Y of any enabled block, as computed by loadDocument; a block at Y 3
	 * gives 4.
	 */
	int maxHeight = 0;
	/**
	 * Layer cut used by DragThread: a negative value leaves visibility alone, otherwise blocks at
	 * or above this Y are hidden.
	 */
	int curHeight = -1;
	boolean dispGrid = true;
	/**
	 * Occupancy cube indexed [X+maxRange/2][Y][Z+maxRange/2-1]; a cell holds the list index of the
	 * block covering it plus one, so 0 means empty. It is rebuilt from scratch whenever the block
	 * list changes.
	 */
	int[][][] blockPoint;
	/**
	 * While set, a double tap no longer resets the camera.
	 */
	Block cloneBlock = null;
	
	/**
	 * Pi as a float, used for every degree-to-radian conversion.
	 */
	final float pai = 3.1415927f;
	/**
	 * Saved in onSurfaceCreated so capture, loadDocument and getHistoryBlock can reach GL outside
	 * the renderer callbacks.
	 */
	GL10 g_gl = null;	//current GL instance
	/**
	 * Vertical field of view in degrees; only getPoint_Perspective reads it.
	 */
	float fovY = 20.0f;
	int viewWidth = 0;
	int viewHeight = 0;
	/**
	 * Full display size; the getPoint methods subtract the gap between it and the view size from
	 * touch coordinates.
	 */
	int winWidth = 0;
	int winHeight = 0;
	/**
	 * True only while loadDocument runs; unselectBlock does nothing while it is set.
	 */
	boolean loading = false;
	
	static final int SLIDE_MOD_OFF  = 0;
	public final int SLIDE_MOD_ON  = 1;
	/**
	 * Chooses what a one-finger drag does in setupCamera: ON pans the center, OFF orbits and
	 * zooms. A long press that hits nothing turns it ON and lifting the finger turns it OFF again.
	 */
	int slide_mode = SLIDE_MOD_OFF;
	int draw_count = 0;
	final int MOVE_MODE_NONE = 0;
	static final int MOVE_MODE_SELECT = 1;
	static final int MOVE_MODE_MOVE = 2;
	/**
	 * setupCamera moves the camera only in MOVE_MODE_NONE, and DragThread moves blocks only in
	 * MOVE_MODE_MOVE; a long press on a block sets MOVE_MODE_SELECT.
	 */
	int move_mode = MOVE_MODE_NONE;
	/**
	 * One-shot flags telling picPoint and picSelect to copy the current eye and target into their
	 * vertex arrays; they are cleared after the copy, so the drawn rays stay where they were made
	 * while the camera moves.
	 */
	boolean line_point = false;
	boolean line_select = false;
	/**
	 * Look-at target of the camera; getEye orbits around it and the picking methods add it back to
	 * their results.
	 */
	float centerX = 0.0f;
	float centerY = 0.0f;
	float centerZ = 0.0f;
	/**
	 * Center at touch down; pan offsets are applied to these snapshots rather than stacked onto
	 * the live center.
	 */
	float start_centerX = 0.0f;
	float start_centerY = 0.0f;
	float start_centerZ = 0.0f;
	/**
	 * Orthographic bounds saved by setupCamera so getPoint_Orthof can turn a touch into world
	 * units.
	 */
	float viewLeft = 0.0f;
	float viewRight = 0.0f;
	float viewBottom = 0.0f;
	float viewTop = 0.0f;
	final int TOUCH_MODE_NONE = 0;
	final int TOUCH_MODE_POINT = 1;
	final int TOUCH_MODE_SCALE = 2;
	final int TOUCH_MODE_SELECT = 3;
	int touch_mode = TOUCH_MODE_NONE;
	/**
	 * Finger position and pinch distance at the start of a gesture; startZ is moved on with every
	 * pinch event.
	 */
	float startX = 0.0f;
	float startY = 0.0f;
	float startZ = 0.0f;
	/**
	 * slideX and slideY are start minus current finger position in pixels; slideZ is the change of
	 * the pinch distance since the previous event.
	 */
	float slideX = 0.0f;
	float slideY = 0.0f;
	float slideZ = 0.0f;
	/**
	 * Last touched screen point for DragThread; a negative value means no point, and the drag ray
	 * is then skipped.
	 */
	float pointX = -1.0f;
	float pointY = -1.0f;
	float moveX = 0.0f;
	float moveY = 0.0f;
	float moveZ = 0.0f;
	
	final int SELECT_MODE_OFF  = 0;
	final int SELECT_MODE_ON  = 1;
	/**
	 * When ON, the next touch draws a selection rectangle; it falls back to OFF once that finger
	 * lifts.
	 */
	int select_mode = SELECT_MODE_OFF;
	
	/**
	 * Set by onScroll; drag offsets are updated in ACTION_MOVE only while it is true, and touch
	 * down and up clear it.
	 */
	public boolean scroll_on = false;
	/**
	 * Snapshots of the block list; getHistoryBlock restores an entry and getBlockDocument
	 * serialises entry 0.
	 */
	final HistoryBlock historyBlock = new HistoryBlock(historySize);
	/**
	 * Non-null while a drag pass is running; updateBlock starts a new pass only when it is null,
	 * and the pass clears it at its end.
	 */
	private DragThread mDragHandler = null;
    // Point(screen X,Y)-Point(world X,Y,Z) line
	vec3 selectPoint = null;
	/**
	 * Ground-level corners of the last selection rectangle, drawn by picSelect.
	 */
	vec3 selectPoint1 = null;
	vec3 selectPoint2 = null;
	vec3 selectPoint3 = null;
	vec3 selectPoint4 = null;
	/**
	 * World point that addBlock centres a new block on; onLongPress sets it on a hit and on a
	 * miss.
	 */
	vec3 addPoint = null;
	// block hit by a long press
	Block selectBlock = null;
	// Default camera setting
	final float INIT_SLOPE_Z = 50.0f;
	final float INIT_SLOPE_X = 0.0f;
	final float INIT_SLOPE_Y = 45.0f;
	
	/**
	 * Clip planes of the orthographic projection; the eye sits 300 units from the center, inside
	 * this range.
	 */
	final float near = 1.0f;
	final float far = 1000.0f;
	
	/**
	 * Yaw in degrees kept within [0,360), tilt from the vertical kept within (0,90], and zoom
	 * where slopeZ/3 is half the visible width: slopeZ 50 shows about 33 units across.
	 */
	float slopeX = INIT_SLOPE_X;
	float slopeY = INIT_SLOPE_Y;
	float slopeZ = INIT_SLOPE_Z;
	float start_slopeX = INIT_SLOPE_X;
	float start_slopeY = INIT_SLOPE_Y;
	
	/**
	 * Keeps the context for display metrics and the view for render requests.
	 */
	public BlockRender(Context context,MainActivity.BlockGLSurfaceView view)
	{
		this.context = context;
		this.view = view;
	}
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig GLconfig) {
		  /* Called whenever the surface is created. Sets up material, lighting
		   * and depth test, and rebuilds the block and grid buffers.
		   */
		g_gl = gl;
		gl.glEnable(GL10.GL_COLOR_MATERIAL);
		
		/* Enables lighting with light0. */
		gl.glEnable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_LIGHT0);

		// set up light
		float lightAmbient[] = new float[] { 0.25f, 0.25f, 0.25f, 1.0f };
		float lightDiffuse[] = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
		float lightSpecular[] = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
		float[] lightShininess = new float[] { 20.0f };

		float lightPos[] = new float[] { 30.0f, 30.0f, 60.0f, 1.0f };

		float matAmbient[] = new float[] { 0.6f, 0.6f, 0.6f, 1.0f };
		float matDiffuse[] = new float[] { 0.6f, 0.6f, 0.6f, 1.0f };

		gl.glHint(GL10.GL_POINT_SMOOTH_HINT, GL10.GL_FASTEST);

		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, matAmbient, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, matDiffuse, 0);

		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, lightAmbient, 0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, lightDiffuse, 0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPECULAR, lightSpecular, 0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SHININESS, lightShininess, 0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, lightPos, 0);

		// LEQUAL also lets a fragment through when its depth equals what is already stored.
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);

		for(int i=0;i<block.size();i++) {
			block.get(i).setResize();
		}
		// Fails if no document was loaded yet, since grid is still null then.
		grid[0].setResize();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		/* Called when the size of the window changes, for example when the
		 * device switches from portrait to landscape orientation. The
		 * arguments give the new width and height of the surface. 
		 */
		
		/* Set the OpenGL viewport to fill the entire surface. The viewport
		 * describes the mapping from normalized device coordinates to window
		 * coordinates.
		 */
		gl.glViewport(0, 0, width, height);
		viewWidth = width;
		viewHeight = height;
		// Display size rather than surface size; getPoint uses the gap between the two to shift
		// touch coordinates.
		Context context = this.context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
		Display display = windowManager.getDefaultDisplay();
		winWidth = display.getWidth();
		winHeight = display.getHeight();
		// Field of view grows with surface height: 1000 pixels give 44.4 degrees, 500 give 23.4.
		fovY = height * (42.0f/1000.0f) + 2.4f;
	}

	@Override
	public void onDrawFrame(GL10 gl) {		
		/* Usually, the first thing one might want to do is to clear the screen.
		 * The most efficient way of doing this is to use glClear(). */
		
		gl.glClearColor(0.93f, 0.93f, 0.93f, 1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
		//for translucent Blocks
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA ,GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		gl.glEnable(GL10.GL_BLEND);
		
		setupCamera(gl);
		// Blocks are drawn before the grid and the pick rays; the camera must be set first because
		// setupCamera also applies pending drags.
		for(int i=0;i<block.size();i++) {
			block.get(i).draw((GL11) gl,this);
		}
		if(true == dispGrid) grid[0].draw((GL11) gl);
		// the pick ray of a long press and the corner rays of a range selection
		((GL11) gl).glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		vec3 eye = getEye();
		picPoint(gl, selectPoint, eye);
		picSelect(gl, selectPoint1, selectPoint2, selectPoint3, selectPoint4, eye);
		
		gl.glFlush();
		draw_count++;
	}
	
	public Block getCloneBlock() {
		return cloneBlock;
	}
	
	public void setCloneBlock(Block value) {
		cloneBlock = value;
	}
	
	public int getMinHeight() {
		return minHeight;
	}
	
	public int getMaxHeight() {
		return maxHeight;
	}
	
	public int getCurHeight() {
		return curHeight;
	}
	
	public float getMaxRange() {
		return maxRange;
	}
	
	/**
	 * Disables and unhides every block that no longer fits: X and the far Z edge must stay at or
	 * above -maxRange/2, the near edges within maxRange/2, and the top within maxRange. With 20, a
	 * block at X 8 with numX 3 reaches 11 and is turned off. Then it records history, which
	 * rebuilds blockPoint at the new size, resizes the grid and resets the camera.
	 */
	public void setMaxRange(final float value) {
		maxRange = value;
		
		for(int i=0;i<block.size();i++) {
			if(maxRange*-1.0f/2.0f > block.get(i).X || maxRange*-1.0f/2.0f > (block.get(i).Z - block.get(i).numZ) ||
					maxRange/2 < (block.get(i).X + block.get(i).numX) ||
					maxRange < (block.get(i).Y + block.get(i).numY) ||
					maxRange/2 < block.get(i).Z) { 
				block.get(i).enabled = false;
				block.get(i).hidden = false;
			}
		}
		addHistoryBlock(block);
		grid[0].setLength(blockWidth * maxRange);
		slopeX = INIT_SLOPE_X;
		slopeY = INIT_SLOPE_Y;
		slopeZ = INIT_SLOPE_Z;
		centerX = 0.0f;
		centerY = 0.0f;
		centerZ = 0.0f;
	}
	
	public void setCurHeight(int value) {
		curHeight = value;
	}
	
	/**
	 * Draws a frame through g_gl and reads it back, so it must run on the thread that owns the GL
	 * context.
	 */
	public Bitmap capture(int imgWidth) {
		Bitmap bitmap = null;
		
		onDrawFrame(g_gl);
		
        g_gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
        // Four bytes per pixel for RGBA, matching ARGB_8888 in size.
        ByteBuffer pixels = ByteBuffer.allocateDirect(viewWidth * viewHeight * 4);
        pixels.position(0);
        
        g_gl.glReadPixels(0, 0, viewWidth, viewHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);

        bitmap = Bitmap.createBitmap(viewWidth,viewHeight, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        
        // GL rows are bottom-up, flip vertically
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);
        
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        
        // imgWidth sets the longer side and keeps the aspect ratio with integer division: a
        // 1080x1920 view with 480 gives 270x480. Zero or a negative value keeps the full size.
        if(imgWidth > 0) {
        	int width = viewWidth;
        	int height = viewHeight;
        	if(viewWidth < viewHeight) {
        		height = imgWidth;  
        		width = viewWidth*height / viewHeight;
        	} else {
        		width = imgWidth;  
        		height = viewHeight*width / viewWidth;
        	}
        	bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        }
        
        return bitmap;
	}

	/**
	 * Disables, unhides and moves to the origin every block, except that with init true those
	 * flagged init are kept as they are. Then it records history and resets the camera.
	 */
	public void cleanBlock(boolean init) {
		for(int i=0;i<block.size();i++) {
			if(true != init || true != block.get(i).init) {
				block.get(i).enabled = false;
				block.get(i).hidden = false;
				block.get(i).X = 0;
				block.get(i).Y = 0;
				block.get(i).Z = 0;
			}
		}
		addHistoryBlock(block);
		slopeX = INIT_SLOPE_X;
		slopeY = INIT_SLOPE_Y;
		slopeZ = INIT_SLOPE_Z;
		centerX = 0.0f;
		centerY = 0.0f;
		centerZ = 0.0f;
	}
	
	/**
	 * Parses the text of the node's first child; a missing node or child, or unparsable text,
	 * prints the stack trace and returns 0.
	 */
	public int getIntValueByNode(Node node) {
		int ret = 0;
		try {
			ret = Integer.parseInt(node.getChildNodes().item(0).getNodeValue());
		} catch(NullPointerException ne) {
			ne.printStackTrace();
  		} catch(NumberFormatException ne) {
  			ne.printStackTrace();
  		}
		return ret;
  	}
	
	/**
	 * Same pattern as getIntValueByNode; missing or bad values give 0.0.
	 */
	public float getFloatValueByNode(Node node) {
		float ret = 0.0f;
		try {
			ret = Float.parseFloat(node.getChildNodes().item(0).getNodeValue());
		} catch(NullPointerException ne) {
			ne.printStackTrace();
  		} catch(NumberFormatException ne) {
  			ne.printStackTrace();
  		}
		return ret;
  	}
	
	/**
	 * parseBoolean gives true only for the text "true" in any case; anything else, or a missing
	 * node, gives false.
	 */
	public boolean getBooleanValueByNode(Node node) {
		boolean ret = false;
		try {
			ret = Boolean.parseBoolean(node.getChildNodes().item(0).getNodeValue());
		} catch(NullPointerException ne) {
			ne.printStackTrace();
  		} catch(NumberFormatException ne) {
  			ne.printStackTrace();
  		}
		return ret;
  	}
	
	/**
	 * Replaces the whole block list with the blocks of the document and rebuilds grid, history and
	 * blockPoint. A missing config element keeps the previous sizes; a null document leaves an
	 * empty list but still creates the grid.
	 */
	public void loadDocument(Document doc) {
		loading = true;
		
		cloneBlock = null;
		block.clear();
		int i;
		Element el_root;
		if(null != doc && null != (el_root = doc.getDocumentElement())) {
			Element el_config = (Element)el_root.getElementsByTagName("config").item(0);
			if(null != el_config) {
				blockWidth = getFloatValueByNode(el_config.getElementsByTagName("blockWidth").item(0));
	    		blockHeight = getFloatValueByNode(el_config.getElementsByTagName("blockHeight").item(0));
	    		maxRange = getFloatValueByNode(el_config.getElementsByTagName("maxRange").item(0));
			}
			Element el_blocks = (Element)el_root.getElementsByTagName("blocks").item(0);
			if(null != el_blocks) {
	    		NodeList nl_block = el_blocks.getElementsByTagName("block");
	    		for(i=0;i<nl_block.getLength();i++) {
	    			Element el_block = (Element)nl_block.item(i);
	    			ParamBlock param = new ParamBlock();
	    			if(null == el_block) break;

	    			// Ids come from the position in the document, starting at 1; an id element in
	    			// the file is not read.
	    			param.id = i+1;
	    			param.width = blockWidth;
	    			param.height = blockHeight;
	    			param.shape = getIntValueByNode(el_block.getElementsByTagName("shape").item(0));
	    			param.X = getIntValueByNode(el_block.getElementsByTagName("X").item(0));
	    			param.Y = getIntValueByNode(el_block.getElementsByTagName("Y").item(0));
	    			param.Z = getIntValueByNode(el_block.getElementsByTagName("Z").item(0));
	    			param.numX = getIntValueByNode(el_block.getElementsByTagName("numX").item(0));
	    			param.numY = getIntValueByNode(el_block.getElementsByTagName("numY").item(0));
	    			param.numZ = getIntValueByNode(el_block.getElementsByTagName("numZ").item(0));
	    			param.R = getFloatValueByNode(el_block.getElementsByTagName("R").item(0));
	    			param.G = getFloatValueByNode(el_block.getElementsByTagName("G").item(0));
	    			param.B = getFloatValueByNode(el_block.getElementsByTagName("B").item(0));
	    			param.A = getFloatValueByNode(el_block.getElementsByTagName("A").item(0));
	    			param.enabled = getBooleanValueByNode(el_block.getElementsByTagName("enabled").item(0));
	    			param.init = getBooleanValueByNode(el_block.getElementsByTagName("init").item(0));

	    			// Blocks are created through g_gl, so the GL instance from onSurfaceCreated is
	    			// what they get.
	    			block.add(new Block((GL11) g_gl,param));
	    		}
			}
		}
		
		//set maxHeight
		maxHeight = 0;
		for(i=0;i<block.size();i++) {
			if(true == block.get(i).enabled) {
				if(maxHeight < block.get(i).Y+1) maxHeight = block.get(i).Y+1;
			}
		}

		// Cell size blockWidth, total length blockWidth*maxRange, drawn in a mid grey.
		grid = new Grid[1];
		grid[0] = new Grid(blockWidth,blockWidth * maxRange,0.6f,0.6f,0.6f,1.0f);
		
		addHistoryBlock(block);
		
		loading = false;
		
		slopeX = INIT_SLOPE_X;
		slopeY = INIT_SLOPE_Y;
		slopeZ = INIT_SLOPE_Z;
		centerX = 0.0f;
		centerY = 0.0f;
		centerZ = 0.0f;
		
		updateBlockPoint();
	}
	
	/**
	 * A block whose cells fall outside the cube throws and is skipped cell by cell. With maxRange
	 * 60, block index 4 at X -2, Y 0, Z 3 with numX 2, numY 1, numZ 2 fills x 28 and 29, y 0, z 32
	 * and 31 with 5. Where blocks overlap, the later one in the list wins.
	 */
	public void updateBlockPoint() {
		blockPoint = new int[(int)maxRange][(int)maxRange][(int)maxRange];
		
		// mark each occupied cell with the block index + 1
		for(int i=0;i<block.size();i++) {
			if(true == block.get(i).enabled) {
				for(int j=0;j<block.get(i).numX;j++) {
					for(int k=0;k<block.get(i).numY;k++) {
						for(int l=0;l<block.get(i).numZ;l++) {
							try {
								blockPoint[block.get(i).X+j+(int)maxRange/2][block.get(i).Y+k][block.get(i).Z-l+(int)maxRange/2-1] = i+1;
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		
	}
	
	public void setSlideMode(int mode) {
		slide_mode = mode;
	}
	
	/**
	 * Changes the given vector in place; y is left as it is.
	 */
	public vec3 convBlockWidth(vec3 point) {
		point.x /= blockWidth;
		point.z /= blockWidth;
		return point;
	}
	
	/**
	 * Sorts the corners so X1<=X2 and Y1<=Y2. For each enabled block the four screen corners are
	 * projected onto the plane at that block's height, and the block stays only if its footprint
	 * from X to X+numX and from Z-numZ to Z lies inside the projected quadrilateral.
	 */
	public void selectRangeBlock(float curX1,float curY1,float curX2,float curY2) {
		float Y1 = curY1;
		float X1 = curX1;
		float Y2 = curY2;
		float X2 = curX2;
		if(curY2 < curY1) {
			Y1 = curY2;
			Y2 = curY1;
		}
		if(curX2 < curX1) {
			X1 = curX2;
			X2 = curX1;
		}

		for(int i=0;i<block.size();i++) {
			Block select = block.get(i);
			if(true == select.enabled) {
				vec3 CVec1 = convBlockWidth(getPoint(X1,Y1,select.Y)); //get point of projection
				vec3 CVec2 = convBlockWidth(getPoint(X2,Y1,select.Y));
				vec3 CVec3 = convBlockWidth(getPoint(X1,Y2,select.Y));
				vec3 CVec4 = convBlockWidth(getPoint(X2,Y2,select.Y));
				// skip blocks outside the projected selection rectangle
				if((315.0f <= slopeX || slopeX < 45.0f)) {
					// Each test interpolates one edge at the block's Z or X. With CVec1 at x 0, z
					// 10 and CVec3 at x 2, z 0, a block at Z 5 gives x_zmin 0-(0-2)*(10-5)/10 = 1,
					// so a block starting left of x 1 is skipped.
					float x_zmin = CVec1.x - (CVec1.x-CVec3.x) * (CVec1.z-select.Z) / (CVec1.z-CVec3.z);
					if(select.X < x_zmin) continue;
					float z_xmin = CVec1.z - (CVec1.z-CVec2.z) * (CVec1.x-select.X) / (CVec1.x-CVec2.x);
					if((select.Z-select.numZ) < z_xmin) continue;
					float x_zmax = CVec2.x - (CVec2.x-CVec4.x) * (CVec2.z-select.Z) / (CVec2.z-CVec4.z);
					if(x_zmax < select.X+select.numX) continue;
					float z_xmax = CVec3.z - (CVec3.z-CVec4.z) * (CVec3.x-select.X) / (CVec3.x-CVec4.x);
					if(z_xmax < select.Z) continue;
				} else if ((45.0f <= slopeX && slopeX < 135.0f)) {
					float x_zmin = CVec2.x - (CVec2.x-CVec1.x) * (CVec2.z-select.Z) / (CVec2.z-CVec1.z);
					if(select.X < x_zmin) continue;
					float z_xmin = CVec2.z - (CVec2.z-CVec4.z) * (CVec2.x-select.X) / (CVec2.x-CVec4.x);
					if((select.Z-select.numZ) < z_xmin) continue;
					float x_zmax = CVec4.x - (CVec4.x-CVec3.x) * (CVec4.z-select.Z) / (CVec4.z-CVec3.z);
					if(x_zmax < select.X+select.numX) continue;
					float z_xmax = CVec1.z - (CVec1.z-CVec3.z) * (CVec1.x-select.X) / (CVec1.x-CVec3.x);
					if(z_xmax < select.Z) continue;
				} else if ((135.0f <= slopeX && slopeX < 225.0f)) {
					float x_zmin = CVec4.x - (CVec4.x-CVec2.x) * (CVec4.z-select.Z) / (CVec4.z-CVec2.z);
					if(select.X < x_zmin) continue;
					float z_xmin = CVec4.z - (CVec4.z-CVec3.z) * (CVec4.x-select.X) / (CVec4.x-CVec3.x);
					if((select.Z-select.numZ) < z_xmin) continue;
					float x_zmax = CVec3.x - (CVec3.x-CVec1.x) * (CVec3.z-select.Z) / (CVec3.z-CVec1.z);
					if(x_zmax < select.X+select.numX) continue;
					float z_xmax = CVec2.z - (CVec2.z-CVec1.z) * (CVec2.x-select.X) / (CVec2.x-CVec1.x);
					if(z_xmax < select.Z) continue;
				} else if ((225.0f <= slopeX && slopeX < 315.0f)) {
					float x_zmin = CVec3.x - (CVec3.x-CVec4.x) * (CVec3.z-select.Z) / (CVec3.z-CVec4.z);
					if(select.X < x_zmin) continue;
					float z_xmin = CVec3.z - (CVec3.z-CVec1.z) * (CVec3.x-select.X) / (CVec3.x-CVec1.x);
					if((select.Z-select.numZ) < z_xmin) continue;
					float x_zmax = CVec1.x - (CVec1.x-CVec2.x) * (CVec1.z-select.Z) / (CVec1.z-CVec2.z);
					if(x_zmax < select.X+select.numX) continue;
					float z_xmax = CVec4.z - (CVec4.z-CVec2.z) * (CVec4.x-select.X) / (CVec4.x-CVec2.x);
					if(z_xmax < select.Z) continue;
				}
				// Passing blocks get selectPoint with their own origin cell and the grid size.
				select.selectPoint(select.X,select.Y,select.Z,maxRange,maxRange,maxRange);
			}
		}
	}
	
	/**
	 * Returns false for a null block or when no long press has set addPoint. Otherwise it searches
	 * for a free spot around addPoint, and on success enables the block and records history.
	 */
	public boolean addBlock(Block block1) {
		boolean ret = false;
		int turn_x = 0;
		int turn_z = 0;
		
		if(null == block1) {
			ret = false;
		} else if (null == addPoint) {
			ret = false;
		} else {
			turn_x = block1.numX;
			turn_z = block1.numZ;
			// The footprint is turned to face the camera: near yaw 0 or 180 numX becomes the
			// shorter side, near 90 or 270 the longer. numX 4 and numZ 2 at yaw 10 become numX 2
			// and numZ 4.
			if(315.0f <= slopeX || slopeX < 45.0f || (135.0f <= slopeX && slopeX < 225.0f)) {
				if(turn_z < turn_x) {
					block1.numX = turn_z;
					block1.numZ = turn_x;
				}
			} else {
				if(turn_x < turn_z) {
					block1.numX = turn_z;
					block1.numZ = turn_x;
				}
			}
			// center the block on the touched point
			float X1 = addPoint.x/((blockWidth)/blockHeight);
			float Y1 = addPoint.y;
			float Z1 = addPoint.z/((blockWidth)/blockHeight);
			// Shifts to centre the footprint on the point: numX 3 moves X back by ceil(1.5)-1 = 1;
			// Z moves the other way because blocks extend toward smaller Z.
			X1 -= (int)Math.ceil(block1.numX/2.0f)-1;
			Z1 += (int)Math.ceil(block1.numZ/2.0f)-1;
			
			// placing at the touched position
			if(MOVE_MODE_NONE != move_mode) {
				Y1 = (int)Math.ceil(Y1);
			} else {
				Y1 = (int)Y1;
			}
			// These steps match onLongPress and DragThread so that the int casts pick the same
			// cell: X -0.3 becomes -1.3 and cell -1 instead of 0, and Z 0.4 becomes 1.4 and cell
			// 1.
			if(X1 < 0) X1 -= 1.0f;
			if(Y1 < 0) Y1 -= 1.0f;
			if(0<=Z1) Z1 += 1.0f;
			
			block1.selectPoint(block1.X,block1.Y,block1.Z,maxRange,maxRange,maxRange);
			
			// Tries offsets i and j up to half the footprint in four directions around the centre,
			// taking the first spot that ckBlockMove and the block's own move both accept. The
			// break ends only the inner loop, so ret is checked again outside.
			for(int i=0;i<block1.numX;i++) {
				for(int j=0;j<block1.numZ;j++) {
					// try the four surrounding positions
					if(i <= block1.numX/2 && j <= block1.numZ/2 &&
							true == ckBlockMove(block1,(int)X1-i,(int)Y1,(int)Z1+j) &&
							true == block1.move((int)X1-i,(int)Y1,(int)Z1+j,maxRange,maxRange,maxRange,this.block)) {
						ret = true;
						break;
					} else if(i <= block1.numX/2 && j < block1.numZ/2 &&
							true == ckBlockMove(block1,(int)X1-i,(int)Y1,(int)Z1-j) &&
							true == block1.move((int)X1-i,(int)Y1,(int)Z1-j,maxRange,maxRange,maxRange,this.block)) {
						ret = true;
						break;
					} else if(i < block1.numX/2 && j <= block1.numZ/2 &&
							true == ckBlockMove(block1,(int)X1+i,(int)Y1,(int)Z1+j) &&
							true == block1.move((int)X1+i,(int)Y1,(int)Z1+j,maxRange,maxRange,maxRange,this.block)) {
						ret = true;
						break;
					} else if(i < block1.numX/2 && j < block1.numZ/2 &&
							true == ckBlockMove(block1,(int)X1+i,(int)Y1,(int)Z1-j) &&
							true == block1.move((int)X1+i,(int)Y1,(int)Z1-j,maxRange,maxRange,maxRange,this.block)) {
						ret = true;
						break;
					}
				}
				if(true == ret) {
					block1.setResize();
					block1.enabled = true;
					addHistoryBlock(this.block);
					break;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Calls delete on each selected block and records history only if at least one was selected.
	 */
	public void deleteBlock() {
		boolean history = false;
		for(int i=0;i<block.size();i++) {
			if(true == block.get(i).selected) {
				block.get(i).delete();
				history = true;
			}
		}
		if(true == history) {
			addHistoryBlock(block);
		}
	}
	
	/**
	 * At the ground level, which is the current centerY, any spot is accepted. Above it, the spot
	 * is accepted as soon as any block's ckPoint accepts any cell of the footprint at (X1+i, Y1,
	 * Z1-j); with none accepting it returns false.
	 */
	public boolean ckBlockMove(Block block1,int X1,int Y1,int Z1) {
		boolean ret = false;
		if(centerY != Y1) {
			for(int k=0;k<block.size();k++) {
				for(int i=0;i<block1.numX;i++) {
					for(int j=0;j<block1.numZ;j++) {
						if(true == block.get(k).ckPoint(X1+i,Y1,Z1-j)) {
							return true;
						}
					}
				}
			}
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * Rotates only the first selected block by swapping numX and numZ, then searches around a
	 * shifted origin like addBlock. If no spot is found the old position and size are put back, so
	 * a failed rotation changes nothing.
	 */
	public boolean rotateBlock() {
		boolean ret = false;
		int X1,Y1,Z1,numX,numZ,X2,Y2,Z2;
			
		for(int i=0;i<block.size();i++) {
			if(true == block.get(i).selected) {
				X1 = block.get(i).X;
				Y1 = block.get(i).Y;
				Z1 = block.get(i).Z;
				numX = block.get(i).numX;
				numZ = block.get(i).numZ;
				block.get(i).numX = numZ;
				block.get(i).numZ = numX;
				// Shifts the origin by the half-size difference: numX 4 and numZ 2 swapped to 2
				// and 4 give (1-2) = -1, so X2 and Z2 are both one more than before.
				X2 = block.get(i).X - (int)((block.get(i).numX/2.0f) - (block.get(i).numZ/2.0f));
				Y2 = block.get(i).Y;
				Z2 = block.get(i).Z - (int)((block.get(i).numX/2.0f) - (block.get(i).numZ/2.0f));
				block.get(i).selectPoint(block.get(i).X,block.get(i).Y,block.get(i).Z,maxRange,maxRange,maxRange);
				
				// The search range grows on one axis and shrinks on the other by the same
				// difference; in that example both loops run to 3.
				for(int x=0;x<block.get(i).numX-(int)Math.floor((block.get(i).numX/2.0f) - (block.get(i).numZ/2.0f));x++) {
					for(int z=0;z<block.get(i).numZ+(int)Math.ceil((block.get(i).numX/2.0f) - (block.get(i).numZ/2.0f));z++) {
						// try the four surrounding positions
						if(x <= block.get(i).numX/2 && z <= block.get(i).numZ/2 &&
								true == ckBlockMove(block.get(i),X2-x,Y2,Z2+z) &&
								true == block.get(i).move(X2-x,Y2,Z2+z,maxRange,maxRange,maxRange,this.block)) {
							ret = true;
							break;
						} else if(x <= block.get(i).numX/2 && z < block.get(i).numZ/2 &&
								true == ckBlockMove(block.get(i),X2-x,Y2,Z2-z) &&
								true == block.get(i).move(X2-x,Y2,Z2-z,maxRange,maxRange,maxRange,this.block)) {
							ret = true;
							break;
						} else if(x < block.get(i).numX/2 && z <= block.get(i).numZ/2 &&
								true == ckBlockMove(block.get(i),X2+x,Y2,Z2+z) &&
								true == block.get(i).move(X2+x,Y2,Z2+z,maxRange,maxRange,maxRange,this.block)) {
							ret = true;
							break;
						} else if(x < block.get(i).numX/2 && z < block.get(i).numZ/2 &&
								true == ckBlockMove(block.get(i),X2+x,Y2,Z2-z) &&
								true == block.get(i).move(X2+x,Y2,Z2-z,maxRange,maxRange,maxRange,this.block)) {
							ret = true;
							break;
						}
					}
					if(true == ret) {
						break;
					}
				}
				if(true == ret) {
					block.get(i).setResize();
					addHistoryBlock(this.block);
				} else {
					block.get(i).X = X1;
					block.get(i).Y = Y1;
					block.get(i).Z = Z1;
					block.get(i).numX = numX;
					block.get(i).numZ = numZ;
				}
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Ignored while a document is loading; otherwise clears every selection flag, the picked block
	 * and the move mode.
	 */
	public void unselectBlock() {
		if(true != loading) {
			move_mode = MOVE_MODE_NONE;
			this.selectBlock = null;
			for(int i=0;i<block.size();i++) {
				block.get(i).selected = false;
			}
		}
	}
	
	/**
	 * Single path for recording an edit: snapshot first, then redraw, then rebuild blockPoint so
	 * picking and dragging see the new cells.
	 */
	public void addHistoryBlock(ArrayList<Block> block) {
		historyBlock.add(block);
		view.requestRender();
		updateBlockPoint();
	}
	
	public void clearHistoryBlock() {
		historyBlock.clear();
		view.requestRender();
	}
	
	/**
	 * Returns false when the history has no entry at that index. Existing Block objects are reused
	 * by position through setParam, missing ones are created and extra ones removed from the end.
	 * No new history entry is recorded.
	 */
	public boolean getHistoryBlock(int index) {
		boolean ret = false;
		ParamBlock[] param = historyBlock.get(index);
		if(null == param) return false;
		for(int i=0;i<param.length;i++) {
			if(i < block.size()) {
				block.get(i).setParam(param[i]);
			} else {
				block.add(new Block((GL11) g_gl,param[i]));
			}
		}
		while(param.length < block.size()) {
			block.remove(block.size()-1);
		}
		ret = true;
		view.requestRender();
		updateBlockPoint();
		return ret;
	}
	
	/**
	 * Serialises history entry 0 rather than the live list, with flag true also writing disabled
	 * blocks. Returns null when there is no history or the parser cannot be configured. The
	 * element names match those loadDocument reads.
	 */
	public Document getBlockDocument(boolean flag) {
		Document doc = null;
		ParamBlock[] param = historyBlock.get(0);
		
		if(null == param) {
			return null;
		} else {
			DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
			try {
				DocumentBuilder dbuilder = dbfactory.newDocumentBuilder();
				Element node;
				doc = dbuilder.newDocument();
				Element root = doc.createElement("root");
				{
					Element config = doc.createElement("config");
					node = doc.createElement("blockWidth");
					Text text = doc.createTextNode(String.valueOf(blockWidth));
					node.appendChild(text);
					config.appendChild(node);
					node = doc.createElement("blockHeight");
					text = doc.createTextNode(String.valueOf(blockHeight));
					node.appendChild(text);
					config.appendChild(node);
					node = doc.createElement("maxRange");
					text = doc.createTextNode(String.valueOf(maxRange));
					node.appendChild(text);
					config.appendChild(node);
					root.appendChild(config);
				}
				Element blocks = doc.createElement("blocks");
				for(int i=0;i<param.length;i++) {
					if(flag || true == param[i].enabled) {
						Element block = doc.createElement("block");
						node = doc.createElement("id");
						Text text = doc.createTextNode(String.valueOf(param[i].id));
						node.appendChild(text);
						block.appendChild(node);
						node = doc.createElement("shape");
						text = doc.createTextNode(String.valueOf(param[i].shape));
						node.appendChild(text);
						block.appendChild(node);
						node = doc.createElement("X");
						text = doc.createTextNode(String.valueOf(param[i].X));
						node.appendChild(text);
						block.appendChild(node);
						node = doc.createElement("Y");
						text = doc.createTextNode(String.valueOf(param[i].Y));
						node.appendChild(text);
						block.appendChild(node);
						node = doc.createElement("Z");
						text = doc.createTextNode(String.valueOf(param[i].Z));
						node.appendChild(text);
						block.appendChild(node);
						node = doc.createElement("numX");
						text = doc.createTextNode(String.valueOf(param[i].numX));
						node.appendChild(text);
						block.appendChild(node);
						node = doc.createElement("numY");
						text = doc.createTextNode(String.valueOf(param[i].numY));
						node.appendChild(text);
						block.appendChild(node);
						node = doc.createElement("numZ");
						text = doc.createTextNode(String.valueOf(param[i].numZ));
						node.appendChild(text);
						block.appendChild(node);
						node = doc.createElement("R");
						text = doc.createTextNode(String.valueOf(param[i].R));
						node.appendChild(text);
						block.appendChild(node);
						node = doc.createElement("G");
						text = doc.createTextNode(String.valueOf(param[i].G));
						node.appendChild(text);
						block.appendChild(node);
						node = doc.createElement("B");
						text = doc.createTextNode(String.valueOf(param[i].B));
						node.appendChild(text);
						block.appendChild(node);
						node = doc.createElement("A");
						text = doc.createTextNode(String.valueOf(param[i].A));
						node.appendChild(text);
						block.appendChild(node);
						node = doc.createElement("enabled");
						text = doc.createTextNode(String.valueOf(param[i].enabled));
						node.appendChild(text);
						block.appendChild(node);
						blocks.appendChild(block);
					}
				}
				root.appendChild(blocks);
				doc.appendChild(root);
				
			} catch(ParserConfigurationException e) {
				e.printStackTrace();
			}
		}
		
		return doc;
	}
	
	/**
	 * Builds the camera each frame and applies pending drags. gluLookAt is applied to the
	 * projection matrix and the modelview is reset, so the camera lives in the projection and
	 * other code may reset the modelview and still draw in world coordinates.
	 */
	void setupCamera(GL10 gl) {
		float ratio = (float) viewWidth / (float) viewHeight;
		float upY = 1.0f;

		vec3 eye = getEye();
			
		float radX = slopeX * pai / 180.0f;
		float radY = slopeY * pai / 180.0f;
		if(Math.sin(radY) < 0) {
			upY = -1.0f;
		}
		
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		
		// Half-width is slopeZ/3 and the height follows the aspect ratio: slopeZ 50 on a 1080x1920
		// view gives right 16.67 and top 29.63.
		float left = 100.0f * slopeZ / 300.0f * -1.0f;
		float right = 100.0f * slopeZ / 300.0f;
		float bottom = 100.0f * slopeZ / 300.0f * -1.0f / ratio;
		float top = 100.0f * slopeZ / 300.0f / ratio;
		viewLeft = left;
		viewRight = right;
		viewBottom = bottom;
		viewTop = top;
		gl.glOrthof(left,right,bottom,top,near,far);
		
		GLU.gluLookAt(gl, eye.x, eye.y, eye.z, centerX, centerY, centerZ, 0.0f, upY, 0.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		if(move_mode == MOVE_MODE_NONE) {
			float maxMoving = 0.8f;
			float margin = 1.0f;
			switch (slide_mode) {
			    case SLIDE_MOD_ON:
			    	//move on the plain screen of perspective
			    	maxMoving = 0.8f*maxRange;
					margin = -0.8f * maxRange;
					// Pixels become world units by the share of the view dragged, rounded so the
					// center stays on whole units.
					float viewX = ((right - left) * slideX / viewWidth);
					float viewY = ((top - bottom) * slideY / viewHeight);
					viewX = Math.round(viewX);
					viewY = Math.round(viewY);
							
					// Below a vertical view the drag is turned by the yaw into X and Z; at 90
					// degrees the vertical drag raises or lowers centerY within [0,maxRange]
					// instead.
					if(slopeY < 90.0f) {
						centerX = start_centerX + ((float)Math.cos(radX) * viewX + (float)Math.sin(radX) * viewY);
						if(centerX < margin) centerX = margin;
						if(maxMoving < centerX) centerX = maxMoving;
						centerZ = start_centerZ + (-1.0f * viewX * (float)Math.sin(radX) + (float)Math.cos(radX) * viewY);
						if(centerZ < margin) centerZ = margin;
						if(maxMoving < centerZ) centerZ = maxMoving;
					} else {
						centerX = start_centerX + ((float)Math.cos(radX) * viewX);
						if(centerX < margin) centerX = margin;
						if(maxMoving < centerX) centerX = maxMoving;
						centerZ = start_centerZ + (-1.0f * viewX * (float)Math.sin(radX) );
						if(centerZ < margin) centerZ = margin;
						if(maxMoving < centerZ) centerZ = maxMoving;
						centerY = start_centerY + (float)Math.floor(-1.0f * viewY);
						if(centerY < 0.0f) centerY = 0.0f;
						if(maxRange < centerY) centerY = maxRange;
					}
			    	break;
			    case SLIDE_MOD_OFF:
			    	// rotate and zoom the camera
			    	maxMoving = 5.0f*maxRange;
					float speedZ = 10.0f;
					if(800.0f < maxMoving) maxMoving = 800.0f;
					margin = 10.0f;
					// Eight pixels of drag turn the camera one degree; yaw is kept within [0,360).
					// Tilt is kept within (0,90] so the eye never drops below the ground.
					slopeX = ((start_slopeX + slideX / 8.0f) % 360.0f + 360.0f) % 360.0f;
					slopeY = (start_slopeY + slideY / 8.0f) % 360.0f;
							
					if(slopeY <= 0.0f) slopeY = 0.1f;
					if(90.0f < slopeY) slopeY = 90.0f;
					// Zoom scales the current slopeZ by the pinch change rather than a start
					// value: slopeZ 50 with slideZ -10, fingers moving apart, gives 45, which
					// zooms in.
					slopeZ = slopeZ + (slideZ * slopeZ) / (10.0f * speedZ);
					if(slopeZ < margin) slopeZ = margin;
					if(maxMoving < slopeZ) slopeZ = maxMoving;
					break;
			}
		} 
		// The grid follows the camera height as a whole number.
		grid[0].move((int) centerY);
	}

	public int getSelectMode() {
		return select_mode;
	}
	
	public void setSelectMode(int mode) {
		select_mode = mode;
	}
	
	/**
	 * Always consumes the event. Down snapshots camera and finger, move updates offsets, up
	 * applies a pending range selection and resets everything, and a second finger switches to
	 * pinch.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		boolean addX = true;
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE:
				switch(touch_mode) {
					case TOUCH_MODE_SCALE: {
						// two fingers: scale by the change of their distance
						float distance =
								(event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1)) +
								(event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1));
						distance = (float)Math.sqrt(distance);
						slideZ = startZ - distance;
						startZ = distance;
						break;
					}
					case TOUCH_MODE_POINT: {
						if(true == scroll_on) {
							slideX = startX - event.getX(0);
							slideY = startY - event.getY(0);
						}
						// addX is computed from a two pixel threshold on each axis.
						float distance = (float)Math.sqrt((slideX * slideX));
						if(distance < 2.0f) addX = false;
						distance = (float)Math.sqrt((slideY * slideY));
						if(distance < 2.0f) addX = false;
						
						pointX = event.getX(0);
						pointY = event.getY(0);
						
						// Each move event with a pointer asks for a drag pass; passes do not
						// overlap.
						updateBlock();
						break;
					}
				}
				break;
			case MotionEvent.ACTION_DOWN:
				// touch start
				if(SELECT_MODE_ON == select_mode) {
					touch_mode = TOUCH_MODE_SELECT;
				} else {
					touch_mode = TOUCH_MODE_POINT;
				}
				slideX = 0;
				slideY = 0;
				slideZ = 0;
				startX = event.getX(0);
				startY = event.getY(0);
				startZ = 0;
				start_slopeX = slopeX;
				start_slopeY = slopeY;
				start_centerX = centerX;
				start_centerY = centerY;
				start_centerZ = centerZ;
				scroll_on = false;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP: {
				// The rectangle is made of the touch-down point and the lift point, projected at
				// height 0; range selection is one-shot.
				if(TOUCH_MODE_SELECT == touch_mode) {
					float endX = event.getX(0);
					float endY = event.getY(0);
					selectPoint1 = getPoint(startX,startY,0.0f);
					selectPoint2 = getPoint(endX,startY,0.0f);
					selectPoint3 = getPoint(startX,endY,0.0f);
					selectPoint4 = getPoint(endX,endY,0.0f);
					selectRangeBlock(startX,startY,endX,endY);
					line_select = true;
					select_mode = SELECT_MODE_OFF;
				}
				// Lifting either finger ends the gesture, so after a pinch the remaining finger
				// does nothing until the next touch down.
				touch_mode = TOUCH_MODE_NONE;
				slideX = 0.0f;
				slideY = 0.0f;
				slideZ = 0.0f;
				startX = 0.0f;
				startY = 0.0f;
				startZ = 0.0f;
				start_slopeX = slopeX;
				start_slopeY = slopeY;
				start_centerX = centerX;
				start_centerY = centerY;
				start_centerZ = centerZ;
				slide_mode = SLIDE_MOD_OFF;
				// A finished move drops the selection and records one history entry for the whole
				// drag.
				if(MOVE_MODE_MOVE == move_mode) {
					unselectBlock();
					addHistoryBlock(block);
				}
				scroll_on = false;
			}
			break;
			case MotionEvent.ACTION_POINTER_DOWN: {
				// second finger touched
				if(2 == event.getPointerCount()) {
					touch_mode = TOUCH_MODE_SCALE;
				} else {
					touch_mode = TOUCH_MODE_NONE;
				}
				startZ = (event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1)) +
							(event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1));
				startZ = (float)Math.sqrt(startZ);
			}
			break;
		}
		return true;
	}

	/**
	 * Starts a drag pass only when none is running; events in between are dropped, but pointX and
	 * pointY already hold the newest position.
	 */
	public void updateBlock() {
		if(mDragHandler == null) {
			mDragHandler = new DragThread();
			mDragHandler.start();
		}
	}
	
    public void onScroll(MotionEvent e1, MotionEvent e2) {
    	scroll_on = true;
    }
	
	/**
	 * Puts the camera back to its defaults unless a clone block is held.
	 */
	public void onDoubleTap(MotionEvent e) {
    	if(null == getCloneBlock()) {
    		// reset the camera
    		slopeX = INIT_SLOPE_X;
    		slopeY = INIT_SLOPE_Y;
    		slopeZ = INIT_SLOPE_Z;
    		centerX = 0.0f;
    		centerY = 0.0f;
    		centerZ = 0.0f;
    	}
    }

	/**
	 * Picks along the screen ray from its point at height 300 down to its point on the ground,
	 * stepping one unit at a time and looking up blockPoint. A hit selects the block and grabs
	 * every selected block at the hit cell; a miss keeps the last sample as selectPoint and
	 * addPoint and turns panning on.
	 */
	public boolean onLongPress(MotionEvent e) {
        boolean ret = false;
		vec3 select = new vec3(); //select point
		vec3 curSelect = null;
		vec3 eye = getPoint(e.getX(0),e.getY(0),300.0f);
        vec3 point = getPoint(e.getX(0),e.getY(0),0.0f);
        vec3 vector = new vec3();
        vector.x = point.x - eye.x; //x vector
		vector.y = point.y - eye.y; //y vector
		vector.z = point.z - eye.z; //z vector
		float range = (float) Math.sqrt(vector.x * vector.x + vector.y * vector.y);
		range = (float) Math.sqrt(range * range + vector.z * vector.z);
		selectPoint = null;
		// walk along the ray from the eye until a block cell is hit
        for(float length=0.0f;length <= range;length+=1.0f) {
        	float r = length / range;
        	select.x = eye.x + (vector.x * r);
			select.y = eye.y + (vector.y * r);
			select.z = eye.z + (vector.z * r);
			// select is one object updated in place, so curSelect always refers to the latest
			// sample.
			curSelect = select;
			if(null != selectPoint && 
					((eye.x - selectPoint.x)*(eye.x - selectPoint.x) + (eye.y - selectPoint.y)*(eye.y - selectPoint.y) + (eye.z - selectPoint.z)*(eye.z - selectPoint.z)) <
					((eye.x - select.x)*(eye.x - select.x) + (eye.y - select.y)*(eye.y - select.y) + (eye.z - select.z)*(eye.z - select.z))
					) {
				break;
			}
			float X1 = select.x/(blockWidth/blockHeight);
			float Y1 = select.y;
			float Z1 = select.z/(blockWidth/blockHeight);
			if(X1 < 0) X1 -= 1.0f;
			if(Y1 < 0) Y1 -= 1.0f;
			if(0<=Z1) Z1 += 1.0f;
			if(10000.0f < Z1) continue;
			// Only samples inside the cube are looked up, with the same cell mapping as
			// updateBlockPoint.
			if(0 <= ((int)X1)+(int)maxRange/2 && (int)maxRange > ((int)X1)+(int)maxRange/2 &&
                           0 <= ((int)Y1) && (int)maxRange > ((int)Y1) &&
                           0 <= ((int)Z1)+(int)maxRange/2-1 && (int)maxRange > ((int)Z1)+(int)maxRange/2-1) {
				if(0 != blockPoint[(int)X1+(int)maxRange/2][(int)Y1][(int)Z1+(int)maxRange/2-1]) {
					//Hit
					selectBlock = block.get(blockPoint[(int)X1+(int)maxRange/2][(int)Y1][(int)Z1+(int)maxRange/2-1]-1);
					selectPoint = select;
					addPoint = select;
					break;
				}
				if(null != selectBlock) {
					break;
				}
			}
        }
        if(null != selectPoint) {
        	ret = true;
        	move_mode = MOVE_MODE_SELECT;
        	pointX = e.getX(0);
			pointY = e.getY(0);
        	// The hit point goes through the same cell conversion as the walk, so selectPoint
        	// receives the grabbed cell.
        	float X1 = selectPoint.x/(blockWidth/blockHeight);
			float Y1 = selectPoint.y;
			float Z1 = selectPoint.z/(blockWidth/blockHeight);
			if(X1 < 0) X1 -= 1.0f;
			if(Y1 < 0) Y1 -= 1.0f;
			if(0<=Z1) Z1 += 1.0f;
	        selectBlock.selectPoint((int)X1,(int)Y1,(int)Z1,maxRange,maxRange,maxRange);
	        for(int i=0;i<block.size();i++) {
	        	if(true == block.get(i).selected) {
	        		block.get(i).selectPoint((int)X1,(int)Y1,(int)Z1,maxRange,maxRange,maxRange);
	        	}
	        }
        }

		// Makes picPoint redraw the ray from the current eye to the new selectPoint.
		line_point = true;
		if(false == ret) {
			selectPoint = curSelect;
			addPoint = curSelect;
			slide_mode = SLIDE_MOD_ON;
		}
        
        return ret;
	}
	
	/**
	 * Places the eye 300 units from the center on a sphere: tilt from the vertical, then yaw
	 * around Y. Yaw 0 and tilt 45 give x 0, y 212.1, z 212.1.
	 */
	public vec3 getEye() {
		vec3 eye = new vec3();
		
		float radX = slopeX * pai / 180.0f;
		float radY = slopeY * pai / 180.0f;

		float x1 = 300.0f * (float)Math.sin(radY) * (float)Math.sin(radX);
		float y1 = 300.0f * (float)Math.cos(radY);
		float z1 = 300.0f * (float)Math.sin(radY) * (float)Math.cos(radX);

		eye.x = x1 + centerX;
		eye.y = y1 + centerY;
		eye.z = z1 + centerZ;
		return eye;
	}

	/**
	 * Always uses the orthographic mapping to match setupCamera.
	 */
	public vec3 getPoint(float curX,float curY,float posY) {
		
		return getPoint_Orthof(curX,curY,posY);
	}

	/**
	 * Maps a touch to the world point at height posY above the center. Touch coordinates become
	 * -1..1 across the view and then world units through the saved ortho bounds; screen y grows
	 * downward.
	 */
	public vec3 getPoint_Orthof(float curX,float curY,float posY) {
		vec3 point = new vec3();

		float radX = slopeX * pai / 180.0f;
		float radY = slopeY * pai / 180.0f;
		float radB = (90.0f - slopeY) * pai / 180.0f;
		
		float diffN1 = slopeZ * (float) Math.cos(radY);
		float diffN2 = slopeZ * (float) Math.tan(radB);
		float diffN3 = slopeZ / (float) Math.cos(radB);

		float viewDimensionalX = (((curX - (winWidth-viewWidth)) / viewWidth) - 0.5f) * 2.0f;
		float viewDimensionalY = (((curY - (winHeight-viewHeight)) / viewHeight) - 0.5f) * 2.0f;

		float viewX = viewRight * viewDimensionalX;
		float viewY = viewTop * viewDimensionalY;

		// diffN3/diffN2 simplifies to 1/cos(tilt), so a screen offset stretches over the ground:
		// 10 units at 45 degrees become 14.14.
		float z = diffN3 * viewY / diffN2;
		float y = viewY / (float) Math.cos(radY);

		// A point raised by posY is seen that much further back: posY*tan(tilt), equal to posY at
		// 45 degrees.
		float r2 = posY / (float) Math.tan(radB);
		
		float y2 = z + r2;

		// The offset is turned by the yaw through polar form and then moved to the center.
		double r1 = Math.sqrt(viewX * viewX + y2 * y2);
		double radR = Math.atan2(y2,viewX);

		point.x = (float) (Math.cos(radR-radX) * r1) + centerX;
		point.z = (float) (Math.sin(radR-radX) * r1) + centerZ;
		point.y = centerY+posY;

		return point;
	}

	/**
	 * Perspective counterpart using fovY: each touch gives a ray angle and the ray is intersected
	 * with height posY. Rays at or past the horizontal are cut at a horizontal distance of
	 * 2*maxRange.
	 */
	public vec3 getPoint_Perspective(float curX,float curY,float posY) {
		vec3 point = new vec3();

		float radX = slopeX * pai / 180.0f;
		float radY = slopeY * pai / 180.0f;

		float viewDimensionalY = (((curY - (winHeight-viewHeight)) / viewHeight) - 0.5f) * 2.0f;

		float view_height = (float) Math.tan(fovY/2.0f * pai / 180.0f);
		float view_y = view_height * viewDimensionalY;

		float radB_y = (float) Math.atan2(view_y,1.0);
		float B_y = radB_y * 180.0f / pai;
		float radAB_y = (slopeY - B_y) * pai / 180.0f;

		float h = slopeZ * (float) Math.cos(radY) - posY;
		float vertical_line_x = h * (float) Math.tan(radAB_y);
		float ver_line_length = slopeZ * (float) Math.sin(radY);
		if (90.0f <= slopeY - B_y) {
			vertical_line_x = maxRange*2;
			h = -1*vertical_line_x * (float) Math.tan((slopeY - B_y - 90.0f)*pai/180.0f); 
		}
		float point_z = -1 * (vertical_line_x - ver_line_length);

		float viewDimensionalX = ((curX / viewWidth) - 0.5f) * 2.0f;

		float view_width = 2.0f * view_height * viewWidth / viewHeight / 2.0f;
		float view_x = view_width * viewDimensionalX;

		float radB_x = (float) Math.atan2(view_x,1.0);
		float distance = (float) Math.sqrt(vertical_line_x * vertical_line_x + h * h);
		float point_x = (slopeZ + -1*point_z*(float)Math.sin(radY))*(float) Math.tan(radB_x);

		point.x = (float) Math.cos(radX) * point_x + (float) Math.sin(radX) * point_z + centerX;
		point.z = + -1 * point_x * (float) Math.sin(radX) + (float) Math.cos(radX) * point_z + centerZ;
		point.y = slopeZ * (float)Math.cos(radY) - h + centerY;

		return point;
	}
	
	/**
	 * One drag pass: applies the layer cut, then moves each selected block toward the cell the
	 * touch ray meets, then redraws and rebuilds blockPoint.
	 */
	class DragThread extends Thread{
		private boolean running = true;
		
		@Override
		public void start() {
			new Thread(this).start();
		}
		
		@Override
		public void run(){
			vec3 eye = getEye(); 
			vec3 select = new vec3(); //select point
			
			vec3 vector = new vec3();
			
			for(int i=0;i<block.size();i++) {
				if(curHeight >= 0) {
					// Only blocks that the layer hid come back; deleted or cleaned ones stay away.
					if(block.get(i).Y < curHeight) {
						block.get(i).enabled |= block.get(i).hidden;
						block.get(i).hidden = false;
					} else {
						block.get(i).hidden |= block.get(i).enabled;
						block.get(i).enabled = false;
					}
				}
				if(MOVE_MODE_MOVE == move_mode && true == block.get(i).selected) {
					// free the cells of the moving block
					for(int x=0;x<block.get(i).numX;x++) {
						for(int y=0;y<block.get(i).numY;y++) {
							for(int z=0;z<block.get(i).numZ;z++) {
								try {
									blockPoint[block.get(i).X+x+(int)maxRange/2][block.get(i).Y+y][block.get(i).Z-z+(int)maxRange/2-1] = 0;
								} catch(Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
					// The ray goes from the camera eye to the ground point under the touch; the
					// first sample that passes every check wins, so the block lands on the nearest
					// valid cell seen from the eye.
					if(0.0f <= pointX && 0.0f <= pointY) {
						vec3 point = getPoint(pointX,pointY,0.0f);
				        vector.x = point.x - eye.x; //x vector
						vector.y = point.y - eye.y; //y vector
						vector.z = point.z - eye.z; //z vector
						float range = (float) Math.sqrt(vector.x * vector.x + vector.y * vector.y);
						range = (float) Math.sqrt(range * range + vector.z * vector.z);
						
				        for(float length=0.0f;length <= range;length+=1.0f) {
				        	float r = length / range;
				        	select.x = eye.x + (vector.x * r);
							select.y = eye.y + (vector.y * r);
							select.z = eye.z + (vector.z * r);
							
							if(null == select) continue;
							
							float X1 = select.x/(blockWidth/blockHeight);
							float Y1 = (int)select.y;
							float Z1 = select.z/(blockWidth/blockHeight);
							if(X1 < 0) X1 -= 1.0f;
							if(Y1 < 0) Y1 -= 1.0f;
							if(0<=Z1) Z1 += 1.0f;
							if(10000.0f < Z1) continue;

							boolean flag = true;
							
							// clamp the position to the grid
							if(block.get(i).X - block.get(i).selectX + (int)X1+(int)maxRange/2 < 0) {
								X1 = 0 - (block.get(i).X - block.get(i).selectX + (int)maxRange/2);
							}

							if((int)maxRange <= block.get(i).X - block.get(i).selectX + block.get(i).numX-1 + (int)X1+(int)maxRange/2) {
								X1 = maxRange - (block.get(i).X - block.get(i).selectX + block.get(i).numX-1 + (int)maxRange/2) - 1;
							}

							if(0 > (int)Z1 - (block.get(i).selectZ-block.get(i).Z + block.get(i).numZ-1) + (int)maxRange/2-1) {
								Z1 = block.get(i).selectZ-block.get(i).Z + block.get(i).numZ-1 + 0 - (int)maxRange/2+1;
							}
							if((int)maxRange <= (int)Z1 - (block.get(i).selectZ-block.get(i).Z) + (int)maxRange/2-1) {
								Z1 = maxRange + (block.get(i).selectZ-block.get(i).Z) - (int)maxRange/2+1 - 1;
							}
							
							// off the ground level the block needs a neighbour below or above
							if((int)centerY != (int)Y1) {
				        		boolean bottomFlag = false;
					        	for(int offsetX=block.get(i).X - block.get(i).selectX;offsetX < block.get(i).X - block.get(i).selectX + block.get(i).numX;offsetX++) {
									if (bottomFlag) break;
									for(int offsetZ=block.get(i).selectZ-block.get(i).Z;offsetZ < block.get(i).selectZ-block.get(i).Z + block.get(i).numZ;offsetZ++) {
										int x = (int)X1 + offsetX + (int) maxRange / 2;
										int y = (int)Y1;
										int z = (int)Z1 - offsetZ + (int) maxRange / 2 - 1;
										
										if(0 <= y-1 && (int) maxRange > y-1) {
											if(0 < blockPoint[x][y - 1][z]) {
												bottomFlag = true;
												break;
											} else if(0 <= y+1 && (int) maxRange > y+1 &&
													0 < blockPoint[x][y + 1][z]) {
												bottomFlag = true;
												break;
											}
										}
									}
								}
								flag = bottomFlag;
							} else {
								flag = true;
							}

							
							if(true == flag && true == block.get(i).selected) {
								// the target cells must be free
								for(int offsetX=block.get(i).X - block.get(i).selectX;offsetX < block.get(i).X - block.get(i).selectX + block.get(i).numX;offsetX++) {
									if (false == flag) break;
									for(int offsetZ=block.get(i).selectZ-block.get(i).Z;offsetZ < block.get(i).selectZ-block.get(i).Z + block.get(i).numZ;offsetZ++) {
										int x = (int)X1 + offsetX + (int) maxRange / 2;
										int y = (int)Y1;
										int z = (int)Z1 - offsetZ + (int) maxRange / 2 - 1;
										if(0 > y) {
											flag = false;
											break;
										} else if((int) maxRange <= y) {
											flag = false;
											break;
										} else if(0 < blockPoint[x][y][z]) {
											flag = false;
											break;
										}
									}
								}
								
						        // Keeps the grab offset: the block moves by the difference between
						        // the new cell and the grabbed cell.
						        if(true == flag) {
					        		block.get(i).X = (int)X1 + block.get(i).X - block.get(i).selectX;
					        		block.get(i).Y = (int)Y1;
									block.get(i).Z = (int)Z1 + block.get(i).Z - block.get(i).selectZ;
									block.get(i).selectPoint((int)X1,(int)Y1,(int)Z1,maxRange,maxRange,maxRange);
									break;
					        	}
							}
						}
					}
				}
			}
			
			view.requestRender();
			updateBlockPoint();
			
			// Clearing the handler lets the next move event start another pass.
			mDragHandler = null;
		}	
		
		public void stopRunning() {
			this.running = false;
		}
	}
	
	/**
	 * Draws one blue segment from the stored eye to the picked point. The vertices are refreshed
	 * only when line_point is set, and a new direct buffer is built each frame.
	 */
	public void picPoint(GL10 gl,vec3 point,vec3 eye) {
		if(null == point) return;
		
		float[] verticesBuffer = null;
		
		if(true == line_point) {
			verticesPic[0] = eye.x;
			verticesPic[1] = eye.y;
			verticesPic[2] = eye.z;
			verticesPic[3] = point.x;
			verticesPic[4] = point.y;
			verticesPic[5] = point.z;
			
			line_point = false;
		}
		
		verticesBuffer = verticesPic;
		
		ByteBuffer vbb = ByteBuffer.allocateDirect(verticesBuffer.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		FloatBuffer mVertexBuffer = vbb.asFloatBuffer();
		mVertexBuffer.put(verticesBuffer);
		mVertexBuffer.position(0);
		
		gl.glColor4f(0.0f,0.0f, 1.0f, 1.0f);
		// Resetting the modelview is enough because the camera sits in the projection matrix.
		gl.glLoadIdentity();
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		gl.glDrawArrays(GL10.GL_LINES, 0, 2);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

	/**
	 * Draws four magenta segments from the stored eye to the selection corners, refreshed only
	 * when line_select is set; nothing is drawn until all four corners exist.
	 */
	public void picSelect(GL10 gl,vec3 point1,vec3 point2,vec3 point3,vec3 point4,vec3 eye) {
		if(null == point1 || null == point2 || null == point3 || null == point4) return;
		
		float[] verticesBuffer1 = null;
		float[] verticesBuffer2 = null;
		float[] verticesBuffer3 = null;
		float[] verticesBuffer4 = null;
		
		if(true == line_select) {
			verticesPic1[0] = eye.x;
			verticesPic1[1] = eye.y;
			verticesPic1[2] = eye.z;
			verticesPic1[3] = point1.x;
			verticesPic1[4] = point1.y;
			verticesPic1[5] = point1.z;
			
			verticesPic2[0] = eye.x;
			verticesPic2[1] = eye.y;
			verticesPic2[2] = eye.z;
			verticesPic2[3] = point2.x;
			verticesPic2[4] = point2.y;
			verticesPic2[5] = point2.z;
			
			verticesPic3[0] = eye.x;
			verticesPic3[1] = eye.y;
			verticesPic3[2] = eye.z;
			verticesPic3[3] = point3.x;
			verticesPic3[4] = point3.y;
			verticesPic3[5] = point3.z;
			
			verticesPic4[0] = eye.x;
			verticesPic4[1] = eye.y;
			verticesPic4[2] = eye.z;
			verticesPic4[3] = point4.x;
			verticesPic4[4] = point4.y;
			verticesPic4[5] = point4.z;
			
			line_select = false;
		}
		
		verticesBuffer1 = verticesPic1;
		
		ByteBuffer vbb = ByteBuffer.allocateDirect(verticesBuffer1.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		FloatBuffer mVertexBuffer1 = vbb.asFloatBuffer();
		mVertexBuffer1.put(verticesBuffer1);
		mVertexBuffer1.position(0);
		
		verticesBuffer2 = verticesPic2;
		vbb = ByteBuffer.allocateDirect(verticesBuffer2.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		FloatBuffer mVertexBuffer2 = vbb.asFloatBuffer();
		mVertexBuffer2.put(verticesBuffer2);
		mVertexBuffer2.position(0);
		
		verticesBuffer3 = verticesPic3;
		vbb = ByteBuffer.allocateDirect(verticesBuffer3.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		FloatBuffer mVertexBuffer3 = vbb.asFloatBuffer();
		mVertexBuffer3.put(verticesBuffer3);
		mVertexBuffer3.position(0);
		
		verticesBuffer4 = verticesPic4;
		vbb = ByteBuffer.allocateDirect(verticesBuffer4.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		FloatBuffer mVertexBuffer4 = vbb.asFloatBuffer();
		mVertexBuffer4.put(verticesBuffer4);
		mVertexBuffer4.position(0);
		
		gl.glColor4f(1.0f,0.0f, 1.0f, 1.0f);
		gl.glLoadIdentity();
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer1);
		gl.glDrawArrays(GL10.GL_LINES, 0, 2);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		
		gl.glColor4f(1.0f,0.0f, 1.0f, 1.0f);
		gl.glLoadIdentity();
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer2);
		gl.glDrawArrays(GL10.GL_LINES, 0, 2);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glColor4f(1.0f,0.0f, 1.0f, 1.0f);
		gl.glLoadIdentity();
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer3);
		gl.glDrawArrays(GL10.GL_LINES, 0, 2);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glColor4f(1.0f,0.0f, 1.0f, 1.0f);
		gl.glLoadIdentity();
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer4);
		gl.glDrawArrays(GL10.GL_LINES, 0, 2);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
	
	/**
	 * Each array holds two xyz endpoints for one segment of GL_LINES.
	 */
	float verticesPic[] = new float[6];
	float verticesPic1[] = new float[6];
	float verticesPic2[] = new float[6];
	float verticesPic3[] = new float[6];
	float verticesPic4[] = new float[6];
	
}
