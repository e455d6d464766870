/*
 * Serializable pencil settings holding only the stroke size, 5 by default; copy gives an
 * independent instance with the same size.
 */
package com.renvinor.coloring.ui.draw;

import java.io.Serializable;

/**
 * Класс для хранения настроек карандаша
 */
public class PencilParams implements Serializable {

	private static final long serialVersionUID = -2378640170255830719L;

	private static final int DEFAULT_SIZE = 5;

	/** Толщина линии карандаша, от 1 до 40 */
	private int size = DEFAULT_SIZE;

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void reset() {
		size = DEFAULT_SIZE;
	}

	public PencilParams copy() {
		PencilParams pencilParams = new PencilParams();
		pencilParams.setSize(size);
		return pencilParams;
	}
}
