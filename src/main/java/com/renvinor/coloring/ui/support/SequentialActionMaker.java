package com.renvinor.coloring.ui.support;

import android.os.SystemClock;
import android.view.View;

/** Класс, выполняющий action каждые 200 мс после долгого нажатия */
public class SequentialActionMaker implements View.OnLongClickListener {
	/** Интерфейс для выполнения действия */
	public interface OnActionEventCallback {
		public void onAction(View view);
	}

	private OnActionEventCallback action;
	
	private Thread longPressMover;

	public SequentialActionMaker(OnActionEventCallback action) {
		this.action = action;
	}

	@Override
	public boolean onLongClick(View view) {
		this.longPressMover = new LongPressMover(view);
		this.longPressMover.start();
		// Returning true consumes the long click, so no ordinary click follows.
		return true;
	}
	
	/**
	 * Отменяет action, если таймер ещё не завершён, возвращает true, если
	 * прервал, и false, если таймер уже завершил работу
	 */
	public boolean cancel() {
		boolean isRunning = longPressMover != null && longPressMover.isAlive();
		if (isRunning) {
			longPressMover.interrupt();
		}
		return isRunning;
	}

	private class LongPressMover extends Thread {

		/** Время между движениями, в миллисекундах */
		private static final int MOVEMENT_TIME_MILLIS = 200;

		/** Максимальное количество обработанных событий в потоке */
		private static final int MAX_MOVEMENTS = 100;

		private View view;

		public LongPressMover(View view) {
			this.view = view;
		}

		@Override
		public void run() {
			int movement = 0;
			// At most 100 actions, about 20 s at 200 ms each, unless cancel interrupts the thread.
			while (movement++ < MAX_MOVEMENTS && !isInterrupted()) {
				// The action runs on the UI thread through post.
				view.post(new Runnable() {

					@Override
					public void run() {
						action.onAction(view);
					}
				});
				// SystemClock.sleep doesn't end early on interrupt but keeps the flag, so the loop
				// stops at the next check, up to 200 ms later.
				SystemClock.sleep(MOVEMENT_TIME_MILLIS);
			}
		}
	}
}
