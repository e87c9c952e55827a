/*
 * Draws its text line by line itself, spreading the characters of each wrapped line except the
 * last across the full view width. onDraw takes the line breaks from the TextView layout and, for
 * each line, draws it plainly or passes it to drawJustified. The shared currentY holds the
 * baseline of the line being drawn and viewWidth the width to fill; onDraw sets both before
 * drawJustified reads them.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class CloudTextView extends TextView{
	private int currentY;
	private int viewWidth;

	public CloudTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();
		viewWidth = getMeasuredWidth();

		String text = getText().toString();
		currentY = 0;
		// The first baseline sits one text size below the top.
		currentY = (int)(currentY+getTextSize());
		Layout layout = getLayout();
		if (layout == null)
			return;
		Paint.FontMetrics fm = paint.getFontMetrics();
		int textHeight = (int) (Math.ceil(fm.descent - fm.ascent));
		// The line advance is the font height scaled by the layout's spacing multiplier plus its
		// extra spacing; a height of 40 with multiplier 1.2 and add 0 moves each line down 48.
		textHeight = (int)(textHeight * layout.getSpacingMultiplier() + layout
				.getSpacingAdd());
		for (int i = 0; i < layout.getLineCount(); i++) {
			int lineStart = layout.getLineStart(i);
			int lineEnd = layout.getLineEnd(i);
			float width = StaticLayout.getDesiredWidth(text, lineStart,
					lineEnd, getPaint());
			String line = text.substring(lineStart, lineEnd);
			if(i<layout.getLineCount()-1){
				// A line ending in a newline closes a paragraph and is drawn at its natural width.
				if (shouldJustify(line)) {
					drawJustified(canvas, lineStart, line, width);
				} else {
					canvas.drawText(line, 0, currentY, paint);
				}
			}else{
				canvas.drawText(line, 0, currentY, paint);
			}
			currentY += textHeight;
		}
	}

	private void drawJustified(Canvas canvas, int lineStart, String line,
			float width) {
		boolean hasIndent = hasIndent(lineStart, line);
		float offset = 0;
		if (hasIndent) {
			canvas.drawText("  ", 0, currentY, getPaint());
			offset += StaticLayout.getDesiredWidth("  ", getPaint());
			// Drops the two spaces already drawn so they are not stretched.
			line = line.substring(2);
		}
		int spacingCount = line.length() - 1;
		int fromIndex = 0;
		if (line.length() > 2) {
			// Two leading characters of code 12288 are drawn at their natural width and then
			// skipped by the spreading loop.
			if (line.charAt(0) == 12288 && line.charAt(1) == 12288) {
				String start = line.substring(0, 2);
				float startWidth = StaticLayout.getDesiredWidth(start, getPaint());
				canvas.drawText(start, offset, currentY, getPaint());
				offset += startWidth;
				fromIndex = 2;
			}
		}
		// Spreads the leftover width over the gaps between characters: a 300-wide view and a
		// 270-wide line of 11 characters give 10 gaps of 3 each.
		float interval = (viewWidth - width) / spacingCount;
		for (int i = fromIndex; i < line.length(); i++) {
			String str = String.valueOf(line.charAt(i));
			float oldWidth = StaticLayout.getDesiredWidth(str, getPaint());
			canvas.drawText(str, offset, currentY, getPaint());
			offset += oldWidth;
			offset += interval;
		}
	}

	private boolean hasIndent(int lineStart, String line) {
		if (line.length() > 3) {
			if (line.charAt(0) == ' ' && line.charAt(1) == ' ') {
				return true;
			}
		}
		return false;
	}

	private boolean shouldJustify(String line) {
		if (line == null || line.length() == 0) {
			return false;
		}
		if (line.charAt(line.length() - 1) == '\n') {
			return false;
		}
		return true;
	}
}
