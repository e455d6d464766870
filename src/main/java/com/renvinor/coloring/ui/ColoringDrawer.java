/*
 * Renders a coloring picture by drawing an SVG picture and then the user's recorded actions over
 * it, and turns touch coordinates into SVG coordinates for new actions. The picture is scaled
 * uniformly to fit the view and centered. drawScaled applies that scale and shift, then paints the
 * latest fill of each path, the committed pencil strokes and the stroke still in progress. Fills,
 * gradients and finished strokes go into a HistoryRecorder, which undo works on and which setSvg
 * replaces with a fresh one named after the new SVG.
 */
package com.renvinor.coloring.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.RectF;

import com.renvinor.coloring.ColorStateService;
import com.renvinor.coloring.ColoringApplication;
import com.renvinor.coloring.ui.draw.GradientPathDrawRecord;
import com.renvinor.coloring.ui.draw.GradientPathParams;
import com.renvinor.coloring.ui.draw.HistoryRecorder;
import com.renvinor.coloring.ui.draw.PathDrawRecord;
import com.renvinor.coloring.ui.draw.PencilDrawRecord;
import com.renvinor.coloring.ui.draw.PencilParams;
import com.larvalabs.svgandroid.PathSVG;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ColoringDrawer {

	private ColorStateService colorStateService = ColoringApplication.getInstance().getColorStateService();

	/// you should call updateDimension on view size change
	private int height;
	private int width;

	private PathSVG svg;
	private HistoryRecorder historyRecorder;
	
	private Paint paint;

	private PencilParams pencilParams = new PencilParams();
	private GradientPathParams gradientParams = new GradientPathParams();
	
	public ColoringDrawer(int height, int width) {
		this.height = height;
		this.width = width;
		
		// Empty placeholders let drawing and sizing calls run before setSvg or setSavedSvg
		// supplies a real picture.
		svg = new PathSVG(new Picture(), new RectF());
		historyRecorder = new HistoryRecorder(null);
		
		pencilPoints = new ArrayList<PointF>();
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
	}
   
	public void updateDimension(int height, int width) {
		this.height = height;
		this.width = width;
	}
	
	public void setSvg(PathSVG svg) {
		setSavedSvg(svg, new HistoryRecorder(svg.getName()));
	}

	public PencilParams getPencilParams() {
	    return pencilParams;
    }
	
	public GradientPathParams getGradientParams() {
	    return gradientParams;
    }
	
	/**
	 * Installs the picture and its history together, so a saved picture comes back with its own
	 * records.
	 */
	public void setSavedSvg(PathSVG targetSvg, HistoryRecorder targetHistoryRecorder) {
		svg = targetSvg;
		historyRecorder = targetHistoryRecorder;
	}
	
	public void undo() {
		historyRecorder.undo(svg);
	}
    
	public void drawOnCanvas(Canvas canvas) {		
		drawScaled(canvas, getScaleX(), getScaleY(), getLeftShift(), getTopShift());
	}
	
	public Bitmap getBitmapCopy(float scale) {
		final Bitmap bitmap = Bitmap.createBitmap((int)(svg.getPicture().getWidth() * scale), 
				(int)(svg.getPicture().getHeight() * scale), Bitmap.Config.RGB_565);
		final Canvas canvas = new Canvas(bitmap);
		drawScaled(canvas, scale, scale, 0, 0);
		return bitmap;
	}
	
	public Bitmap getBitmapCopy(int dstw, int dsth) {
        // Picks the largest scale that fits both bounds: a 500x250 picture into 200x200 gives
        // min(0.4, 0.8) = 0.4, producing a 200x100 bitmap.
        final float scale = Math.min(((float)dstw)/svg.getPicture().getWidth(), ((float)dsth)/svg.getPicture().getHeight());
		return getBitmapCopy(scale);
	}
	
	public HistoryRecorder getHistoryRecorder() {
        return historyRecorder;
    }
	
	private void drawScaled(Canvas canvas, float scaleX, float scaleY, float translateX, float translateY) {
		canvas.scale(scaleX, scaleY);
		// Because the scale is applied first, the translation is in SVG units, which is why the
		// shifts are divided by the scale.
		canvas.translate(translateX, translateY);
		svg.getPicture().draw(canvas);

		for (Integer pathId : historyRecorder.getPathRecords().keySet()) {
			final Stack<PathDrawRecord> records = historyRecorder.getPathRecords().get(pathId);
			// Only the top of each path's stack is drawn, so the newest fill of a path hides older
			// ones.
			if (!records.isEmpty()) {
				records.peek().drawPath(svg.getById(pathId), canvas);
			}	
		}
		

		for (PencilDrawRecord record : historyRecorder.getPencilRecords()) {
			record.drawOnCanvas(canvas);
		}

		// Built on every frame so the stroke being drawn shows before it is committed; with no
		// points the array is empty.
		final PencilDrawRecord curPencilRecord = new PencilDrawRecord(toPointsArray(pencilPoints), colorStateService.getCurentColor(), pencilParams);
		curPencilRecord.drawOnCanvas(canvas);					
	}
	
	public float getSvgWidth() {
		return svg.getPicture().getWidth() * this.getScaleX();
	}

	public float getSvgHeight() {
		return svg.getPicture().getHeight() * this.getScaleY();
	}
	
	public float getLeftShift() {
	    // With a 1000x800 view and a 500x500 picture, the scale is min(2, 1.6) = 1.6, so this
	    // gives |(625 - 500) / 2| = 62.5 SVG units, and the top shift is 0.
	    return Math.abs((width / getScaleX() - svg.getPicture().getWidth()) / 2);
	}
	
	private float getTopShift() {
	    return Math.abs((height / getScaleY() - svg.getPicture().getHeight()) / 2);
	}
	
	private float getScaleX() {
		return getProportionalScale();
	}

	private float getScaleY() {
		return getProportionalScale();
	}

	private float toSvgX(float x) {
		// Inverse of drawScaled: continuing that example, screen x = 100 maps to SVG x = (100 -
		// 62.5 * 1.6) / 1.6 = 0.
		return (x - getLeftShift() * getScaleX()) / getScaleX();
	}

	private float toSvgY(float y) {
	    return (y - getTopShift() * getScaleY()) / getScaleY();
	}
	
	private float getProportionalScale() {
		return Math.min(((float)width)/svg.getPicture().getWidth(), ((float)height)/svg.getPicture().getHeight());
	}

	private List<PointF> pencilPoints;
	
	public void handlePencilStart(float x, float y) {
		// Drops any leftover points so that a new stroke never joins an old one.
		cancelPencilAction();
		
		handlePencilMove(x, y);
	}

	public void handlePencilMove(float x, float y) {
		// Points are stored in SVG coordinates, so they are redrawn through the current scale and
		// shift.
		pencilPoints.add(new PointF(toSvgX(x), toSvgY(y)));
	}

	public void handlePencilEnd() {
		historyRecorder.addPencilAction(toPointsArray(pencilPoints), colorStateService.getCurentColor(), pencilParams.copy());
		
		// Points are cleared after the stroke is handed to history, leaving the live stroke empty.
		cancelPencilAction();
	}
	
	public void cancelPencilAction() {
		pencilPoints.clear();
	}
	
	public void applyFill(float x, float y) {
		applyPathRecord(x, y, false);
	}
	
	public void applyGradient(float x, float y) {
	    applyPathRecord(x, y, true);
	}

	private void applyPathRecord(float x, float y, boolean doGradient) {
		final int svgX = (int) toSvgX(x);
		final int svgY = (int) toSvgY(y);
		final int pathId = svg.findPathId(svgX, svgY);
		// findPathId returns -1 when no path is under the point, and then the tap is ignored.
		if (pathId != -1) {		
            final PathDrawRecord pathDrawRecord = doGradient ? new GradientPathDrawRecord(pathId, colorStateService.getCurentColor(), svgX, svgY, gradientParams.copy()) 
                                                             : new PathDrawRecord(pathId, colorStateService.getCurentColor());
			historyRecorder.addPathAction(pathId, pathDrawRecord);
		}	
	}
	
	private float[] toPointsArray(final List<PointF> points) {
		// Points are packed as x, y pairs, so three points give a six-element array.
		final float[] result = new float[points.size() * 2];
		int i = 0;
		for (final PointF point : points) {
			result[i++] = point.x;
			result[i++] = point.y;
		}
		return result;
	}
	
}
