package com.renvinor.coloring.ui.draw;

import com.larvalabs.svgandroid.PathSVG;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/** Класс для записи всех записей отрисовки */
public class HistoryRecorder implements Serializable {

	private static final long serialVersionUID = -1991779872508488281L;

	/** Записи про отрисовку мазков кисти и заливок */
	private Stack<DrawRecord> drawRecords;

	/** Записи про отрисовку мазков кисти */
	private Stack<PencilDrawRecord> pencilDrawRecords;

	/** Записи про отрисовку на paths */
	private Map<Integer, Stack<PathDrawRecord>> pathDrawRecords;

	private final String svgName;

	/** Название, куда последний раз сейвился рисунок */
	private String savedName = null;

	public HistoryRecorder(String svgName) {
		this.svgName = svgName;
		this.drawRecords = new Stack<DrawRecord>();
		this.pencilDrawRecords = new Stack<PencilDrawRecord>();
		this.pathDrawRecords = new HashMap<Integer, Stack<PathDrawRecord>>();
	}

	/**
	 * Вернуть истину, если отрисовки ещё нет
	 */
	public synchronized boolean isEmpty() {
		// drawRecords holds every record, so its emptiness also covers the pencil and path
		// records.
		return drawRecords.isEmpty();
	}

	/**
	 * Добавить в историю отрисовку мазка кисти
	 */
	public synchronized void addPencilAction(float[] points, int color, PencilParams params) {
		PencilDrawRecord pencilDrawRecord = new PencilDrawRecord(points, color, params);
		// Each record goes into drawRecords and into one typed stack; undo relies on both orders
		// matching.
		drawRecords.push(pencilDrawRecord);
		pencilDrawRecords.push(pencilDrawRecord);
	}

	public synchronized List<PencilDrawRecord> getPencilRecords() {
		// Returns the internal stack itself, so callers see later pushes and pops.
		return this.pencilDrawRecords;
	}

	public synchronized Map<Integer, Stack<PathDrawRecord>> getPathRecords() {
		return this.pathDrawRecords;
	}

	/**
	 * Добавить в историю для path-а отрисовку
	 */
	public synchronized PathDrawRecord addPathAction(int pathId, PathDrawRecord pathDrawRecord) {
		drawRecords.push(pathDrawRecord);
		if (!pathDrawRecords.containsKey(pathId)) {
			pathDrawRecords.put(pathId, new Stack<PathDrawRecord>());
		}
		pathDrawRecords.get(pathId).push(pathDrawRecord);

		return pathDrawRecord;
	}

	/**
	 * Делает undo
	 */
	public synchronized void undo(PathSVG pathSVG) {
		// With no history, undo does nothing.
		if (!drawRecords.isEmpty()) {
			DrawRecord record = drawRecords.pop();
			switch (record.getDrawType()) {
			case FILL:
			case GRADIENT:
				// The top of drawRecords is also the top of its path's stack, because
				// addPathAction pushes both together.
				pathDrawRecords.get(((PathDrawRecord) record).getPathId()).pop();
				break;
			case PENCIL:
				pencilDrawRecords.pop();
				break;
			}
		}
	}

	public String getSvgName() {
		return svgName;
	}

	public void setSavedName(String savedName) {
		this.savedName = savedName;
	}

	public String getSavedName() {
		return savedName;
	}
}
