/*
 * Fills one path with a radial gradient that runs from the params' center color at the given point
 * out to the record's own color. The shader is built on the first draw and reused after that;
 * because it is transient, it is rebuilt after deserialization.
 */
package com.renvinor.coloring.ui.draw;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/** Отрисовка градиентной заливки на path */
public class GradientPathDrawRecord extends PathDrawRecord implements Serializable {

	private static final long serialVersionUID = 773422469954336576L;

	private final float centerX, centerY;

	private transient RadialGradient gradient;

	private GradientPathParams params;

	public GradientPathDrawRecord(int pathId, int color, float centerX, float centerY, GradientPathParams params) {
		super(pathId, color);
		this.centerX = centerX;
		this.centerY = centerY;
		this.params = params;
	}

	@Override
	public void drawPath(Path path, Canvas canvas) {
		if (gradient == null) {
			RectF bounds = new RectF();
			path.computeBounds(bounds, false);
			// The radius is the larger side of the path bounds, e.g. bounds 100 wide and 40 tall
			// give 100. CLAMP keeps the outer color beyond that radius.
			float radius = Math.max(Math.abs(bounds.right - bounds.left), Math.abs(bounds.top - bounds.bottom));
			gradient = new RadialGradient(centerX, centerY, radius, params.getCenterColor(), color, Shader.TileMode.CLAMP);
		}
		paint.setShader(gradient);
		paint.setColor(color);
		canvas.drawPath(path, paint);
	}

	@Override
	public void clear(Path path, Canvas canvas) {
		// Without this, the shared paint would keep the gradient and ignore the white erase color.
		paint.setShader(null);
		super.clear(path, canvas);
	}

	@Override
	public DrawType getDrawType() {
		return DrawType.GRADIENT;
	}

	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();

		// A stream without params gets defaults, so drawing still finds a center color.
		params = params == null ? new GradientPathParams() : params;
	}
}
