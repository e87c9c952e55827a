/*
 * Defines a GL view switcher in which the two captured pages sit side by side as textured quads
 * with a thin colored spine between them. The previous and next animations slide this group
 * across, dipping it back in Z and turning it about Y at mid-travel. SliderPageRenderer builds the
 * quads and binds page textures once the texture loader has drawn. Before either texture is
 * applied, onBitmapsReady orders the two bitmaps by direction.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.opengl.Animation2;
import com.elnoren.core.opengl.GLGroupShape;
import com.elnoren.core.opengl.GLShape;
import com.elnoren.core.opengl.GLTextureLoader;
import com.elnoren.core.opengl.Quad;
import com.elnoren.core.opengl.ViewCapture;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class SliderViewSwitcher extends GLViewSwitcher {

	private float animZ = 0.3f;
	private int animAngle = 15;

	public SliderViewSwitcher(Context context) {
		// Goes straight to super, so animZ and animAngle keep their field defaults and setOrigin
		// is not called.
		super(context, null);
	}

	public SliderViewSwitcher(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SliderViewSwitcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray attributes = context.obtainStyledAttributes(attrs, ResourceUtil.getStyleableArray(context, "SliderViewSwitcher"), defStyle, 0);
		this.animZ = attributes.getFloat(ResourceUtil.getStyleableId(context, "SliderViewSwitcher_animZ"), 0.3f);
		this.animAngle = attributes.getInt(ResourceUtil.getStyleableId(context, "SliderViewSwitcher_animAngle"), 15);
		attributes.recycle();
		
		setOrigin(0, 0, -1.208f);
	}

	@Override
	public void onBitmapsReady(Bitmap[] bitmaps, boolean next) {
		// For the previous direction, the two bitmaps are swapped in place, so the array order is
		// reversed before use.
		if(!next) {
			Bitmap temp = bitmaps[0];
			bitmaps[0] = bitmaps[1];
			bitmaps[1] = temp;
		}
	}

	@Override
	protected GLShape createGLShape() {
		return new SliderPageRenderer();
	}

	@Override
	protected Animation2 createNextAnimation() {
		return new SliderAnimation(true);
	}

	@Override
	protected Animation2 createPreviousAnimation() {
		return new SliderAnimation(false);
	}
	
	/**
	 * reverse is true for the next animation and false for the previous one.
	 */
	class SliderAnimation extends Animation2 {
		
		private static final float PAGE_OFFSET = 0.52f;
		private boolean reverse;
		
		SliderAnimation(boolean reverse) {
			this.reverse = reverse;
		}

		@Override
		protected void applyTransformation(float i, GLShape shape) {
			if(!reverse) {
				shape.translateX = -PAGE_OFFSET + PAGE_OFFSET * 2 * i;
				shape.translateZ = -animZ * (float)Math.sin(Math.PI * i);
				shape.rotateY = animAngle * (float) Math.sin(Math.PI * i);
			} else {
				shape.translateX = PAGE_OFFSET - PAGE_OFFSET * 2 * i;
				shape.translateZ = -animZ * (float)Math.sin(Math.PI * i);
				shape.rotateY = -animAngle * (float) Math.sin(Math.PI * i);
			}
		}
		
	}
	
	public class SliderPageRenderer extends GLGroupShape {
		
		private static final float PAGE_WIDTH = 0.5f;
		private static final float PAGE_HEIGHT = 0.5f;
		private static final float SPINE_WIDTH = 0.02f;
		
		private GLTextureLoader spine;
		private FloatBuffer[] pageTextures;
		private FloatBuffer vertexColors;
		
		public SliderPageRenderer() {
			Quad left = new Quad(PAGE_WIDTH, PAGE_HEIGHT);
			left.setTranslation(-0.52f, 0, 0);
			addChild(left);
			
			Quad right = new Quad(PAGE_WIDTH, PAGE_HEIGHT);
			right.setTranslation(0.52f, 0, 0);
			addChild(right);
			
			Quad spineShape = new Quad(SPINE_WIDTH, PAGE_HEIGHT);
			addChild(spineShape);
			
			// Four RGBA entries, one per spine vertex to match glColorPointer size 4, alternating
			// two shades.
			vertexColors = toFloatBuffer(new float[] {
				0.46f, 0.3f, 0.18f, 1,
				0.62f, 0.4f, 0.24f, 1,
				0.46f, 0.3f, 0.18f, 1,
				0.62f, 0.4f, 0.24f, 1
			});
			
			spine = new GLTextureLoader(2);
			// drawChild textures the pages only after this loader reports isDrawn.
			setTextureLoader(spine);
			
			// The whole group is shifted right by the same 0.52 that SliderAnimation uses as
			// PAGE_OFFSET.
			setTranslation(0.52f, 0, 0);
		}
		
		@Override
		public void onResize(int width, int height) {
			super.onResize(width, height);
			
			int textureWidth = ViewCapture.nextPowerOfTwo(width);
			int textureHeight = ViewCapture.nextPowerOfTwo(height);
			// These are the fractions of the texture covered by the view area. For example, if 720
			// is padded to 1024, maxS is 0.703125. Both pages get the same coordinates but
			// separate buffers.
			float maxS = (float)width / (float)textureWidth;
			float maxT = (float)height / (float)textureHeight;
			
			float[] textureCoords = new float[] {
					maxS, 0,
					0, 0,
					0, maxT,
					maxS, maxT
			};
			
			pageTextures = new FloatBuffer[2];
			pageTextures[0] = toFloatBuffer(textureCoords);
			pageTextures[1] = toFloatBuffer(textureCoords);
		}
		
		@Override
		protected void drawChild(GL10 gl, int index, GLShape shape) {
			// Indices 0 and 1 are the two page quads and 2 is the spine, matching the addChild
			// order. A page falls through to an untextured draw until textures and coordinates
			// exist. Client states are disabled after each draw so they do not affect the next
			// child.
			switch(index) {
			case 0:
			case 1:
				if(spine != null && spine.isDrawn() && pageTextures != null) {
					if(pageTextures[index] != null) {
						gl.glEnable(GL10.GL_TEXTURE_2D);
						gl.glBindTexture(GL10.GL_TEXTURE_2D, getTextureName(index));
						gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
						gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, pageTextures[index]);
						
						shape.draw(gl);
						
						gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
						gl.glDisable(GL10.GL_TEXTURE_2D);
						break;
					}
				}
				shape.draw(gl);
				break;
			case 2:
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
				gl.glColorPointer(4, GL10.GL_FLOAT, 0, vertexColors);
				shape.draw(gl);
				gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
				break;
			}
		}
		
	}

}
