/*
 * AsyncTask base that shows a progress dialog while running and routes the outcome to hooks. The
 * lifecycle methods are final. onPreExecute builds and shows the dialog, then calls
 * onBeforeExecute. doInBackground stores any thrown exception and returns null. onPostExecute
 * closes the dialog and calls onError or onAfterExecute, and onCancelled closes it and calls
 * onCancel.
 */
package com.renvinor.coloring.ui.support;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.pet.coloring.R;

/**
 * AsyncTask с сообщениями о загрузке и с обработкой исключений
 * 
 * @param <Params>
 * @param <Progress>
 * @param <Result>
 */
public abstract class ProgressedAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private Context context;

    private Exception errorOccurred;

    private ProgressDialog progressDialog;

    public ProgressedAsyncTask(Context context) {
        this.context = context;
        // onPreExecute replaces this dialog with the one from createProgressDialog, so
        // getProgressDialog returns the shown dialog only after execution starts.
        this.progressDialog = new ProgressDialog(context, android.R.style.Theme_Panel);
    }

    /** Вернуть прогресс диалог */
    protected ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    protected Context getContext() {
        return this.context;
    }

    protected ProgressDialog createProgressDialog() {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(getContext().getString(R.string.loading));
        dialog.setIndeterminate(false);
        // The dialog is not cancelable, so it stays up until the task dismisses it.
        dialog.setCancelable(false);
        return dialog;
    }

    protected void onBeforeExecute() {
    };

    @Override
    protected final void onPreExecute() {
        this.progressDialog = createProgressDialog();
        this.progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.progressDialog.show();
        onBeforeExecute();
    }

    protected void onAfterExecute(Result result) {
    };

    @Override
    protected final void onPostExecute(Result result) {
        progressDialog.dismiss();

        // Вывод ошибки, если была
        if (errorOccurred != null) {
            // On failure onAfterExecute is skipped; by default onError shows the exception message
            // in a long toast.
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
        this.progressDialog.dismiss();
        onCancel();
    }

    /**
     * Вернуть результат исполнения функции в фоновом режиме
     */
    protected abstract Result executeInBackground(Params... params) throws Exception;

    protected void onCancel() {
    };

    @Override
    protected final Result doInBackground(Params... params) {
        try {
            return executeInBackground(params);
        } catch (Exception e) {
            Log.e("test", "Error occurred during loading data", e);
            // The exception is kept for onPostExecute on the UI thread, so the null result never
            // reaches onAfterExecute.
            errorOccurred = e;
            return null;
        }
    }

}
