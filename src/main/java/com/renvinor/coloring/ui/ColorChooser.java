/*
 * A palette widget that keeps a row of color swatches, newest first and capped at MAX_COLORS, and
 * marks the swatch for the current color with a brush icon. The current color lives in the shared
 * ColorStateService. A swatch click writes it there, and rebuilding the palette reads it to decide
 * which swatch to mark or, if none matches, which color to add and select. The Choose button opens
 * an AmbilWarnaDialog whose OK result is added at the front and selected. saveState and restore
 * carry the swatch list across recreation.
 */
package com.renvinor.coloring.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectOnClickListener;
import com.danikula.aibolit.annotation.InjectService;
import com.danikula.aibolit.annotation.InjectView;
import com.renvinor.coloring.ColorStateService;
import com.renvinor.coloring.ui.support.AndroidUtils;
import com.pet.coloring.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import yuku.ambilwarna.AmbilWarnaDialog;

public class ColorChooser extends LinearLayout {

	/**
	 * Each entry ORs in 0xFF000000, the alpha byte of an ARGB int, so every default swatch is
	 * fully opaque.
	 */
	private static final Integer[] DEFAULT_COLORS = { 0xFF000000 | 0x00ADAD, 
													  0xFF000000 | 0xDADA00, 
													  0xFF000000 | 0x0DDDD0, 
													  0xFF000000 | 0xAAAAAA,
													  0xFF000000 | 0xBB00BB, 	
													  0xFF000000 | 0x999900,
													  0xFF000000 | 0x009990,
													  0xFF000000 | 0x888888,
													  0xFF000000 | 0x0000FF,
													  0xFF000000 | 0xFF0000,
													  0xFF000000 | 0x00FFFF, 	
													  0xFF000000 | 0x00FF00,
													  0xFF000000 | 0xCCCCCC,
													  0xFF000000 | 0xFF00FF,
													  0xFF000000 | 0xFFFF00, };

	
    /**
     * When the container already holds this many swatches, addColor drops the last one before
     * inserting the new one at the front.
     */
    private static final int MAX_COLORS = 20;

    @InjectService
	private ColorStateService colorStateService;

	@InjectView(R.id.colorsContainer)
	private LinearLayout colorsContainer;

	@InjectView(R.id.scroller)
	private View scroller;
	
	public ColorChooser(Context context, AttributeSet attrs) {
		super(context, attrs);	
		init();
	}

