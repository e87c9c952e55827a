/*
 * Shows a bitmap through a matrix the view manages itself: fitImageToView must run first, with the
 * view's size, to take the bitmap from the drawable, work out the fitting scale and centre the
 * image, and until then drawing and touch do nothing. onTouchEvent runs a small state machine: one
 * finger pans with edge checks, two fingers pinch-zoom around their midpoint within isScaleValid's
 * limits, a quick second tap calls toggleZoom, and a tap that neither pans nor gets a second tap
 * finishes the hosting Activity. drawMatrix is what onDraw paints, workMatrix holds each candidate
 * transform, and savedMatrix is the transform a gesture starts from. On release, keepInBounds
 * snaps the image back to the edges or centres it.
 */
package com.elnoren.reader.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 可缩放、拖动的图片View，这里重写了onTouch事件
 */
public class TouchImageView extends ImageView {
    /**
     * Upper zoom limit, applied through maxScale unless the fitted scale is already larger.
     */
    private static float MAX_SCALE = 3.0f;
    /**
     * STATE_DRAG means a finger is down but hasn't moved, PAN that it moved over 1 px, ZOOM that a
     * second finger landed at least ZOOM_THRESHOLD px away, SCALE that the finger spacing changed
     * by over 1%.
     */
    private final static int STATE_NONE=0;
    private final static int STATE_DRAG=1;
    private final static int STATE_ZOOM=2;
    private final static int STATE_PAN=3;
    private final static int STATE_SCALE=4;

    /**
     * Passed to canMoveInDirection to name the side the image is moving toward.
     */
    private final static int EDGE_LEFT=0;
    private final static int EDGE_RIGHT=1;
    private final static int EDGE_TOP=2;
    private final static int EDGE_BOTTOM=3;

    /**
     * In milliseconds, measured between event times of successive ACTION_DOWNs.
     */
    private final static int DOUBLE_TAP_TIME = 300;
    /**
     * In pixels: two fingers closer than this don't start a pinch.
     */
    private final static int ZOOM_THRESHOLD = 10;

    /**
     * All four are set only by fitImageToView.
     */
    private int viewWidth, viewHeight, imageWidth, imageHeight;
    /**
     * Scale at which the whole image fits the view; the lower bound for pinching.
     */
    private float baseScale;
    // The double tap's zoom and the pinch's limit: MAX_SCALE, or the fitted scale when that is larger.
    private float maxScale;
    //实例化点
    private PointF lastTouch=new PointF();
    private PointF midPoint=new PointF();
    /**
     * Only divided by once a pinch has begun, and a pinch needs this to exceed ZOOM_THRESHOLD, so
     * it is never zero there.
     */
    private float startDistance=1f;
    //实例化矩阵
    private Matrix drawMatrix=new Matrix();
    private Matrix workMatrix=new Matrix();
    private Matrix savedMatrix=new Matrix();

    private int touchState= STATE_NONE;
    /**
     * Changed only by toggleZoom; a pinch leaves it as it was.
     */
    private boolean isZoomedIn=false;
    private long lastTapTime=0;
    /**
     * Keeps the delayed close-on-tap from firing for the first tap of a double tap.
     */
    private boolean isDoubleTapped=false;
    /**
     * Null until fitImageToView runs.
     */
    private Bitmap bitmap=null;

