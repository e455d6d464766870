package com.renvinor.coloring.ui.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Отрисовка заливки на path с каким-то однотонным цветом
 */
public class PathDrawRecord extends DrawRecord implements Serializable {

	private static final long serialVersionUID = -6961533633096853468L;

	/**
	 * Paint is not serializable, so it is transient and initPaint rebuilds it in the constructor
	 * and in readObject.
	 */
	protected transient Paint paint;

	private final int pathId;

	/** Цвет, которым заливают */
	protected final int color;

	public PathDrawRecord(int pathId, int color) {
		this.pathId = pathId;
		this.color = color;
		initPaint();
	}

	@Override
	@Deprecated
	public void drawOnCanvas(Canvas canvas) {
		// Filling needs the Path, which this signature lacks; callers must use drawPath.
		throw new IllegalStateException("Use drawPath");
	}

	/*
	 * Функция для отрисовки на канвасе
	 */
	public void drawPath(Path path, Canvas canvas) {
		paint.setColor(color);
		canvas.drawPath(path, paint);
	}

	/**
	 * Функция для стирания заливки
	 */
	public void clear(Path path, Canvas canvas) {
		// Erasing repaints the path white; it does not remove pixels.
		paint.setColor(Color.WHITE);
		canvas.drawPath(path, paint);
	}

	/**
	 * Возвращает тип отрисовки - заливка
	 */
	@Override
	public DrawType getDrawType() {
		return DrawType.FILL;
	}

	/**
	 * Возвращает id path, в котором мы рисуем заливку
	 */
	public int getPathId() {
		return pathId;
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
	}

	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		initPaint();
	}
}
