/*
 * Holds the center color for gradient fills, which is white by default and after reset.
 */
package com.renvinor.coloring.ui.draw;

import android.graphics.Color;

import java.io.Serializable;

/**
 * Класс для хранения настроек градиентной заливки
 */
public class GradientPathParams implements Serializable {

	private static final long serialVersionUID = 5144860371801461239L;
	
	private static final int DEFAULT_CENTER_COLOR = Color.WHITE;

	/** Цвет центра заливки */
	private int centerColor = DEFAULT_CENTER_COLOR;

	public int getCenterColor() {
		return centerColor;
	}

	public void setCenterColor(int centerColor) {
		this.centerColor = centerColor;
	}

	public void reset() {
		centerColor = DEFAULT_CENTER_COLOR;
	}

	/**
	 * Returns a separate instance, so a record built from the copy keeps its color when the
	 * original is changed later.
	 */
	public GradientPathParams copy() {
		GradientPathParams gradientPathParams = new GradientPathParams();
		gradientPathParams.setCenterColor(centerColor);
		return gradientPathParams;
	}
}
