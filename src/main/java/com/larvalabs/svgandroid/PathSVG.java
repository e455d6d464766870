/*
 * Pairs an SVG picture with a list of paths and maps a point to the index of the path under it,
 * widening a square probe region until some path meets it.
 */
package com.larvalabs.svgandroid;

import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.ArrayList;
import java.util.List;

public class PathSVG extends SVG {

	private List<Path> paths = new ArrayList<Path>();
	private String name;

	public PathSVG(Picture picture, RectF bounds) {
		super(picture, bounds);
	}

	public void setPaths(List<Path> paths) {
		this.paths = paths;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Path getById(int id) {
		return paths.get(id);
	}

	/**
	 * Probes squares of side 1 to 20 that start at (x, y) and extend right and down, and returns
	 * the first path index hit or -1.
	 */
	public int findPathId(int x, int y) {
		for (int i = 0; i < 20; i++) {
			int testSize = i + 1;
			int pathId = findPathId(x, y, testSize);
			if (pathId >= 0)
				return pathId;
		}
		return -1;
	}

	private int findPathId(int x, int y, int testSize) {
		Region clip = new Region(x, y, x + testSize, y + testSize);
		for (int i = 0; i < paths.size(); i++) {
			Region r = new Region();
			boolean match = r.setPath(paths.get(i), clip);
			if (match)
				return i;
		}
		return -1;
	}

}
