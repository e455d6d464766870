/*
 * A serializable pencil stroke for the drawing history: its points, color and size are kept and
 * replayed onto a canvas with a round-capped Paint that is rebuilt rather than serialized.
 */
package com.renvinor.coloring.ui.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.io.IOException;
import java.io.Serializable;

/**
 * Отрисовка мазка карандаша по точкам
 */
public class PencilDrawRecord extends DrawRecord implements Serializable {

	private static final long serialVersionUID = 4507281634217372614L;

	/**
	 * Transient because Paint is not Serializable; readObject recreates it after deserialization.
	 */
	private transient Paint paint;

	/** Точки мазка: x0, y0, x1, y1, ... */
	private final float[] points;

	/** Цвет карандаша */
	private final int color;

	private final PencilParams params;

	public PencilDrawRecord(float[] points, int color, PencilParams params) {
		this.points = points;
		this.color = color;
		this.params = params;
		initPaint();
	}

	/**
	 * Возвращает тип отрисовки - карандаш
	 */
	@Override
	public DrawType getDrawType() {
		return DrawType.PENCIL;
	}

	/**
	 * Рисует линию по точкам; одиночная точка рисуется кружком
	 */
	@Override
	public void drawOnCanvas(Canvas canvas) {
		// Fewer than two values cannot form a point, so nothing is drawn.
		if (points.length < 2) {
			return;
		}
		paint.setColor(color);
		paint.setStrokeWidth(params.getSize());
		Path path = new Path();
		path.moveTo(points[0], points[1]);
		// Points are read in x,y pairs; e.g. six values give a start and two line segments, and an
		// odd trailing value is skipped by the i + 1 bound.
		for (int i = 2; i + 1 < points.length; i += 2) {
			path.lineTo(points[i], points[i + 1]);
		}
		canvas.drawPath(path, paint);
		// A path of a single point draws nothing, so the start is also drawn as a dot, made round
		// by the round cap.
		canvas.drawPoint(points[0], points[1], paint);
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		initPaint();
	}
}
