package com.renvinor.coloring.ui.support;

import java.io.File;
import java.util.Comparator;

/** Компаратор, чтобы последние измение файлов были сверху */
public class LastModifiedComparator implements Comparator<File> {

	@Override
	public int compare(File object1, File object2) {
		// The arguments are reversed so that the newest file comes first. Missing files report 0
		// and sort last.
		return new Long(object2.lastModified()).compareTo(object1.lastModified());
	}
}
