/*
 * Hosts the coloring screen. One ColoringView is created once and re-attached to a freshly
 * inflated layout each time the configuration changes, while a mode spinner, a color chooser, an
 * undo button and a menu dialog drive it. Pictures reach the view through three background tasks:
 * one loads a template by name, one restores a saved picture with its history, and one saves the
 * current picture. The two load tasks start from onCreate or from onActivityResult after a picker
 * activity returns. Annotated fields are filled in inside updateConfigState, so injected views are
 * null until its first call. Undo repeats while the button is held through a
 * SequentialActionMaker, which ControlsKeyListener stops.
 */
package com.renvinor.coloring.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.AibolitSettings;
import com.danikula.aibolit.annotation.InjectOnClickListener;
import com.danikula.aibolit.annotation.InjectOnItemSelectedListener;
import com.danikula.aibolit.annotation.InjectService;
import com.danikula.aibolit.annotation.InjectView;
import com.renvinor.coloring.AllInOneIndicator;
import com.renvinor.coloring.ExternalNotAvailableException;
import com.renvinor.coloring.PictureManager;
import com.renvinor.coloring.RemindService;
import com.renvinor.coloring.SaveManager;
import com.renvinor.coloring.ui.draw.DrawType;
import com.renvinor.coloring.ui.draw.HistoryRecorder;
import com.renvinor.coloring.ui.support.AndroidUtils;
import com.renvinor.coloring.ui.support.OptionsDialog;
import com.renvinor.coloring.ui.support.ProgressedAsyncTask;
import com.renvinor.coloring.ui.support.SequentialActionMaker;
import com.larvalabs.svgandroid.PathSVG;
import com.pet.coloring.R;
import com.quietlycoding.android.picker.NumberPicker;

import io.fabric.sdk.android.Fabric;

import yuku.ambilwarna.AmbilWarnaDialog;

public class MainActivity extends FragmentActivity {
    /**
     * Request codes passed to startActivityForResult; onActivityResult handles only the choose and
     * load codes, so a settings result is ignored.
     */
    private static final int SETTINGS_CODE = 2;
    private static final int LOAD_PICTURE_CODE = 1;
    public static final int CHOOSE_PICTURE_CODE = 0;

    @InjectView(R.id.undoButton)
    private View undoButton;
    @InjectView(R.id.placeHolder)
    private FrameLayout placeHolder;
    @InjectService
    private PictureManager pictureManager;
    @InjectService
    private SaveManager saveManager;
    @InjectView(R.id.modeOptionsButton)
    private View modeOptionsButton;
    @InjectView(R.id.colorChooser)
    private ColorChooser colorChooser;
    @InjectView(R.id.modesSpinner)
    private Spinner modesSpinner;

    /**
     * Created once in onCreate and kept across configuration changes; updateConfigState moves it
     * into each newly inflated placeholder, so the drawing survives a layout rebuild.
     */
    private ColoringView coloringView;
    /**
     * Rebuilt on each updateConfigState and shared by the undo button's long-click handler and
     * ControlsKeyListener, which cancels it.
     */
    private SequentialActionMaker sequentialActionMaker;
    private RemindService remindService;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        initReminder();

