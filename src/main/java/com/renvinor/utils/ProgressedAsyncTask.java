/*
 * Wraps AsyncTask so a non-cancelable progress dialog shows while work runs in the background. The
 * framework callbacks are final. Exceptions from executeInBackground are caught and kept, and
 * onPostExecute then dismisses the dialog and routes to onError or onAfterExecute, while
 * cancellation dismisses it and calls onCancel.
 */
package com.renvinor.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

public abstract class ProgressedAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {
	private ProgressDialog progressDialog;
	private Context context;
	private Exception errorOccurred;

	public ProgressedAsyncTask(Context context) {
		this.context = context;
		progressDialog = new ProgressDialog(context,
				android.R.style.Theme_Panel);
	}

	protected Context getContext() {
		return context;
	}

	@Override
	protected final void onPreExecute() {
		// Looks up a string named loading in the app's package; an id of 0 means none exists, so
		// the fixed English text is used.
		int loadingId = context.getResources().getIdentifier("loading",
				"string", context.getPackageName());
		String message = loadingId == 0 ? "Loading..." : context
				.getString(loadingId);
		progressDialog = ProgressDialog.show(context, "", message, false,
				false);
		progressDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		onBeforeExecute();
	}

	@Override
	protected final void onPostExecute(Result result) {
		progressDialog.dismiss();
		if (errorOccurred != null) {
			onError(errorOccurred);
		} else {
			onAfterExecute(result);
		}
	}

	protected void onError(Exception e) {
		Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
	}

	@Override
	protected final void onCancelled() {
		progressDialog.dismiss();
		onCancel();
	}

	@Override
	protected final Result doInBackground(Params... params) {
		try {
			return executeInBackground(params);
		} catch (Exception x) {
			Log.e("test", "Error occurred during loading data", x);
			// A failure gives a null result, so onPostExecute checks this field rather than the
			// result to tell an error from a legitimately null result.
			errorOccurred = x;
			return null;
		}
	}

	protected abstract Result executeInBackground(Params... params)
			throws Exception;

	protected void onBeforeExecute() {
	}

	protected void onAfterExecute(Result result) {
	}

	protected void onCancel() {
	}

}
