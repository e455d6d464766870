/*
 * Dialog with a title row and a list whose rows come from the subclass. The list holds getCount()
 * empty placeholders, so only the row count is stored and each row is built by getView(position).
 * OK runs commit and then closes the dialog; Cancel only closes it.
 */
package com.renvinor.coloring.ui.support;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectOnClickListener;
import com.danikula.aibolit.annotation.InjectOnItemClickListener;
import com.danikula.aibolit.annotation.InjectView;
import com.pet.coloring.R;

import java.util.Arrays;

public abstract class OptionsDialog extends Dialog {

    @InjectView(R.id.listView)
    private ListView listView;

    @InjectView(R.id.titleTextView)
    private TextView titleTextView;

    private ListAdapter listAdapter;

    public OptionsDialog(Context context) {
        super(context);
        // The no-title feature must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Aibolit.setInjectedContentView(this, R.layout.options_dialog);

        this.listAdapter = new ListAdapter();

        listView.setAdapter(listAdapter);
        // getIconAndText returns a drawable resource at index 0, shown left of the title, and a
        // text resource at index 1. Because this runs in the constructor, it and getCount execute
        // before subclass fields are initialized.
        titleTextView.setCompoundDrawablesWithIntrinsicBounds(getIconAndText()[0], 0, 0, 0);
        titleTextView.setText(getIconAndText()[1]);

        // The row count is fixed here; updateList only redraws the existing rows.
        listAdapter.setObjects(Arrays.asList(new Object[getCount()]));
    }

    public void updateList() {
        listAdapter.notifyDataSetChanged();
    }

    @InjectOnItemClickListener(R.id.listView)
    private void onItemClickHandler(AdapterView<?> parent, View view, final int position, long id) {
        handleClick(position);
    }

    @InjectOnClickListener(R.id.bt_ok)
    private void onOkClickHandler(View view) {
        commit();
        dismiss();
    }

    @InjectOnClickListener(R.id.bt_cancel)
    private void onCancelClickHandler(View view) {
        dismiss();
    }

    protected abstract void commit();

    protected abstract View getView(int position);

    protected abstract int getCount();

    protected abstract int[] getIconAndText();

    protected abstract void handleClick(int position);

    private class ListAdapter extends MutableListAdapter<Object> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not passed on, so the subclass decides the view for every row.
            return OptionsDialog.this.getView(position);
        }

    }

}
