/*
 * Swaps one child view for another inside a frame layout and covers the swap with an OpenGL
 * animation of a shape whose faces carry snapshots of both views. An animated switch captures the
 * outgoing and incoming views into bitmaps and loads them as textures. It then starts the
 * animation on a GLSurfaceView kept at child index 0 and removes the old child shortly after. When
 * the animation ends, the new view is re-added and the surface is hidden or removed. A busy flag
 * rejects further switches until that cleanup runs, and the shape and default animations are only
 * built on the first layout, so animated switches need a completed layout first.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.opengl.Animation2;
import com.elnoren.core.opengl.GLCube;
import com.elnoren.core.opengl.GLShape;
import com.elnoren.core.opengl.GLTextureLoader;
import com.elnoren.core.opengl.ShapeRenderer;
import com.elnoren.core.opengl.Vector3;
import com.elnoren.core.opengl.ViewCapture;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * <p>
 * Transition between two views with 3D animation. Rotate duration can be set,
 * animation is default as a flip animation.
 * </p>
 */
public class GLViewSwitcher extends FrameLayout
  implements Animation2.AnimationListener
{
  /**
   * Bit flags packed into the flags field; FLAG_BUSY is set while a transition runs and makes
   * showNext, showPrevious and startTransition return false.
   */
  private final static int FLAG_BUSY = 1;

  /**
   * With FLAG_DYNAMIC a fresh GLSurfaceView is added for each transition and removed afterwards;
   * without it one surface is reused and only hidden.
   */
  private final static int FLAG_DYNAMIC = 1 << 2;

  private final static int FLAG_ZORDER_ON_TOP = 1 << 3;
  
  /**
   * Set by the first onLayout so shape and animation setup runs once.
   */
  private final static int FLAG_LAYOUT_DONE = 1 << 4;
  
  /**
   * Milliseconds before the old child is hidden or removed after an animation starts; unlike
   * shortDelay it has no setter.
   */
  private final static int DEFAULT_SHORT_DELAY = 200;
  
  private final static int DEFAULT_DURATION = 700;
  
  /**
   * Black RGBA fog color, so distant parts of the shape fade to black.
   */
  final static FloatBuffer FOG_COLOR = GLShape
          .toFloatBuffer(new float []{ 0.0f, 0.0f, 0.0f, 1.0f });

  private GLSurfaceView glView;

  /**
   * The child shown when idle; performSwitch reassigns it at once, even while an animated switch
   * is still running.
   */
  private View currentView;

  private SceneRenderer renderer;

  private Animation2 nextAnimation;
  
  private Animation2 previousAnimation;

  private GLShape glShape;

  /**
   * Milliseconds to wait after the animation ends before releasing the surface and clearing
   * FLAG_BUSY.
   */
  private int shortDelay = DEFAULT_SHORT_DELAY;
  
  private int animationDuration;

  /**
   * Sizes of the bitmaps views are captured into, computed in onLayout; zero until a layout with
   * changed bounds.
   */
  private int textureWidth;

  private int textureHeight;

  /**
   * Scene translation applied each frame; its z also sets where the fog starts and ends.
   */
  private Vector3 origin = new Vector3(0, 0, -1.26f);
  
  /**
   * Written by posted runnables and read by isIdle and the show methods; volatile makes each write
   * visible to other threads.
   */
  private volatile int flags = 0;

  /**
   * Depth passed to the default TexturedCube, so a change only affects a shape created afterwards.
   */
  private float zdeep;
  
  public GLViewSwitcher(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);

    // The styleable array and indices are looked up by name through ResourceUtil; missing
    // attributes fall back to a 700 ms duration, both flags off, zdeep 0.04 and origin z -1.26.
    TypedArray a = context.obtainStyledAttributes(attrs, ResourceUtil
            .getStyleableArray(context, "GLViewSwitcher"), defStyle, 0);
    animationDuration = a.getInt(ResourceUtil.getStyleableId(context,
    "GLViewSwitcher_animationDuration"), DEFAULT_DURATION);
    if (a.getBoolean(ResourceUtil.getStyleableId(context, "GLViewSwitcher_dynamic"), false))
    {
      flags |= FLAG_DYNAMIC;
    }
    if (a.getBoolean(ResourceUtil.getStyleableId(context, "GLViewSwitcher_zOrderOnTop"), false))
    {
      flags |= FLAG_ZORDER_ON_TOP;
    }
    zdeep  = a.getFloat(ResourceUtil.getStyleableId(context, "GLViewSwitcher_zdeep"), 0.04f);
    origin.z = a.getFloat(ResourceUtil.getStyleableId(context, "GLViewSwitcher_originZ"), -1.26f);
    a.recycle();

    // One renderer serves every surface this switcher creates, so the shape it draws survives
    // surface replacement in dynamic mode.
    renderer = new SceneRenderer();
  }
  
  // reuses the existing surface unless dynamic, otherwise adds a new one at the bottom
  private GLSurfaceView obtainGlView()
  {
    GLSurfaceView v;
    boolean dynamic = ((flags & FLAG_DYNAMIC) != 0);
    if (dynamic || glView == null)
    {
      v = new GLSurfaceView(getContext());
      if ((flags & FLAG_ZORDER_ON_TOP) == FLAG_ZORDER_ON_TOP)
      {
        v.setZOrderOnTop(true);
      }
      v.setRenderer(renderer);
      v.setLayoutParams(generateDefaultLayoutParams());
      // Index 0 keeps the surface beneath the content, which is why other code treats
      // getChildAt(1) as the visible view.
      addView(v, 0);
    }
    else
    {
      v = glView;
      glView.setVisibility(View.VISIBLE);
    }
    return v;
  }

  private void releaseGlView()
  {
    if (glView == null)
    {
      return;
    }
    // A reused surface is hidden so obtainGlView can show it again; a dynamic one is detached
    // without requesting layout.
    if ((flags & FLAG_DYNAMIC) == 0)
    {
      glView.setVisibility(View.GONE);
    }
    else
    {
      removeViewInLayout(glView);
    }
  }

  public GLViewSwitcher(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public GLViewSwitcher(Context context)
  {
    this(context, null);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right,
          int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    // set shape and animations only once
    if ((flags & FLAG_LAYOUT_DONE) == 0)
    {
      flags |= FLAG_LAYOUT_DONE;
      // The getters build these through the overridable create methods unless setGlShape or
      // setAnimations supplied them earlier.
      glShape = getGLShape();
      nextAnimation = getNextAnimation();
      previousAnimation = getPreviousAnimation();
      nextAnimation.setDuration(animationDuration);
      // Registering this switcher as listener is what lets onAnimationEnd restore the view and
      // clear FLAG_BUSY.
      nextAnimation.setListener(this);
      previousAnimation.setDuration(animationDuration);
      previousAnimation.setListener(this);
      renderer.setShape(glShape);
    }
    if (changed)
    {
      int width = getMeasuredWidth();
      int height = getMeasuredHeight();
      glShape.onResize(width, height);
      // These sizes must match those computed in TexturedCube.computeTexCoords, so texture
      // coordinates cover exactly the captured area.
      textureWidth = ViewCapture.nextPowerOfTwo(width);
      textureHeight = ViewCapture.nextPowerOfTwo(height);
    }
  }

  protected Animation2 createNextAnimation()
  {
    return new FlipAnimation(true);
  }
  
  protected Animation2 createPreviousAnimation()
  {
    return new FlipAnimation(false);
  }
  
  protected GLShape createGLShape()
  {
    return new TexturedCube(0.5f, 0.5f, zdeep);
  }
  
  public GLShape getGLShape()
  {
    if (glShape == null)
    {
      glShape = createGLShape();
    }
    return glShape;
  }
  
  public Animation2 getNextAnimation()
  {
    if (nextAnimation == null)
    {
      nextAnimation = createNextAnimation();
    }
    return nextAnimation;
  }
  
  public Animation2 getPreviousAnimation()
  {
    if (previousAnimation == null)
    {
      previousAnimation = createPreviousAnimation();
    }
    return previousAnimation;
  }
  
  public boolean showNext(View newView)
  {
    return showNext(newView, null);
  }
  
  public boolean showNext(View newView, SwitchCallback callback)
  {
    if ((flags & FLAG_BUSY) == 0)
    {
      performSwitch(newView, true, callback);
      return true;
    }
    return false;
  }
  
  public boolean showPrevious(View newView)
  {
    return showPrevious(newView, null);
  }
  
  public boolean showPrevious(View newView, SwitchCallback callback)
  {
    if ((flags & FLAG_BUSY) == 0)
    {
      performSwitch(newView, false, callback);
      return true;
    }
    return false;
  }
  
  /**
   * reverse is true for showNext, selecting nextAnimation, and false for showPrevious; a null view
   * throws IllegalArgumentException.
   */
  protected void performSwitch(View newView, final boolean reverse, SwitchCallback callback)
  {
    if (newView == null)
    {
      throw new IllegalArgumentException();
    }
    Animation2 animation = reverse? nextAnimation: previousAnimation;
    if (animation != null)
    {
      animation.startAt(-1L);
    }
    // animate stays true without a callback, so only a callback returning false from shouldAnimate
    // skips the animation.
    boolean animate = true;
    if (callback != null)
    {
      animate = callback.shouldAnimate(animation, reverse);
    }
    // Switching to the current view still animates but skips capture, so the shape keeps its
    // previous textures.
    boolean sameView = currentView == newView;
    
    // if there is any active view
    if (currentView != null)
    {
      boolean withoutAnimation = false;
      if (callback != null && !animate)
      {
        withoutAnimation = true;
      }
      
      if (!withoutAnimation)
      {
        // obtain glView
        glView = obtainGlView();
        
        // Set before capturing so any switch requested during this one is rejected.
        flags |= FLAG_BUSY;
        
        if (!sameView)
        {
          // load textures
          Bitmap [] bitmaps = new Bitmap[]{
                  captureBitmap(currentView),
                  captureBitmap(newView),  
          };
          onBitmapsReady(bitmaps, reverse);
          glShape.loadTextures(bitmaps);
        }
        
        // set animation
        if (callback != null)
        {
          // A custom animation gets the current duration and this listener; without the listener
          // onAnimationEnd would not run for it.
          Animation2 customAnimation = callback.chooseAnimation(animation, reverse);
          if (customAnimation != null)
          {
            animation = customAnimation;
            animation.setDuration(animationDuration);
            animation.setListener(this);
          }
        }
        glShape.stop();
        glShape.setAnimation(animation);
        
        // start animation
        glShape.start();
        
        // remove the old view shortly after the animation starts
        if (!sameView)
        {
          postDelayed(new Runnable(){
            public void run()
            {
              // Index 1 is the first child above the surface, here the outgoing view; it is
              // removed only if still present.
              View activeView = getChildAt(1);
              if (activeView != null)
              {
                activeView.setVisibility(GONE);
                removeViewInLayout(activeView);
              }  
            }
          }, DEFAULT_SHORT_DELAY);
        }
      }
      else
      {
        // Immediate swap with no surface involved: the old view is removed without a layout
        // request and the new one appended.
        currentView.setVisibility(View.GONE);  
        removeViewInLayout(currentView);
        if (newView.getVisibility() != View.VISIBLE)
        {
          newView.setVisibility(View.VISIBLE);  
        }
        addView(newView);
      }  
    }
    // no active view, just add and show the new view 
    else
    {
      // obtain glView
      glView = obtainGlView();
      // set child visible
      if (newView.getVisibility() != View.VISIBLE)
      {
        newView.setVisibility(View.VISIBLE);
      }
      // The surface is still obtained and released here, so in non-dynamic mode it already exists,
      // hidden at index 0, before the first animated switch.
      addView(newView);
      // release glView
      releaseGlView();
    }
    
    currentView = newView;
  }
  
  public Bitmap captureBitmap(View view)
  {
    // Draws the view at the switcher's measured size into a bitmap of the texture size computed in
    // onLayout.
    return ViewCapture.captureView(view, getMeasuredWidth(),
            getMeasuredHeight(), textureWidth, textureHeight);
  }
  
  /**
   * Empty hook run after capture and before textures load; bitmaps[0] is outgoing, bitmaps[1]
   * incoming.
   */
  public void onBitmapsReady(Bitmap[] bitmaps, boolean reverse)
  {
    
  }

  @Override
  public void onAnimationStart(Animation2 animation)
  {
  }

  @Override
  public void onAnimationEnd(Animation2 animation)
  {
    // reset animation
    animation.setStartOffset(0);
    animation.setReversed(false);
    // add the active view 
    post(new Runnable(){
      public void run()
      {
        // post queues these view changes on the UI thread, whichever thread ends the animation.
        currentView.setVisibility(VISIBLE);
        // Re-adding is skipped when the view already sits above the surface, as after a switch to
        // the same view.
        if (currentView != getChildAt(1))
        {
          addView(currentView);
        }
      }
    });
    // Only after shortDelay is the surface hidden or removed and FLAG_BUSY cleared, so no new
    // switch starts before cleanup.
    postDelayed(new Runnable(){
      public void run()
      {
        releaseGlView();
        flags &= ~FLAG_BUSY;
      }
    }, shortDelay);
  }
  
  public boolean isIdle() {
    return (flags & FLAG_BUSY) == 0;
  }
  
  public boolean startTransition()
  {
    // Manual transition: marks busy, shows the surface and after 200 ms hides child 1 without
    // removing it; the caller drives the shape and calls endTransition.
    if ((flags & FLAG_BUSY) == 0)
    {
      glView = obtainGlView();
      flags |= FLAG_BUSY;
      postDelayed(new Runnable(){
        public void run()
        {
          View activeView = getChildAt(1);
          if (activeView != null)
          {
            activeView.setVisibility(View.GONE);
          }  
        }
      }, DEFAULT_SHORT_DELAY);
      return true;
    }
    return false;
  }
  
  public void endTransition()
  {
    // Only clears the busy flag; the surface and the hidden child stay as they are.
    flags &= ~FLAG_BUSY;
  }
  
  public void setGlShape(GLShape glShape)
  {
    this.glShape = glShape;
    // Before the first layout the shape is only stored and onLayout picks it up via getGLShape;
    // afterwards sizing and the renderer hand-off happen here.
    if ((flags & FLAG_LAYOUT_DONE) != 0)
    {
      glShape.onResize(getMeasuredWidth(), getMeasuredHeight());
      renderer.setShape(glShape);
    }
  }
  
  public void setShortDelay(int shortDelay)
  {
    this.shortDelay = shortDelay;
  }
  
  public void setZdeep(float zdeep)
  {
    this.zdeep = zdeep;
  }

  public float getZdeep()
  {
    return zdeep;
  }
  
  public void setAnimationDuration(int animationDuration)
  {
    // Custom animations from a callback receive the duration at switch time instead.
    this.animationDuration = animationDuration;
    if (nextAnimation != null)
    {
      nextAnimation.setDuration(animationDuration);
    }
    if (previousAnimation != null)
    {
      previousAnimation.setDuration(animationDuration);
    }
  }
  
  public void pauseGl()
  {
    // Only the most recently obtained surface is paused or resumed.
    if (glView != null)
    {
      glView.onPause();
    }
  }
  
  public void resumeGl()
  {
    if (glView != null)
    {
      glView.onResume();
    }
  }
  
  public void setAnimations(Animation2 next, Animation2 previous)
  {
    // Before the first layout, onLayout gives these the duration and listener; set later, they are
    // used as given.
    this.nextAnimation = next;
    this.previousAnimation = previous;
  }
  
  public void setOrigin(float x, float y, float z)
  {
    // clearScreen reads this every frame, but the fog distances keep the z from when the surface
    // was set up.
    origin.set(x, y, z);
  }
  
  public static class FlipAnimation extends Animation2
  {
    private final static int ROTATION_ANGLE = 180;
    
    private final static float DEPTH_FACTOR = 0.5f;
      
    private boolean forward = true;
    
    FlipAnimation(boolean forward)
    {
      this.forward = forward;
    }
    
    @Override
    protected void applyTransformation(float interpolatedTime, GLShape shape)
    {
      // Forward at t 0.25: rotateY -45 and translateZ -0.5*sin(π/4) ≈ -0.354; depth peaks at -0.5
      // at t 0.5 and returns to 0 at t 1 as the shape turns half a revolution. Backward mirrors
      // the angle.
      if (forward)
      {
        shape.rotateY = -ROTATION_ANGLE * interpolatedTime;
        shape.translateZ = -DEPTH_FACTOR
              * (float) Math.sin(interpolatedTime * Math.PI);
      }
      else
      {
        shape.rotateY = ROTATION_ANGLE * interpolatedTime;
        shape.translateZ = -DEPTH_FACTOR
                * (float) Math.sin(interpolatedTime * Math.PI);
      }
    }
  }

  /**
   * Shifts the scene by origin after each clear and adds linear black fog, so the shape darkens as
   * it moves away.
   */
  private class SceneRenderer extends ShapeRenderer
  {
    @Override
    protected void clearScreen(GL10 gl)
    {
      super.clearScreen(gl);
      gl.glTranslatef(origin.x, origin.y, origin.z);
    }

    @Override
    protected void setupGL(GL10 gl, EGLConfig config)
    {
      super.setupGL(gl, config);
      gl.glFogfv(GL10.GL_FOG_COLOR, FOG_COLOR);
      gl.glFogf(GL10.GL_FOG_DENSITY, 1.0f);
      gl.glHint(GL10.GL_FOG_HINT, GL10.GL_DONT_CARE);
      // With the default origin z -1.26, points at eye distance 1.26 are unfogged and fully black
      // at 2.26, so the -0.5 mid-flip push gives about half fog.
      gl.glFogf(GL10.GL_FOG_START, -origin.z);
      gl.glFogf(GL10.GL_FOG_END, -origin.z + 1.0f);
      gl.glFogx(GL10.GL_FOG_MODE, GL10.GL_LINEAR);
      gl.glEnable(GL10.GL_FOG);
    }
  }
  
  public static class TexturedCube extends GLCube
  {
    private GLTextureLoader texture;

    private FloatBuffer [] sideColors;

    private FloatBuffer [] frontBackTexCoords;

    public TexturedCube(float size, float curve, float depth)
    {
      super(size, curve, depth);
      // Four RGBA colors per side face, one per vertex; Right uses Left's colors in a different
      // order.
      float [][] colorCoords = new float [][] {
              new float [] {
                      .97f, .84f, .59f, 1,
                      .46f, .30f, .18f, 1,
                      .62f, .40f, .24f, 1,
                      .97f, .84f, .59f, 1,
              },
              new float [] {
                      .46f, .30f, .18f, 1,
                      .97f, .84f, .59f, 1,
                      .97f, .84f, .59f, 1,
                      .62f, .40f, .24f, 1,
              }
      };
      sideColors = new FloatBuffer[2];
      sideColors[Plane.Left.order] = toFloatBuffer(colorCoords[0]);
      sideColors[Plane.Right.order] = toFloatBuffer(colorCoords[1]);
      // Two texture slots, one per captured bitmap.
      texture = new GLTextureLoader(2);
      setTextureLoader(texture);
    }
    
    @Override
    public void onResize(int width, int height)
    {
      super.onResize(width, height);
      // Texture coordinates are recomputed on each resize because the padded texture size depends
      // on the view size.
      computeTexCoords(width, height);
    }
    
    void computeTexCoords(int screenWidth, int screenHeight)
    {
      int textureWidth = ViewCapture.nextPowerOfTwo(screenWidth);
      int textureHeight = ViewCapture.nextPowerOfTwo(screenHeight);
      // The capture fills only the top-left of the padded texture, so coordinates stop at this
      // fraction; e.g. if a width of 720 gives a texture width of 1024, scaleWidth is about 0.703.
      float scaleWidth = (float) screenWidth / textureWidth;
      float scaleHeight = (float) screenHeight / textureHeight;
      float [][] texCoords = new float [][]{
              new float []{
                      scaleWidth, 0, 0, 0, 0, scaleHeight, scaleWidth, scaleHeight
              },
              new float []{
                      0, scaleHeight, scaleWidth, scaleHeight, scaleWidth, 0, 0, 0
              },
      };
      frontBackTexCoords = new FloatBuffer[2];
      // The back coordinates are the front ones turned by half a revolution in texture space.
      frontBackTexCoords[Plane.Front.order] = toFloatBuffer(texCoords[0]);
      frontBackTexCoords[Plane.Back.order] = toFloatBuffer(texCoords[1]);
    }
    
    @Override
    protected void drawFace(GL10 gl, Plane plane)
    {
      switch (plane)
      {
        case Left :
        case Right :
          // The color array is enabled just for this face and disabled afterwards so other faces
          // don't pick it up.
          gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
          gl.glColorPointer(4, GL10.GL_FLOAT, 0, sideColors[plane.order]);
          super.drawFace(gl, plane);
          gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
          break;
        case Front :
        case Back :
          // Falls back to an untextured face when textures are not visible or coordinates are not
          // computed yet, as before the first onResize.
          if (texture == null || !texture.isVisible() || frontBackTexCoords == null ||
              frontBackTexCoords[plane.order] == null)
          {
            super.drawFace(gl, plane);
            break;
          }
          gl.glEnable(GL10.GL_TEXTURE_2D);
          // Each face binds the texture slot matching its plane order.
          gl.glBindTexture(GL10.GL_TEXTURE_2D, getTextureName(plane.order));
          gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
          gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, frontBackTexCoords[plane.order]);
          super.drawFace(gl, plane);
          gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
          gl.glDisable(GL10.GL_TEXTURE_2D);
          break;
        default :
          break;
      }
    }
  }
  
  /**
   * Returning false from shouldAnimate swaps views at once; chooseAnimation may return null to
   * keep the default. Both receive the animation picked by direction, with reverse true for
   * showNext.
   */
  public interface SwitchCallback
  {
    boolean shouldAnimate(Animation2 nextAnimation, boolean reverse);
    
    Animation2 chooseAnimation(Animation2 nextAnimation, boolean reverse);
  }
}