	public ColorChooser(Context context) {
		super(context);	
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.color_chooser, this);
		// Injection must run after inflation, so that the container and scroller views exist, and
		// before fillWithColors uses them.
		Aibolit.doInjections(this);
		fillWithColors(DEFAULT_COLORS);
	}

	/**
	 * Swatches are saved front to back, read from their Integer tags.
	 */
	public ColorState saveState() {
		final ColorState stateToSave = new ColorState();
		for (int i = 0; i < colorsContainer.getChildCount(); ++i) {
			final View view = colorsContainer.getChildAt(i);
			stateToSave.colorsList.add((Integer) view.getTag());
		}
		return stateToSave;
	}
	
	public void restore(ColorState state) {
		if (!state.colorsList.isEmpty()) {
			// Reverses the state's list in place because fillWithColors inserts each color at
			// index 0. Saved [A, B, C] becomes [C, B, A], and inserting C, then B, then A at the
			// front rebuilds [A, B, C]. An empty state leaves the current swatches as they are.
			Collections.reverse(state.colorsList);
			fillWithColors(state.colorsList.toArray(new Integer[0]));
		}
	}
	
	@InjectOnClickListener(R.id.choose)
	private void onChooseClicked(View v) {
		new AmbilWarnaDialog(getContext(), colorStateService.getCurentColor(), new AmbilWarnaHandler()).show();
	}
		
	private void fillWithColors(Integer ... colors) {
        // Swatches are rebuilt from scratch. The brush is set on every swatch equal to the current
        // color, and the last such swatch is scrolled into view.
        colorsContainer.removeAllViewsInLayout();
        boolean brushSet = false;

        View selectedView = null;
        for (int color : colors) {
            final View addColorView = addColor(color);
            if (colorStateService.getCurentColor() == color) { //brush
            	selectedView = addColorView;
                ((ImageView) addColorView).setImageResource(R.drawable.brush);
                brushSet = true;
            }
        }
        // If the current color is not among the given colors, it is added at the front and
        // selected.
        if (!brushSet) {
        	addColorAndSelect(colorStateService.getCurentColor());
        }
        if (selectedView != null) {
        	scrollToView(selectedView);
        }
	}

	private View addColor(final int color) {
		if (colorsContainer.getChildCount() >= MAX_COLORS) {
			colorsContainer.removeViewsInLayout(colorsContainer.getChildCount() - 1, 1);
		}
		final View addColorView = new ImageView(getContext());
		addColorView.setBackgroundColor(color);
		addColorView.setTag(color);
		addColorView.setOnClickListener(new ColorClickHandler());
        
		// In a horizontal container swatches are 30dp wide; in a vertical one they fill the width.
		// Height is 30dp either way.
		final int width = colorsContainer.getOrientation() == HORIZONTAL ? AndroidUtils.dpToPx(getResources(), 30) : LayoutParams.MATCH_PARENT;
		final LinearLayout.LayoutParams params = 
			new LinearLayout.LayoutParams(width, AndroidUtils.dpToPx(getResources(), 30));
        params.leftMargin = AndroidUtils.dpToPx(getResources(), 5);
        params.rightMargin = AndroidUtils.dpToPx(getResources(), 5);
        params.topMargin = AndroidUtils.dpToPx(getResources(), 2);
        params.bottomMargin = AndroidUtils.dpToPx(getResources(), 2);
		colorsContainer.addView(addColorView, 0, params);
		return addColorView;
	}

	private void addColorAndSelect(final int color) {
		addColor(color);
		// The click goes through ColorClickHandler, which moves the brush and stores the color as
		// current.
		colorsContainer.getChildAt(0).performClick();
		scrollToFirst();
	}
    
    private void scrollToFirst() {
		if (scroller instanceof HorizontalScrollView) {
			((HorizontalScrollView) scroller).fullScroll(HorizontalScrollView.FOCUS_LEFT);
		} else if (scroller instanceof ScrollView) {
			((ScrollView) scroller).fullScroll(ScrollView.FOCUS_UP);
		}
    }
    
    private void scrollToView(final View viewToScroll) {
		// Posting defers the work until after layout, when the view's position is known.
		viewToScroll.post(new Runnable() {
			@Override
			public void run() {
		        ViewParent parent = viewToScroll.getParent();

		        int top = viewToScroll.getTop();
		        int left = viewToScroll.getLeft();
		        
		        // Walk up the view hierarchy until we find a parent ScrollView (stop right before it)
		        while (parent != null && !(parent instanceof ScrollView) && !(parent instanceof HorizontalScrollView)) {
		        	// Offsets are summed level by level because getTop and getLeft are relative to
		        	// the direct parent only.
		        	top += (parent instanceof View) ? ((View)parent).getTop() : 0;
		        	left += (parent instanceof View) ? ((View)parent).getLeft() : 0;
		        	
		        	parent = parent.getParent();
		        }
		        
		        if (parent != null) {
		        	// Scroll the parent to one view size before the selected view
		        	final View view = (View) parent;
		        	// Scrolls so one swatch's width and height stay visible before the target: a
		        	// swatch at left 200 with width 30 gives x = 170.
		        	final int x = left - viewToScroll.getWidth();
		        	final int y = top - viewToScroll.getHeight();
		        	view.post(new Runnable() {
			            @Override
		                public void run() {
		            	    view.scrollTo(x, y);
		                }
		        	});
		        }		        
			}
		});
    }
    
    
	private class AmbilWarnaHandler implements AmbilWarnaDialog.OnAmbilWarnaListener {

		@Override
		public void onCancel(AmbilWarnaDialog dialog) {
		}

		@Override
		public void onOk(AmbilWarnaDialog dialog, int color) {
			addColorAndSelect(color);
		}
	}

	private class ColorClickHandler implements OnClickListener {
		@Override
		public void onClick(View view) {
			// Clears the brush from every swatch before marking the clicked one, so only one
			// swatch shows it.
			for (int i = 0; i < colorsContainer.getChildCount(); ++i) {
			    ((ImageView)colorsContainer.getChildAt(i)).setImageDrawable(null);
			}
			((ImageView)view).setImageResource(R.drawable.brush);
			colorStateService.setCurentColor((Integer) view.getTag());
		}
	}
	
	public static class ColorState {
		/**
		 * Holds colors in display order, front first.
		 */
		private List<Integer> colorsList = new ArrayList<Integer>();
		
		public ColorState() {
		}
	}

}
