package com.renvinor.coloring.ui.draw;

import android.graphics.Canvas;

import java.io.Serializable;

/**
 * Класс для отрисовки. Каждый новый отдельный мазок кисти или заливка - это
 * новый DrawRecord
 */
public abstract class DrawRecord implements Serializable {

	/**
	 * Fixed so that histories stored with Java serialization stay readable after compatible
	 * changes to this class.
	 */
	private static final long serialVersionUID = -3019325853730963798L;

	/**
	 * Тип отрисовки мазка кисти или заливки
	 */
	public abstract DrawType getDrawType();

	/**
	 * Функция для отрисовки на канвасе
	 */
	public abstract void drawOnCanvas(Canvas canvas);

}
