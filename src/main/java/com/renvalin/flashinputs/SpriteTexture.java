/*
 * Wraps one bitmap as an OpenGL ES 1.x texture and draws it as a textured quad. The constructor
 * pads a non-power-of-two bitmap into a larger power-of-two bitmap and records what fraction of it
 * holds the image. On its first call, draw uploads the texture and drops the bitmap; after that it
 * rebuilds the vertex and texture-coordinate buffers only when position, size or scale change.
 * releaseTexture deletes the GL texture, and because the bitmap is gone by then, a released sprite
 * cannot be uploaded again, so callers create a new one.
 */
package com.renvalin.flashinputs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class SpriteTexture {

	private final static String TAG = SpriteTexture.class.getSimpleName() ;

	/**
	 * Zero means no texture has been generated yet, or it was released.
	 */
	private int textureId = 0;	
	
	/**
	 * Held only until the upload in the first draw.
	 */
	private Bitmap bitmap;
	
	private String name;

	private int width, height;
	
	private int textureWidth, textureHeight;
	
	/**
	 * Fraction of the padded texture covered by the image, in (0, 1].
	 */
	private float scaleU, scaleV;
	
	private int minFilter = GL11.GL_LINEAR;

	private int magFilter = GL11.GL_LINEAR;

	private int wrapS = GL11.GL_CLAMP_TO_EDGE;

	private int wrapT = GL11.GL_CLAMP_TO_EDGE;

	private FloatBuffer vertexBuffer;

	private FloatBuffer texCoordBuffer;

	private float[] vertices = new float[12];

	private float[] texCoords = new float[8];

	/**
	 * The cached values start at -1, so the first draw with a positive width rebuilds the buffers.
	 */
	private float cachedX = -1;

	private float cachedY = -1;

	/**
	 * Is -1 only before the first draw, which forces the first rebuild; after that it is always 0.
	 */
	private float cachedRotation = -1;

	private float cachedWidth = -1;

	private float cachedHeight = -1;

	private float cachedScaleV = -1;

	private float cachedScaleU = -1;

	public SpriteTexture(String name, Bitmap bitmap) {
		
		this.name = name; 

		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
		
		// Example: a 100x64 bitmap is padded to 128x64 with scaleU 0.78125 and scaleV 1, and the
		// image sits at the top-left.
		if (!(PowerOfTwoUtil.isPowerOfTwo(width) && PowerOfTwoUtil.isPowerOfTwo(height))) {
			
			this.textureWidth = PowerOfTwoUtil.nextPowerOfTwo(width);
			this.textureHeight = PowerOfTwoUtil.nextPowerOfTwo(height);
			
			// ARGB_8888 keeps alpha when the source has it; RGB_565 uses half the memory for
			// opaque images.
			Bitmap.Config conf = bitmap.hasAlpha() ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
			
			Bitmap scaled = Bitmap.createBitmap(textureWidth, textureHeight, conf);
			Canvas canvas = new Canvas(scaled);
			canvas.drawBitmap(bitmap, 0, 0, null);
			 
			scaleU = (float)width / textureWidth;
			scaleV = (float)height / textureHeight;
			
			bitmap = scaled;
					
		} else {
			this.textureWidth = width;
			this.textureHeight = height;
			scaleU = 1;
			scaleV = 1;
			
		}
		
		this.bitmap = bitmap;		
						
		// Direct buffers in native byte order, as GL client arrays require: 12 floats for four xyz
		// vertices and 8 floats for four uv pairs.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
	    byteBuffer.order(ByteOrder.nativeOrder());	 
	
	    vertexBuffer = byteBuffer.asFloatBuffer();
	    
		byteBuffer = ByteBuffer.allocateDirect(texCoords.length * 4);
	    byteBuffer.order(ByteOrder.nativeOrder());
	    
	    texCoordBuffer = byteBuffer.asFloatBuffer();

	}
	
	/**
	 * Does nothing when no texture exists, so calls before the first draw, or repeated calls,
	 * never touch gl.
	 */
	public final void releaseTexture(GL10 gl) {
		
		if (textureId != 0) {
		
			int [] resources = new int[1];
			resources[0] = textureId;
			gl.glDeleteTextures(1, resources, 0);
			
			textureId = 0;
	
		}
		
	}
	
	public final void draw(GL11 gl11, float x, float y, float width, float height) {	
        
        gl11.glEnable(GL11.GL_TEXTURE_2D);
		
		// The upload happens on the first draw; binding must come before the parameter calls,
		// because they apply to the bound texture.
		if (this.textureId == 0) {
			

			int [] resources = new int[1];
			gl11.glGenTextures(1, resources, 0);
	    	
			this.textureId = resources[0];
			   	
			gl11.glBindTexture(GL11.GL_TEXTURE_2D, this.textureId);

			gl11.glTexParameterx(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, minFilter);
			gl11.glTexParameterx(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, magFilter);      	

			gl11.glTexParameterx(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, wrapS);
			gl11.glTexParameterx(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, wrapT);          	

	    	// Uploads level 0 only, which matches the non-mipmap linear min filter.
	    	GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, this.bitmap, 0);	
	    	
	    	// Releases this sprite's reference so the bitmap can be collected.
	    	this.bitmap = null;
	    	
		}

        if ( cachedX != x ||
        	 cachedY != y ||
        	 cachedRotation != 0 ||
        	 cachedWidth != width ||
        	 cachedHeight != height) {
        	 
            float minX = x;
            float maxX = x + (width);
            float minY = y;
            float maxY = y + (height);
            
            
            // Vertex order is bottom-left, bottom-right, top-left, top-right, so the strip's
            // triangles (0,1,2) and (1,2,3) cover the rectangle. With x -340, y 100 and size 80, x
            // spans -340 to -260 and y spans 100 to 180.
            vertices[0] = minX; 
            vertices[1] = minY;
            vertices[2] = 0.0f;

            vertices[3] = maxX;
            vertices[4] = minY;
            vertices[5] = 0.0f;

            vertices[6] = minX;
            vertices[7] = maxY;
            vertices[8] = 0.0f;

            vertices[9] = maxX;
            vertices[10] = maxY;
            vertices[11] = 0.0f;
            
            // The previous rewind left the position at 0, so put overwrites the floats in place;
            // rewinding again lets glVertexPointer read from the first float.
            vertexBuffer.put(vertices);
            vertexBuffer.position(0);
            
            cachedX = x;
            cachedY = y;
            cachedRotation = 0;
            cachedWidth = width;
            cachedHeight = height;
            
        }
        
        
        // The texture coordinates are rebuilt only when a scale changes.
        if (cachedScaleV != this.scaleV || cachedScaleU != this.scaleU) {	        	        
            // v runs from scaleV at the bottom vertices to 0 at the top, so the bitmap's top row
            // lands at the top of the quad. The padding beyond scaleU and scaleV is never sampled.
            texCoords[0] = 0.0f;
            texCoords[1] = scaleV;

            texCoords[2] = scaleU;
            texCoords[3] = scaleV;

            texCoords[4] = 0.0f;
            texCoords[5] = 0.0f;

            texCoords[6] = scaleU;
            texCoords[7] = 0.0f;
	        
            texCoordBuffer.put(texCoords);
            texCoordBuffer.position(0);
            	        	        
            cachedScaleV = scaleV;
            cachedScaleU = scaleU;
        }
				        
        // These states are enabled on every draw, not only in onSurfaceCreated, so the sprite does
        // not depend on the client state it finds.
        gl11.glEnableClientState(GL11.GL_VERTEX_ARRAY);            
        gl11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);            

        gl11.glBindTexture(GL11.GL_TEXTURE_2D, textureId);	        
                            
		// The wrap modes set at upload, on every draw.
		gl11.glTexParameterx(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, wrapS);
		gl11.glTexParameterx(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, wrapT);	     

        
        gl11.glVertexPointer(3, GL11.GL_FLOAT, 0, vertexBuffer);        
        gl11.glTexCoordPointer(2, GL11.GL_FLOAT, 0, texCoordBuffer);
        
        // Four vertices as a strip form the quad's two triangles; the blending set in
        // onSurfaceCreated applies the bitmap's alpha.
        gl11.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);        

	}
	
}
