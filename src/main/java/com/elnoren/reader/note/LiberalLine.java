/*
 * Records one freehand stroke as it is drawn and redraws it later at other offsets and scales.
 * startLine or startScaledLine begins a stroke, addPoint or addScaledPoint extends the live Path
 * with quadratic segments and returns the area to repaint, and finishLine stores where the stroke
 * started relative to a given translation. The sampled points are kept divided by a size value, so
 * drawWithOffset, drawRelative and drawScaled can rebuild a smoothed Path from them at any size.
 * drawWithOffset also saves the scale and offset that hitTest later uses to compare a touch with
 * the drawn segments.
 */
package com.elnoren.reader.note;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class LiberalLine {

	/**
	 * Live path built while the finger moves; finishLine empties it.
	 */
	private Path path;
	/**
	 * Sampled points divided by the caller's normalWH; addPoint stores them relative to the first
	 * touch, addScaledPoint relative to the given scale origin.
	 */
	private List<PointF> points;
	private float downX, downY;
	/**
	 * End of the last quadratic segment, the midpoint between the last two accepted touches; the
	 * next segment starts here.
	 */
	private float midX, midY;
	private float lastX, lastY;
	private float minX, minY;
	private float maxX, maxY;
	/**
	 * Start of the stroke, normalized, relative to the translation passed to finishLine; added to
	 * every point when drawing and hit testing.
	 */
	private float offsetX, offsetY;
	private float scale = 1;
	/**
	 * Truncated offsetDelta from the last drawWithOffset or drawRelative call.
	 */
	private int offset;
	/**
	 * Half the side of each square joined into the repaint rectangle.
	 */
	private int radius = 3;

	public LiberalLine() {
		path = new Path();
		points = new ArrayList<PointF>();
	}

	/**
	 * Widens the bounding box to include (x, y); startLine and startScaledLine reset the bounds
	 * before the first call.
	 */
	private void updateBounds(float x, float y) {

		if (x < minX) {
			minX = x;
		}
		if (x > maxX) {
			maxX = x;
		}
		if (y < minY) {
			minY = y;
		}
		if (y > maxY) {
			maxY = y;
		}
	}

	public void startLine(float touchX, float touchY, float normalWH) {

		// Min fields start at Float.MAX_VALUE so the first point lowers them; max fields start at
		// Float.MIN_VALUE, the smallest positive float, so any positive coordinate raises them.
		minX = Float.MAX_VALUE;
		minY = Float.MAX_VALUE;
		maxX = Float.MIN_VALUE;
		maxY = Float.MIN_VALUE;

		path.reset();
		path.moveTo(touchX, touchY);
		points.clear();
		// Points are stored relative to the down point, so the first one is the origin.
		points.add(new PointF(0, 0));
		lastX = touchX;
		lastY = touchY;
		downX = touchX;
		downY = touchY;
		updateBounds(touchX, touchY);
		// The midpoint starts at the touch so the first segment begins where the stroke does.
		midX = touchX;
		midY = touchY;
	}

	/**
	 * Returns null when the finger moved less than 1 pixel on both axes, so jitter adds no point;
	 * otherwise returns the rectangle to invalidate.
	 */
	public Rect addPoint(float touchX, float touchY, float normalWH) {

		float lastPointX = lastX;
		float lastPointY = lastY;
		
		Rect eraseRect = null;

		float dx = Math.abs(touchX - lastPointX);
		float dy = Math.abs(touchY - lastPointY);
		if (dx >= 1 || dy >= 1) {			
			eraseRect = new Rect();
			// The repaint area covers the previous midpoint, the control point and the new
			// midpoint, each grown by radius on all sides; with radius 3 and midX 40 the first
			// square spans x 37 to 43.
			eraseRect.set((int)midX-radius, (int)midY-radius, (int)midX+radius, (int)midY+radius);
			
			midX = (touchX + lastPointX) / 2;
			midY = (touchY + lastPointY) / 2;
			
			// Uses the previous touch as control point and ends at the midpoint to the new touch,
			// so consecutive segments meet without corners.
			path.quadTo(lastPointX, lastPointY, midX, midY);
			
			eraseRect.union((int)lastPointX-radius, (int)lastPointY-radius, (int)lastPointX+radius, (int)lastPointY+radius);
			eraseRect.union((int)midX-radius, (int)midY-radius, (int)midX+radius, (int)midY+radius);
			
			lastX = touchX;
			lastY = touchY;

			// Example: down at (100, 200), touch at (150, 260) and normalWH 500 give the stored
			// point (0.1, 0.12).
			points.add(new PointF((touchX - downX) / normalWH, (touchY - downY) / normalWH));
			updateBounds(touchX, touchY);
		}

		return eraseRect;
	}

	/**
	 * Ends the stroke and records its start in normalized coordinates relative to (translateX,
	 * translateY); after the reset the live path is empty, so draw shows nothing until the next
	 * start, while the other draw methods rebuild from points.
	 */
	public void finishLine(float normalWH, float translateX, float translateY) {
		path.lineTo(lastX, lastY);
		path.reset();
		
		// Example: downX 140, translateX 40 and normalWH 500 give offsetX 0.2.
		offsetX = (downX - translateX) / normalWH;
		offsetY = (downY - translateY) / normalWH;
	}

	public void startScaledLine(float touchX, float touchY, float normalWH, float scaleWidth, float scaleHeight) {
		minX = Float.MAX_VALUE;
		minY = Float.MAX_VALUE;
		maxX = Float.MIN_VALUE;
		maxY = Float.MIN_VALUE;

		path.reset();
		path.moveTo(touchX, touchY);
		points.clear();
		// Unlike startLine, the first point is stored relative to (scaleWidth, scaleHeight), not
		// as the origin.
		points.add(new PointF((touchX - scaleWidth) / normalWH, (touchY - scaleHeight) / normalWH));
		lastX = touchX;
		lastY = touchY;
		downX = touchX;
		downY = touchY;
		updateBounds(touchX, touchY);
		midX = touchX;
		midY = touchY;
	}

	/**
	 * Same smoothing and repaint area as addPoint; only the stored point differs, being relative
	 * to (scaleWidth, scaleHeight) instead of the down point.
	 */
	public Rect addScaledPoint(float touchX, float touchY, float normalWH, float scaleWidth, float scaleHeight) {

		float lastPointX = lastX;
		float lastPointY = lastY;
		
		Rect eraseRect = null;

		float dx = Math.abs(touchX - lastPointX);
		float dy = Math.abs(touchY - lastPointY);
		if (dx >= 1 || dy >= 1) {
			eraseRect = new Rect();
			eraseRect.set((int)midX-radius, (int)midY-radius, (int)midX+radius, (int)midY+radius);
			
			midX = (touchX + lastPointX) / 2;
			midY = (touchY + lastPointY) / 2;
			
			path.quadTo(lastPointX, lastPointY, midX, midY);
			
			eraseRect.union((int)lastPointX-radius, (int)lastPointY-radius, (int)lastPointX+radius, (int)lastPointY+radius);
			eraseRect.union((int)midX-radius, (int)midY-radius, (int)midX+radius, (int)midY+radius);
			
			lastX = touchX;
			lastY = touchY;

			points.add(new PointF((touchX - scaleWidth) / normalWH, (touchY - scaleHeight) / normalWH));
			updateBounds(touchX, touchY);
		}
		
		return eraseRect;
	}

	// 此处只负责绘制线条，实际采样点存于points列表中
	public void draw(Canvas canvas, Paint paint) {
		// Draws the live path only, in the coordinates the touches came in.
		canvas.drawPath(path, paint);
	}

	/**
	 * Maps each point as (p + offset) * scale + offsetDelta and joins them with the midpoint
	 * quadratic scheme of addPoint; points within 1 pixel on both axes of the last kept point are
	 * skipped, and a final lineTo reaches the last kept point. Uses referPoints when given, else
	 * the stored points; an empty list draws an empty path.
	 */
	public void drawWithOffset(Canvas canvas, Paint paint,  List<PointF> referPoints, float offsetDelta, float scale) {
		// Saved so hitTest can map the stored points to the same drawn position.
		offset = (int)offsetDelta;
		this.scale = scale;
		
		List<PointF> drawPoints = referPoints;
		if (drawPoints == null) {
			drawPoints = points;
		}
				
		float lastPointX = offsetX * scale + offsetDelta;
		float lastPointY = offsetY * scale + offsetDelta;
		Path drawPath = new Path();
		drawPath.reset();
		float x, y;
		float dx, dy;
		int i = 0;
		int size = drawPoints.size();
		for (PointF p : drawPoints) {
			x = p.x + offsetX;
			y = p.y + offsetY;

			// Example: p.x 0.1, offsetX 0.2, scale 500 and offsetDelta 15 give x = 0.3 * 500 + 15
			// = 165.
			x = x * scale + offsetDelta;
			y = y * scale + offsetDelta;

			if (i == 0) {
				drawPath.moveTo(x, y);
				lastPointX = x;
				lastPointY = y;
			} else {
				dx = Math.abs(x - lastPointX);
				dy = Math.abs(y - lastPointY);
				if (dx >= 1 || dy >= 1) {
					drawPath.quadTo(lastPointX, lastPointY, (x + lastPointX) / 2, (y + lastPointY) / 2);
					lastPointX = x;
					lastPointY = y;
				}
			}
			
			if (i == (size-1)) {
				drawPath.lineTo(lastPointX, lastPointY);
			}
			
			i++;
		}

		canvas.drawPath(drawPath, paint);
	}
	
	/**
	 * Like drawWithOffset, but subtracts the first point from each one so the stroke starts at
	 * offset * scale + offsetDelta whatever its stored origin. It updates offset but not scale, so
	 * hitTest keeps the scale saved by the last drawWithOffset call, 1 before any. An empty list
	 * throws IndexOutOfBoundsException at get(0).
	 */
	public void drawRelative(Canvas canvas, Paint paint,  List<PointF> referPoints, float offsetDelta, float scale) {
		offset = (int)offsetDelta;
		List<PointF> drawPoints = referPoints;
		if (drawPoints == null) {
			drawPoints = points;
		}
				
		float lastPointX = offsetX * scale + offsetDelta;
		float lastPointY = offsetY * scale + offsetDelta;
		float baseX = drawPoints.get(0).x;
		float baseY = drawPoints.get(0).y;
		Path drawPath = new Path();
		drawPath.reset();
		float x, y;
		float dx, dy;
		int i = 0;
		int size = drawPoints.size();
		for (PointF p : drawPoints) {
			x = p.x - baseX + offsetX;
			y = p.y - baseY + offsetY;

			x = x * scale + offsetDelta;
			y = y * scale + offsetDelta;

			if (i == 0) {
				drawPath.moveTo(x, y);
				lastPointX = x;
				lastPointY = y;
			} else {
				dx = Math.abs(x - lastPointX);
				dy = Math.abs(y - lastPointY);
				if (dx >= 1 || dy >= 1) {
					drawPath.quadTo(lastPointX, lastPointY, (x + lastPointX) / 2, (y + lastPointY) / 2);
					lastPointX = x;
					lastPointY = y;
				}
			}
			
			if (i == (size-1)) {
				drawPath.lineTo(lastPointX, lastPointY);
			}
			
			i++;
		}

		canvas.drawPath(drawPath, paint);
	}
	
	/**
	 * Multiplies the points by scaleDelta alone, with no stroke offset, using the same smoothing
	 * and 1 pixel skip as the other draw methods.
	 */
	public void drawScaled(Canvas canvas, Paint paint,  List<PointF> referPoints, float scaleDelta) {		
		List<PointF> drawPoints = referPoints;
		if (drawPoints == null) {
			drawPoints = this.points;
		}
						
		Path drawPath = new Path();
		drawPath.reset();

		float lastPointX = 0;
		float lastPointY = 0;
		float x, y;
		float dx, dy;
		int i = 0;
		int size = drawPoints.size();
		for (PointF p : drawPoints) {
			x = p.x * scaleDelta;
			y = p.y * scaleDelta;

			if (i == 0) {
				drawPath.moveTo(x, y);
				lastPointX = x;
				lastPointY = y;
			} else {
				dx = Math.abs(x - lastPointX);
				dy = Math.abs(y - lastPointY);
				if (dx >= 1 || dy >= 1) {
					drawPath.quadTo(lastPointX, lastPointY, (x + lastPointX) / 2, (y + lastPointY) / 2);
					lastPointX = x;
					lastPointY = y;
				}
			}
			
			if (i == (size-1)) {
				drawPath.lineTo(lastPointX, lastPointY);
			}
			
			i++;
		}

		canvas.drawPath(drawPath, paint);
	}
	
	public int getPointCount() {
		return this.points.size();
	}
	
	/**
	 * Returns true as soon as one segment between consecutive points lies within 10 pixels of (x,
	 * y); with fewer than two points there is no segment and it returns false.
	 */
	public boolean hitTest(float x, float y){
		boolean ret = false;
		PointF startPoint;
		PointF endPoint;
		for (int i=0; i<this.points.size()-1; i++) {
			startPoint = this.points.get(i);
			endPoint = this.points.get(i+1);
			// The stored points are mapped to their drawn position with offsetX/offsetY, scale and
			// offset, as drawWithOffset does, and compared with the query there.
			double dist = pointToSegmentDistance(
					(startPoint.x + this.offsetX) * this.scale + this.offset,
					(startPoint.y + this.offsetY) * this.scale + this.offset,
					(endPoint.x + this.offsetX) * this.scale + this.offset,
					(endPoint.y + this.offsetY) * this.scale + this.offset, x, y);
			if (dist<10) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Moves each stored PointF in place, so a list obtained from getPoints sees the change.
	 */
	public void translate(float x, float y) {
		for (int i=0; i<this.points.size(); i++) {
			PointF point = this.points.get(i);
			point.x += x;
			point.y += y;
		}
	}
	
	// 计算点到线段或点的距离	
	private double pointToSegmentDistance(double pointpx, double pointpy,
			double pointqx, double pointqy, double pointOx, double pointOy) {
		// Treats the segment p-q and the point O as a triangle with sides lineA (p to q), lineB (p
		// to O) and lineC (q to O).
		double lineA = distance(pointpx, pointpy, pointqx, pointqy);
		double lineB = distance(pointpx, pointpy, pointOx, pointOy);
		double lineC = distance(pointqx, pointqy, pointOx, pointOy);
		// If the path via O is less than 1 longer than the segment, O lies practically on it, so
		// the distance is 0.
		if (lineB + lineC - lineA < 1) {
			return 0;
		}
		// A segment of nearly zero length reduces to the distance to p.
		if(lineA<=0.000001) {
			return lineB;
		}
		// A right or obtuse angle at p puts the foot of the perpendicular beyond p, so p is the
		// nearest point; the next test does the same for q.
		if (lineC * lineC >= lineA * lineA + lineB * lineB) {
			return lineB;
		}
		if (lineB * lineB >= lineA * lineA + lineC * lineC) {
			return lineC;
		}
		// Otherwise Heron's formula gives the area and the height over lineA is the distance; for
		// p (0,0), q (10,0), O (5,5): lineA 10, lineB and lineC about 7.07, area 25, result 2 * 25
		// / 10 = 5.
		double p = (lineA + lineB + lineC) / 2;
		double s = Math.sqrt(p * (p - lineA) * (p - lineB) * (p - lineC));
		return 2 * s / lineA;
	}

	// 计算点到点的距离
	private double distance(double aX, double aY, double bX, double bY) {
		return Math.sqrt((aX - bX) * (aX - bX) + (aY - bY) * (aY - bY));
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("LiberalLine [mPoints = ");
		for(PointF p :points){
			sb.append("-->(x=").append(p.x).append(", y=")
				.append(p.y).append(")");
		}
		sb.append("]");
		return sb.toString();
	}

	public float getMinX() {
		return minX;
	}

	public float getMinY() {
		return minY;
	}

	public float getMaxX() {
		return maxX;
	}

	public float getMaxY() {
		return maxY;
	}

	/**
	 * Returns the live list, not a copy; changes through it affect drawing and hit testing.
	 */
	public List<PointF> getPoints() {
		return points;
	}
	
	/**
	 * Replaces the list without recomputing the min and max bounds.
	 */
	public void setPoints(List<PointF> points) {
		this.points = points;
	}

	public Path getPath() {
		return path;
	}

	public void setPath(Path path) {
		this.path = path;
	}
	
	public void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}
	
	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}
	
	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}
}
