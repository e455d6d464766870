package com.renvinor.coloring.ui.draw;

/** Тип отрисовки мазка */
public enum DrawType {
	/**
	 * HistoryRecorder.undo switches on these values to choose which typed stack to pop.
	 */
	FILL, GRADIENT, PENCIL
}
