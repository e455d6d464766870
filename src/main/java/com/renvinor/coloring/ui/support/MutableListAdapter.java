/*
 * List adapter over its own copy of a list, redrawn whenever setObjects replaces the contents. By
 * default each row and drop-down row uses a spinner layout whose root is treated as a TextView
 * showing the item's string form.
 */
package com.renvinor.coloring.ui.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Адаптер, хранящий список объектов во внутреннем массиве. При помощи функции
 * {@link MutableListAdapter#setObjects(List)} меняется всё содержимое
 * адаптера
 * 
 * @param <T>
 *            тип объекта, который хранится в списке
 */
public abstract class MutableListAdapter<T> extends BaseAdapter {

	private List<T> objects = new ArrayList<T>();

	private int viewResourceId = android.R.layout.simple_spinner_item;
	private int dropDownViewResourceId = android.R.layout.simple_spinner_dropdown_item;

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Object getItem(int position) {
		return getObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createDefaultView(position, convertView, parent, viewResourceId);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createDefaultView(position, convertView, parent, dropDownViewResourceId);
	}

	public void invalidate() {
		super.notifyDataSetChanged();
	}

	public void setObjects(List<T> objects) {
		// The list is copied, so later changes to the caller's list are not seen until setObjects
		// is called again.
		this.objects = new ArrayList<T>(objects);
		invalidate();
	}

	protected List<T> getObjects() {
		// Subclasses get a read-only view of the current list.
		return Collections.unmodifiableList(objects);
	}

	/**
	 * Вернуть объект
	 */
	public T getObject(int position) {
		return objects.get(position);
	}

	/**
	 * Вернуть объект
	 */
	public T getObject(long position) {
		// The position is cast to int, so values beyond the int range wrap.
		return getObject((int) position);
	}

	public void setViewResourceId(int viewResourceId) {
		this.viewResourceId = viewResourceId;
	}

	public void setDropDownViewResourceId(int dropDownViewResourceId) {
		this.dropDownViewResourceId = dropDownViewResourceId;
	}

	private View createDefaultView(int position, View convertView, ViewGroup parent, int resourceId) {
		View view = convertView;
		// A recycled view is reused as it is; only a missing one is inflated, without attaching it
		// to the parent.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());

			view = inflater.inflate(resourceId, parent, false);
		}
		// The layout's root must be a TextView, or this cast fails.
		TextView text = (TextView) view;
		T item = getObject(position);
		// Concatenation gives "null" for a null item instead of throwing.
		text.setText("" + item);
		return view;
	}
}
