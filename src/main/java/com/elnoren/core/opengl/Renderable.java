/*
 * Base for drawable items: draw runs the subclass's onDraw, then records that the item has been
 * drawn at least once.
 */
package com.elnoren.core.opengl;

import javax.microedition.khronos.opengles.GL10;

abstract class Renderable {

	private boolean drawn;

	void draw(GL10 gl) {
		onDraw(gl);
		drawn = true;
		
	}
	
	protected abstract void onDraw(GL10 gl);

	public abstract boolean isVisible();

	public boolean isDrawn() {
		return drawn;
	}

	protected abstract void render(GL10 gl);

}
