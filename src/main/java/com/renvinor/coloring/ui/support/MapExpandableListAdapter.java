/*
 * Expandable list adapter backed by a map from group key to child list; subclasses supply only the
 * row views. Group positions follow the map's key iteration order, so a map with a stable order
 * gives stable rows. The adapter keeps the given map itself, not a copy.
 */
package com.renvinor.coloring.ui.support;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Адаптер для ExpandableListView, который берёт значения из map, где ключ -
 * заголовок
 * 
 * @param <K>
 *            - тип ключа
 * @param <T>
 *            - тип объекта
 */
public abstract class MapExpandableListAdapter<K, T> extends BaseExpandableListAdapter {

	private Map<K, List<T>> groups = Collections.<K, List<T>> emptyMap();

	public void setGroups(Map<K, List<T>> groups) {
		this.groups = groups;
		notifyDataSetChanged();
	}

	protected Map<K, List<T>> getGroups() {
		return groups;
	}

	public void clear() {
		// Empties the map handed to setGroups, which the caller may still hold.
		groups.clear();
		notifyDataSetChanged();
	}

	/** Вернуть объект по groupPosition и childPosition */
	public T getObject(int groupPosition, int childPosition) {
		return getChild(groupPosition, childPosition);
	}

	/**
	 * Получить ключ по position
	 */
	public K getGroupKey(int groupPosition) {
		// Copies the keys into a new list on every call, so each lookup costs time in proportion
		// to the group count.
		return new ArrayList<K>(groups.keySet()).get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	/** Проверить, что список объектов пуст, учитывая и подразделы */
	@Override
	public boolean isEmpty() {
		// The adapter counts as empty when no group has children, even if groups exist.
		int childCount = 0;
		for (int i = 0; i < getGroupCount(); i++) {
			childCount += getChildrenCount(i);
		}

		return childCount == 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// With no groups this returns 0 without touching the map.
		return getGroupCount() == 0 ? 0 : getGroup(groupPosition).size();
	}

	@Override
	public List<T> getGroup(int groupPosition) {
		return groups.get(getGroupKey(groupPosition));
	}

	@Override
	public T getChild(int groupPosition, int childPosition) {
		List<T> group = getGroup(groupPosition);
		return group.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are only positions, which matches hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public abstract View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);

	@Override
	public abstract View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent);

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
