package de.norrolix.asynctaskmanager.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

/**
 * Runs a Task behind a progress dialog that shows the task's messages. Cancelling the dialog
 * cancels the task. On completion the dialog is dismissed and the listener is told.
 */
public class AsyncTaskManager implements IProgressTracker, OnCancelListener {

	private final OnTaskCompleteListener mTaskCompleteListener;
	private final ProgressDialog mProgressDialog;
	private Task mAsyncTask;

	public AsyncTaskManager(Context context, OnTaskCompleteListener taskCompleteListener) {
		mTaskCompleteListener = taskCompleteListener;
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(this);
	}

	public void setupTask(Task asyncTask) {
		mAsyncTask = asyncTask;
		mAsyncTask.setProgressTracker(this);
		mAsyncTask.execute();
	}

	@Override
	public void onProgress(String message) {
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		mProgressDialog.setMessage(message);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		mAsyncTask.cancel(true);
	}

	@Override
	public void onComplete() {
		mProgressDialog.dismiss();
		mTaskCompleteListener.onTaskComplete(mAsyncTask);
		mAsyncTask = null;
	}

	/**
	 * Hands the running Task over to the re-created activity: it lets go of this manager and its
	 * dialog, which go with the old activity.
	 */
	public Object retainTask() {
		if (mAsyncTask != null) {
			mAsyncTask.setProgressTracker(null);
		}
		mProgressDialog.dismiss();
		return mAsyncTask;
	}

	/**
	 * Re-attaches a Task that survived a re-creation; anything else is ignored.
	 */
	public void handleRetainedTask(Object instance) {
		if (instance instanceof Task) {
			mAsyncTask = (Task) instance;
			mAsyncTask.setProgressTracker(this);
		}
	}
}