        // Must exist before updateConfigState, which adds it to the placeholder and reads its draw
        // type for the spinner.
        coloringView = new ColoringView(this);
        // A restored instance keeps its ad fragment; only a fresh start or a configuration change
        // removes it before re-inflating.
        updateConfigState(savedInstanceState == null);
        // The last saved picture takes priority; otherwise the first template of the first package
        // is shown. For example, package list [a, b] gives the first SVG name listed for package
        // a.
        String lastSavedPng = saveManager.getLastSavedPng();
        if (lastSavedPng != null) {
            handleLoadSavedSvg(lastSavedPng);
        } else {
            try {
                String defaultPackageName = pictureManager.getPackageNames().get(0);
                String defaultSvg = pictureManager.getAllSvgNames(defaultPackageName).get(0);
                PathSVG svg = pictureManager.getSvgByName(defaultSvg);
                coloringView.setSvg(svg);
            } catch (ExternalNotAvailableException e) {
                Log.e("", "", e);
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void initReminder() {
        remindService = new RemindService(this);
        // The update check runs 2000 ms after creation and is skipped if the activity is already
        // finishing; onDestroy cancels pending updates through the same service.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing()) {
                    remindService.checkUpdates();
                }
            }
        }, 2000);
    }

    /**
     * Re-inflates main_activity and rewires every control around the existing coloringView; called
     * from onCreate and onConfigurationChanged. updateAdFragment decides whether the ad fragment
     * is torn down first.
     */
    private void updateConfigState(boolean updateAdFragment) {
        // On the first call placeHolder is still null because injection has not run yet. Later
        // calls detach coloringView so it has no parent when added to the new placeholder, since a
        // view can belong to only one parent.
        if(placeHolder != null) {
            placeHolder.removeAllViewsInLayout();
        }

        // The color choice is captured from the old chooser before re-inflation replaces it; on
        // the first call a default ColorState is used instead.
        ColorChooser.ColorState colorState = colorChooser == null ? new ColorChooser.ColorState() : colorChooser.saveState();
        Fragment adFragment = getSupportFragmentManager().findFragmentById(R.id.adFragment);
        if (adFragment != null && updateAdFragment) {
            // Executing pending transactions right away makes the removal take effect before the
            // layout is inflated again below.
            getSupportFragmentManager().beginTransaction().remove(adFragment).commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
        // Inflates the layout and injects annotated views, services and listeners; from here on
        // every injected view field points into the new layout.
        Aibolit.setInjectedContentView(this, R.layout.main_activity);

        placeHolder.addView(coloringView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        colorChooser.restore(colorState);
        // Drops any pencil action in progress whenever the layout is rebuilt.
        coloringView.cancelPencilAction();

        // Spinner positions double as DrawType ordinals, so R.array.modes must list modes in
        // DrawType order; ModesAdapter's icons follow the same order.
        ArrayAdapter<String> spinnerAdapter = new ModesAdapter(this, R.layout.spinner_view, getResources().getStringArray(R.array.modes));
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modesSpinner.setAdapter(spinnerAdapter);

        // A long press on undo starts repeated undo steps through LongPressFastMover; the touch
        // listener does the first step on press and stops the repetition on release.
        sequentialActionMaker = new SequentialActionMaker(new LongPressFastMover());
        undoButton.setOnTouchListener(new ControlsKeyListener());
        undoButton.setOnLongClickListener(sequentialActionMaker);

        // Restores the view's current mode in the new spinner; the selection listener then sets
        // the options button visibility for this layout.
        modesSpinner.setSelection(coloringView.getDrawType().ordinal());

    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateConfigState(true);
    }

    @Override
    protected void onDestroy() {
        // Stops the reminder service's pending update work before the activity goes away.
        remindService.cancelUpdates();
        super.onDestroy();
    }

    private boolean isLanscape() {
        // True only in landscape orientation; used to pick INVISIBLE over GONE for the options
        // button.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @InjectOnItemSelectedListener(R.id.modesSpinner)
    private void onModeChoosen(AdapterView<?> adapterView, View view, int position, long id) {
        DrawType drawType = DrawType.values()[position];
        coloringView.setDrawType(drawType);
        // fill mode has no options; in landscape the button keeps its space
        int visibility = !DrawType.FILL.equals(drawType) ? View.VISIBLE
                : isLanscape() ? View.INVISIBLE : View.GONE;
        modeOptionsButton.setVisibility(visibility);
    }

    @InjectOnClickListener(R.id.modeOptionsButton)
    private void onModeOptionsClicked(View view) {
        // Opens the options dialog for the current mode; FILL has no case, so nothing opens,
        // matching its hidden button.
        switch (coloringView.getDrawType()) {
        case GRADIENT:
            new GradientOptionsDialog(this).show();
            break;
        case PENCIL:
            new PencilOptionsDialog(this).show();
        default:
            break;
        }
    }

    @InjectOnClickListener(R.id.chooseButton)
    private void onChooseClicked(View view) {
        new MenuDialog(this).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, so a cancelled picker leaves the current picture
        // untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case CHOOSE_PICTURE_CODE:
                String svgName = data.getStringExtra(ChoosePictureActivity.CHOSEN_NAME);
                handleLoadNewSvg(svgName);
                break;
            case LOAD_PICTURE_CODE:
                String pngName = data.getStringExtra(LoadSavedActivity.CHOSEN_PNG_NAME);
                handleLoadSavedSvg(pngName);
            default:
                break;
            }
        }
    }

    /**
     * Loads a template picture by name in the background after clearing mode and tool settings.
     */
    private void handleLoadNewSvg(String svgName) {
        clearStateOnLoad();
        new SvgLoaderTask(this, svgName).execute();
    }

    /**
     * Restores a saved picture, identified by its PNG name, together with its drawing history.
     */
    private void handleLoadSavedSvg(String pngName) {
        clearStateOnLoad();
        new PictureLoaderTask(this, pngName).execute();
    }

    /**
     * Resets the mode and both tool parameter sets so a newly loaded picture starts in the first
     * mode with default gradient and pencil settings.
     */
    private void clearStateOnLoad() {
        // Position 0 is the first mode, which the selection listener applies to the view.
        modesSpinner.setSelection(0);
        coloringView.getGradientParams().reset();
        coloringView.getPencilParams().reset();
    }

    /**
     * Main menu list; the row order of R.array.options must match both the click switch and the
     * icon switch below.
     */
    private class MenuDialog extends Dialog {
        public MenuDialog(Context context) {
            super(context);
            setTitle(R.string.menu_title);
            ListView listView = new ListView(getContext());
            OptionsAdapter arrayAdapter = new OptionsAdapter(context, android.R.layout.simple_list_item_1,
                    getResources().getStringArray(R.array.options));
            listView.setAdapter(arrayAdapter);
            listView.setOnItemClickListener(new OptionClickHandler());
            setContentView(listView);
        }

        private class OptionClickHandler implements AdapterView.OnItemClickListener {


            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // index is the list row: 0 picks a template, 1 opens a saved picture, 2 saves, 3
                // shows the colored bitmap, 4 opens settings, and 5 and 6 call AndroidUtils
                // helpers.
                switch (index) {
                case 0:
                    // With AllInOneIndicator.FLAG set, the user picks a package first; otherwise
                    // the picture chooser opens directly on the package named default. The request
                    // code is CHOOSE_PICTURE_CODE in both cases.
                    Intent startChoosing = AllInOneIndicator.FLAG ? new Intent(MainActivity.this, ChoosePackageActivity.class)
                            : new Intent(MainActivity.this, ChoosePictureActivity.class).putExtra(ChoosePictureActivity.PACKAGE_NAME, "default");

                    startActivityForResult(startChoosing, CHOOSE_PICTURE_CODE);
                    break;
                case 1:
                    startActivityForResult(new Intent(MainActivity.this, LoadSavedActivity.class),
                            LOAD_PICTURE_CODE);
                    break;
                case 2:
                    // Saving runs as a background task and reports success with a toast.
                    new PictureSaverTask(MainActivity.this).execute();
                    break;
                case 3:
                    PictureDisplayerActivity.start(MainActivity.this, coloringView.getColoredBitmap());
                    break;
                case 4:
                    startActivityForResult(new Intent(MainActivity.this, SettingsActivity.class),
                            SETTINGS_CODE);
                    break;
                case 5:
                    AndroidUtils.getMore(MainActivity.this, "pub:ExamplePublisher");
                    break;
                case 6:
                    AndroidUtils.launchGooglePlay(getContext());
                    break;

                default:
                    break;
                }
                // Every row, including unknown indices, closes the menu.
                dismiss();
            }
        }

        private class OptionsAdapter extends ArrayAdapter<String> {


            public OptionsAdapter(Context context, int textViewResourceId, String[] objects) {
                super(context, textViewResourceId, objects);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the default row view and puts the option's icon on its left, 10 dp from
                // the text.
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setCompoundDrawablePadding(AndroidUtils.dpToPx(getResources(), 10));
                textView.setCompoundDrawablesWithIntrinsicBounds(getOptionsIcon(position), 0, 0, 0);
                return textView;
            }

            /**
             * Positions past 6 get 0, which leaves the row without an icon.
             */
            private int getOptionsIcon(int position) {
                int optionIcon = 0;
                switch (position) {
                case 0:
                    optionIcon = R.drawable.create_new;
                    break;
                case 1:
                    optionIcon = R.drawable.open;
                    break;
                case 2:
                    optionIcon = R.drawable.file_save;
                    break;
                case 3:
                    optionIcon = R.drawable.make_picture;
                    break;
                case 4:
                    optionIcon = R.drawable.tools;
                    break;
                case 5:
                    optionIcon = R.drawable.palette;
                    break;
                case 6:
                    optionIcon = R.drawable.play_store;
                    break;
                default:
                    optionIcon = 0;
                    break;
                }
                return optionIcon;
            }
        }
    }



    /**
     * Mode spinner adapter: the closed spinner shows a small mode icon plus a dropdown arrow on
     * the right, while each dropdown row shows the full-size icon and a check mark.
     */
    private class ModesAdapter extends ArrayAdapter<String> {


        public ModesAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setCompoundDrawablePadding(AndroidUtils.dpToPx(getResources(), 10));
            view.setCompoundDrawablesWithIntrinsicBounds(getModeIcon(position, true), 0, R.drawable.spinner_dropdown, 0);
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The cast relies on simple_spinner_dropdown_item, set in updateConfigState, being a
            // CheckedTextView.
            CheckedTextView view = (CheckedTextView) super.getDropDownView(position, convertView, parent);
            view.setCheckMarkDrawable(R.drawable.checkbox_background);
            view.setCompoundDrawablePadding(AndroidUtils.dpToPx(getResources(), 10));
            view.setCompoundDrawablesWithIntrinsicBounds(getModeIcon(position, false), 0, 0, 0);
            return view;
        }

        /**
         * forSpinner picks the small icon variant for the closed spinner; positions outside 0 to 2
         * get 0, meaning no icon.
         */
        private int getModeIcon(int position, boolean forSpinner) {
            int drawable = 0;
            switch (position) {
            case 0:
                drawable = forSpinner ? R.drawable.fill_small : R.drawable.fill;
                break;
            case 1:
                drawable = forSpinner ? R.drawable.gradient_small : R.drawable.gradient;
                break;
            case 2:
                drawable = forSpinner ? R.drawable.pencil_small : R.drawable.pencil;
            default:
                break;
            }
            return drawable;
        }

    }

    /**
     * Callback the SequentialActionMaker invokes for each repeated step while undo is held.
     */
    private class LongPressFastMover implements
            SequentialActionMaker.OnActionEventCallback {

        @Override
        public void onAction(View view) {
            processControlAction(view);
        }
    }

    /**
     * Loads a template SVG by name in executeInBackground and hands it to coloringView in
     * onAfterExecute.
     */
    private class SvgLoaderTask extends ProgressedAsyncTask<Void, Void, PathSVG> {
        private final String svgName;

        public SvgLoaderTask(Context context, String svgName) {
            super(context);
            this.svgName = svgName;
        }

        @Override
        protected PathSVG executeInBackground(Void... params) throws Exception {
            return pictureManager.getSvgByName(svgName);
        }

        @Override
        protected void onAfterExecute(PathSVG result) {
            coloringView.setSvg(result);
        }
    }

    /**
     * Restores a saved picture in two steps: the history record is loaded by PNG name, then its
     * SVG is looked up by the name stored in that record. Results reach onAfterExecute through
     * fields because the task's result type is Void.
     */
    private class PictureLoaderTask extends ProgressedAsyncTask<Void, Void, Void> {
        private final String pngName;
        private PathSVG pathSVG;
        private HistoryRecorder historyRecorder;

        public PictureLoaderTask(Context context, String pngName) {
            super(context);
            this.pngName = pngName;
        }

        @Override
        protected Void executeInBackground(Void... params) throws Exception {
            historyRecorder = saveManager.loadRecordByPngName(pngName);
            // The SVG lookup needs the record, so these two loads must run in this order.
            pathSVG = pictureManager.getSvgByName(historyRecorder.getSvgName());
            return null;
        }

        @Override
        protected void onAfterExecute(Void result) {
            coloringView.setSavedSvg(pathSVG, historyRecorder);
        }
    }
    private class PictureSaverTask extends ProgressedAsyncTask<Void, Void, Void> {

        public PictureSaverTask(Context context) {
            super(context);
        }

        @Override
        protected Void executeInBackground(Void... params) throws Exception {
            // Saving is delegated to the view; onAfterExecute then confirms it with a toast.
            coloringView.save();
            return null;
        }

        @Override
        protected void onAfterExecute(Void result) {
            Toast.makeText(getContext(), R.string.saved, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Options list with a single row showing the pencil size; choosenSize starts at the current
     * size and commit writes it back to the pencil params.
     */
    @AibolitSettings(injectSuperclasses = true)
    private class PencilOptionsDialog extends OptionsDialog {
        private int choosenSize;

        public PencilOptionsDialog(Context context) {
            super(context);
            choosenSize = coloringView.getPencilParams().getSize();
        }

        @Override
        protected View getView(int index) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.pencil_choose_size, null);
            TextView textView = (TextView) view.findViewById(R.id.sizeTextView);
            textView.setText(choosenSize + "");
            return view;
        }

        @Override
        protected void commit() {
            coloringView.getPencilParams().setSize(choosenSize);
        }

        @Override
        protected int getCount() {
            return 1;
        }

        @Override
        protected int[] getIconAndText() {
            return new int[] { R.drawable.pencil_small, R.string.pencil_title };
        }

        @Override
        protected void handleClick(int index) {
            final NumberPicker numberPicker = new NumberPicker(getContext());
            numberPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
            numberPicker.setSpeed(100L);
            // Sizes are limited to 1 through 40, and the picker starts at the current size.
            numberPicker.setRange(1, 40);
            numberPicker.setCurrent(choosenSize);
            new AlertDialog.Builder(getContext()).setTitle(R.string.pencil_choose_size).setView(numberPicker)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK stores the picked size, refreshes the row, applies it to the view
                            // and closes the options dialog; Cancel changes nothing.
                            choosenSize = numberPicker.getCurrent();
                            updateList();
                            commit();
                            dismiss();
                        }

                    }).setNegativeButton(android.R.string.cancel, null).show();
        }

    }



    /**
     * Same pattern as the pencil dialog, but for the gradient center color, which is picked with
     * an AmbilWarnaDialog opened at the current color.
     */
    @AibolitSettings(injectSuperclasses = true)
    private class GradientOptionsDialog extends OptionsDialog {
        private int choosenColor;

        public GradientOptionsDialog(Context context) {
            super(context);
            choosenColor = coloringView.getGradientParams().getCenterColor();
        }

        @Override
        protected int[] getIconAndText() {
            return new int[] { R.drawable.gradient_small, R.string.gradient_title };
        }

        @Override
        protected int getCount() {
            return 1;

        }

        @Override
        protected View getView(int index) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.gradient_choose_center, null);
            View colorView = view.findViewById(R.id.colorView);
            colorView.setBackgroundColor(choosenColor);
            return view;
        }

        @Override
        protected void handleClick(int index) {
            new AmbilWarnaDialog(getContext(), choosenColor, new AmbilWarnaHandler()).show();
        }

        @Override
        protected void commit() {
            coloringView.getGradientParams().setCenterColor(choosenColor);
        }

        private class AmbilWarnaHandler implements AmbilWarnaDialog.OnAmbilWarnaListener {

            /**
             * Cancelling the color picker keeps the previous color and leaves the options dialog
             * open.
             */
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                // Same sequence as the pencil OK handler: store the color, refresh the row, apply
                // it to the view, then close.
                choosenColor = color;
                updateList();
                commit();
                dismiss();
            }
        }



    }
    /**
     * Shared by the single press in ControlsKeyListener and the repeated steps from
     * LongPressFastMover. Only the undo button is wired here; any other view throws
     * IllegalArgumentException.
     */
    private void processControlAction(final View view) {
        switch (view.getId()) {
        case R.id.undoButton:
            coloringView.undo();
            break;
        default:
            throw new IllegalArgumentException("No action for view: " + view);
        }
    }

    private class ControlsKeyListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // ACTION_DOWN performs one undo immediately. Moves are ignored, and any other action,
            // such as up or cancel, stops the repeated undo started by a long press.
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                if (event.getAction() != MotionEvent.ACTION_MOVE) {
                    sequentialActionMaker.cancel();
                }
            } else {
                processControlAction(view);
            }
            // Returning false leaves the event unconsumed so the long-click listener can still
            // fire.
            return false;
        }
    }

}
