/* Replacement for the quietlycoding NumberPicker widget (not served by any registry):
 * a "-" button, the value and a "+" button; the value stays in its range. */
package com.quietlycoding.android.picker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Lays out a minus button, the centred value and a plus button, and each click or long-press
 * repeat steps the value by one. setCurrent clamps the value into start..end, which begins as
 * 0..200.
 */
public class NumberPicker extends LinearLayout {

  public interface Formatter {
    String toString(int value);
  }

  public static final Formatter TWO_DIGIT_FORMATTER = new Formatter() {
    @Override
    public String toString(int value) {
      return String.format("%02d", value);
    }
  };

  private final TextView valueView;
  private Formatter formatter;
  private long speed = 300;
  private int start = 0;
  private int end = 200;
  private int current;

  public NumberPicker(Context context) {
    super(context);
    setGravity(Gravity.CENTER);
    valueView = new TextView(context);
    valueView.setGravity(Gravity.CENTER);
    addView(createButton("-", -1));
    addView(valueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    addView(createButton("+", 1));
    updateView();
  }

  private Button createButton(String text, final int step) {
    final Button button = new Button(getContext());
    button.setText(text);
    button.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        setCurrent(current + step);
      }
    });
    // a long press keeps stepping every "speed" milliseconds while the button is held
    button.setOnLongClickListener(new OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        button.post(new Runnable() {
          @Override
          public void run() {
            if (button.isPressed()) {
              setCurrent(current + step);
              button.postDelayed(this, speed);
            }
          }
        });
        return true;
      }
    });
    return button;
  }

  public void setRange(int start, int end) {
    this.start = start;
    this.end = end;
    setCurrent(current);
  }

  public void setCurrent(int current) {
    this.current = Math.max(start, Math.min(end, current));
    updateView();
  }

  public int getCurrent() {
    return current;
  }

  public void setSpeed(long speed) {
    this.speed = speed;
  }

  public void setFormatter(Formatter formatter) {
    this.formatter = formatter;
    updateView();
  }

  private void updateView() {
    valueView.setText(formatter == null ? String.valueOf(current) : formatter.toString(current));
  }
}
