package de.norrolix.asynctaskmanager.core;

import android.os.AsyncTask;

import java.util.concurrent.Callable;

/**
 * Runs one piece of work in the background. Its progress message and its completion go to the
 * attached IProgressTracker; a tracker attached later is told what it missed.
 */
public class Task extends AsyncTask<Void, String, Boolean> {

	private final String mMessage;
	private final Callable<Boolean> mWork;
	private IProgressTracker mProgressTracker;
	private String mProgressMessage;
	private boolean mDone;

	/**
	 * @param message shown while the work runs
	 * @param work its answer is the task's result; a work that throws gives false
	 */
	public Task(String message, Callable<Boolean> work) {
		mMessage = message;
		mWork = work;
	}

	public void setProgressTracker(IProgressTracker progressTracker) {
		mProgressTracker = progressTracker;
		if (mProgressTracker != null) {
			if (mProgressMessage != null) {
				mProgressTracker.onProgress(mProgressMessage);
			}
			if (mDone) {
				mProgressTracker.onComplete();
			}
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		publishProgress(mMessage);
		try {
			return mWork.call();
		} catch (Exception e) {
			return Boolean.FALSE;
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		mProgressMessage = values[0];
		if (mProgressTracker != null) {
			mProgressTracker.onProgress(mProgressMessage);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		finish();
	}

	@Override
	protected void onCancelled() {
		finish();
	}

	private void finish() {
		mDone = true;
		if (mProgressTracker != null) {
			mProgressTracker.onComplete();
			mProgressTracker = null;
		}
	}
}