    public TouchImageView(Context context) {
        super(context);
    }
    public TouchImageView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }
    public TouchImageView(Context context, AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
    }

    /**
     * Example: a 1080×1920 view and a 2160×1440 image give scales 0.5 and 1.333, so baseScale 0.5,
     * maxScale 3, left 0 and top (1920−720)/2 = 600.
     */
    public void fitImageToView(int width, int height)
    {
        viewWidth=width;
        viewHeight=height;
        // The drawable must be a BitmapDrawable, or the cast throws.
        bitmap=((BitmapDrawable)getDrawable()).getBitmap();
        imageWidth=bitmap.getWidth();
        imageHeight=bitmap.getHeight();
        //确定一个最佳的比例关系
        float scaleWidth=(float)viewWidth/(float)imageWidth;
        float scaleHeight=(float)viewHeight/(float)imageHeight;
        //use the smaller scale so the whole image fits in the view
        baseScale=scaleWidth<scaleHeight?scaleWidth:scaleHeight;
        maxScale=baseScale>MAX_SCALE?baseScale:MAX_SCALE;
        
        float left=(viewWidth-(imageWidth*baseScale))/2;
        float top=(viewHeight-(imageHeight*baseScale))/2;
        setScaleType(ScaleType.MATRIX);
        workMatrix.reset();
        workMatrix.postScale(baseScale,baseScale);
        workMatrix.postTranslate(left,top);
        drawMatrix.set(workMatrix);
        invalidate();
    }
    
    /**
     * Paints only the bitmap under drawMatrix; super.onDraw is not called, so ImageView's own
     * drawing is replaced.
     */
    protected void onDraw(Canvas canvas){
        if(bitmap!=null){
            canvas.save();
            canvas.drawBitmap(bitmap,drawMatrix,null);
            canvas.restore();
        }
    }

    public boolean onTouchEvent(MotionEvent motionEvent){
        // With no image fitted there are no corners to pan, zoom or keep in bounds.
        if(bitmap==null){
            return true;
        }

        // Masking drops the pointer index bits, so POINTER_DOWN and POINTER_UP match whichever
        // finger it is.
        switch(motionEvent.getAction()&MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                touchState= STATE_DRAG;
                lastTouch.x=motionEvent.getX();
                lastTouch.y=motionEvent.getY();
                savedMatrix.set(drawMatrix);
                // A second ACTION_DOWN within 300 ms of the previous one counts as a double tap
                // and toggles between the fitted scale and maxScale.
                if((motionEvent.getEventTime()-lastTapTime)<DOUBLE_TAP_TIME){
                    toggleZoom(motionEvent.getX(),motionEvent.getY());
                    // A pan that follows starts from the toggled matrix.
                    savedMatrix.set(drawMatrix);
                    isDoubleTapped=true;
                }else{
                    isDoubleTapped=false;
                }
                lastTapTime=motionEvent.getEventTime();

                break;
            case MotionEvent.ACTION_UP:

                // The 350 ms delay outlasts DOUBLE_TAP_TIME, so a second tap sets isDoubleTapped
                // before the task checks it again; the task runs on the Timer's own thread.
                if((touchState== STATE_ZOOM || touchState==STATE_DRAG)&&!isDoubleTapped){
                    new Timer().schedule(new TimerTask(){
                        public void run(){
                            if(touchState== STATE_NONE&&!isDoubleTapped){

                                Log.d("TouchImageView", "close-Activity");

                                // 单击image关闭当前Activity
                                Context con = getContext();
                                if (con instanceof Activity) {
                                    ((Activity) con).finish();
                                }

                            }
                        }
                    },350);
                }

                // Reset before the next touch; the pending task reads this state when it fires.
                touchState= STATE_NONE;
                keepInBounds();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:

                // With fingers closer than the threshold the state stays DRAG or PAN, and moves go
                // on panning by the first pointer.
                startDistance=getPinchDistance(motionEvent);
                if(startDistance>ZOOM_THRESHOLD){
                    touchState= STATE_ZOOM;
                    savedMatrix.set(drawMatrix);
                    computeMidPoint(midPoint,motionEvent);
                }

                break;
            case MotionEvent.ACTION_POINTER_UP:

                // The remaining finger's moves are ignored until a new ACTION_DOWN, since MOVE
                // handles none of NONE.
                touchState= STATE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if((touchState== STATE_ZOOM)||(touchState==STATE_SCALE)){

                    float currentDistance=getPinchDistance(motionEvent);
                    // Example: spacing 200 px at the start and 300 px now gives 1.5; anything from
                    // 0.99 to 1.01 is ignored and the state stays ZOOM.
                    float scale=currentDistance/startDistance;
                    
                    if(!(scale>1.01)&&!(scale<0.99)){
                        break;
                    }

                    touchState= STATE_SCALE;

                    // Scaling from the gesture's starting matrix, not step by step, keeps rounding
                    // from adding up across moves.
                    workMatrix.set(savedMatrix);
                    workMatrix.postScale(scale,scale,midPoint.x,midPoint.y);
                    // A rejected size leaves drawMatrix at the last accepted one.
                    if(!isScaleValid()){
                        break;
                    }

                    drawMatrix.set(workMatrix);
                    invalidate();

                }else if((touchState== STATE_DRAG)||(touchState==STATE_PAN)){
                    if(1f<distanceTo(motionEvent,lastTouch)){
                        touchState= STATE_PAN;
                        workMatrix.set(savedMatrix);
                        // Horizontal and vertical steps are tried separately, so hitting an edge
                        // on one axis doesn't stop movement on the other.
                        workMatrix.postTranslate(motionEvent.getX()-lastTouch.x, 0f);
                        if(motionEvent.getX()>lastTouch.x){
                            if(canMoveInDirection(EDGE_RIGHT)){
                                savedMatrix.set(workMatrix);
                            }else{
                                workMatrix.set(savedMatrix);
                            }
                        }else{
                            if(canMoveInDirection(EDGE_LEFT)){
                                savedMatrix.set(workMatrix);
                            }else{
                                workMatrix.set(savedMatrix);
                            }
                        }
                        workMatrix.postTranslate(0f,motionEvent.getY()-lastTouch.y);
                        if(motionEvent.getY()>lastTouch.y){
                            if(canMoveInDirection(EDGE_BOTTOM)){
                                savedMatrix.set(workMatrix);
                            }else{
                                workMatrix.set(savedMatrix);
                            }
                        }else{
                            if(canMoveInDirection(EDGE_TOP)){
                                savedMatrix.set(workMatrix);
                            }else{
                                workMatrix.set(savedMatrix);
                            }
                        }

                        drawMatrix.set(workMatrix);
                        invalidate();

                        // Re-basing the touch point and savedMatrix makes the next move's delta
                        // count only from this event.
                        lastTouch.x=motionEvent.getX();
                        lastTouch.y=motionEvent.getY();
                        savedMatrix.set(drawMatrix);
                    }
                }
                break;
        }
        
        return true;
    }

    /**
     * workMatrix is loaded from drawMatrix first because computeCorners reads workMatrix. Only the
     * top-left, top-right and bottom-left corners are used. Example: an image 600 px wide in a
     * 1080 px view with its left edge at 100 is moved by (1080−600)/2 − 100 = 140, so its left
     * edge ends at 240.
     */
    private void keepInBounds(){
        workMatrix.set(drawMatrix);
        float[] x=new float[4], y=new float[4];
        computeCorners(x,y);
        // Wider than the view: a gap at the left or right edge is closed by moving that edge to
        // the view's border.
        if((x[1]-x[0])>viewWidth){
            if(x[0]>0){
                workMatrix.postTranslate(-x[0],0);
                drawMatrix.set(workMatrix);
                invalidate();
            }else if(x[1]<viewWidth){
                workMatrix.postTranslate(viewWidth-x[1],0);
                drawMatrix.set(workMatrix);
                invalidate();
            }
        }else if((x[1]-x[0])<(viewWidth-1f)){
            workMatrix.postTranslate(((viewWidth-(x[1]-x[0]))/2f)-x[0],0);
            drawMatrix.set(workMatrix);
            invalidate();
        }
        if((y[2]-y[0])>viewHeight){
            if(y[0]>0){
                workMatrix.postTranslate(0,-(y[0]));
                drawMatrix.set(workMatrix);
                invalidate();
            }else if(y[2]<viewHeight){
                workMatrix.postTranslate(0,viewHeight-(y[2]));
                drawMatrix.set(workMatrix);
                invalidate();
            }
        }else if((y[2]-y[0])<(viewHeight-1f)){
            workMatrix.postTranslate(0,((viewHeight-(y[2]-y[0]))/2f)-y[0]);
            drawMatrix.set(workMatrix);
            invalidate();
        }
    }

    /**
     * Maps the bitmap corners through workMatrix using the 3×3 values in row order: index 0 is
     * top-left, 1 top-right, 2 bottom-left and 3 bottom-right.
     */
    private void computeCorners(float[] x, float[] y){
        float[] ms=new float[9];
        workMatrix.getValues(ms);
        x[0]=ms[0]*0+ms[1]*0+ms[2];
        y[0]=ms[3]*0+ms[4]*0+ms[5];
        x[1]=ms[0]*bitmap.getWidth()+ms[1]*0+ms[2];
        y[1]=ms[3]*bitmap.getWidth()+ms[4]*0+ms[5];
        x[2]=ms[0]*0+ms[1]*bitmap.getHeight()+ms[2];
        y[2]=ms[3]*0+ms[4]*bitmap.getHeight()+ms[5];
        x[3]=ms[0]*bitmap.getWidth()+ms[1]*bitmap.getHeight()+ms[2];
        y[3]=ms[3]*bitmap.getWidth()+ms[4]*bitmap.getHeight()+ms[5];
    }

    private boolean canMoveInDirection(int direction){
        float[] x=new float[4], y=new float[4];
        computeCorners(x,y);

        // With a gap on a horizontal side and on a vertical side at once, no pan step is allowed
        // in any direction.
        if(((x[0]>0)||(x[2]>0)||(x[1]<viewWidth)||(x[3]<viewWidth))&&
                ((y[0]>0)||(y[1]>0)||(y[2]<viewHeight)||(y[3]<viewHeight))){
            return false;
        }

        // Moving left is allowed only while the right edge still reaches the view's right border;
        // the other three cases mirror this, and an unknown direction gives false.
        if(direction==EDGE_LEFT){
            if((x[1]<viewWidth)||(x[3]<viewWidth)){
                return false;
            }else{
                return true;
            }
        }else if(EDGE_RIGHT==direction){
            if((x[0]>0)||(x[2]>0)){
                return false;
            }else{
                return true;
            }
        }else if(EDGE_TOP==direction){
            if((y[2]<viewHeight)||(y[3]<viewHeight)){
                return false;
            }else{
                return true;
            }
        }else if(EDGE_BOTTOM== direction){
            if((y[0]>0)||(y[1]>0)){
                return false;
            }else{
                return true;
            }
        }

        return false;
    }

    /**
     * Keeps the displayed width between baseScale×width and maxScale×width, with 1 px tolerance,
     * and rejects a size where both sides would be smaller than the view.
     */
    private boolean isScaleValid()
    {
        float[] x=new float[4];
        float[] y=new float[4];
        computeCorners(x,y);
        // Sizes are taken as distances between corners.
        double widthPx=Math.sqrt(((x[0]-x[1])*(x[0]-x[1])+(y[0]-y[1])*(y[0]-y[1])));
        double heightPx=Math.sqrt(((x[0]-x[2])*(x[0]-x[2])+(y[0]-y[2])*(y[0]-y[2])));

        // Example: imageWidth 2160, baseScale 0.5 and maxScale 3 allow widths from 1079 to 6481
        // px.
        if((widthPx<imageWidth*baseScale-1f)||(widthPx>imageWidth*maxScale+1f)){
            return false;
        }else if((widthPx<viewWidth)&&(heightPx<viewHeight)){
            return false;
        }
        return true;
    }

    /**
     * Needs at least two pointers; it is only called on POINTER_DOWN and during a pinch.
     */
    private static float getPinchDistance(MotionEvent motionEvent){
        float width=motionEvent.getX(0)-motionEvent.getX(1);
        if(width<0){
            width=-width;
        }
        float height=motionEvent.getY(0)-motionEvent.getY(1);
        if(height<0){
            height=-height;
        }
        return (float)Math.sqrt((height*height)+(width*width));
    }

    private static void computeMidPoint(PointF point, MotionEvent motionEvent){
        point.set((motionEvent.getX(0)+motionEvent.getX(1))/2,(motionEvent.getY(0)+motionEvent.getY(1))/2);
    }

    /**
     * Measures from the first pointer to the given point.
     */
    private static float distanceTo(MotionEvent motionEvent,PointF point){
        float width=point.x-motionEvent.getX();
        if(width<0){
            width=-width;
        }
        float height=point.y-motionEvent.getY();
        if(height<0){
            height=-height;
        }
        return (float)Math.sqrt((height*height)+(width*width));
    }

    /**
     * Both branches centre the image in the view. At maxScale, left and top are negative once the
     * image outgrows the view, so the centre of the bitmap lines up with the centre of the view
     * whatever x and y were tapped.
     */
    private void toggleZoom(float x, float y){
        if(isZoomedIn){
            float left=(viewWidth-(imageWidth*baseScale))/2;
            float top=(viewHeight-(imageHeight*baseScale))/2;
            workMatrix.reset();
            workMatrix.postScale(baseScale,baseScale);
            workMatrix.postTranslate(left,top);
            drawMatrix.set(workMatrix);
            invalidate();
            isZoomedIn=false;
        }else{
            // Example: a 2160×1440 image at scale 3 in a 1080×1920 view gives left (1080−6480)/2 =
            // −2700 and top (1920−4320)/2 = −1200.
            float left=(viewWidth-(imageWidth*maxScale))/2;
            float top=(viewHeight-(imageHeight*maxScale))/2;
            workMatrix.reset();
            workMatrix.postScale(maxScale,maxScale);
            workMatrix.postTranslate(left,top);
            drawMatrix.set(workMatrix);
            invalidate();
            isZoomedIn=true;
        }
    }

}
