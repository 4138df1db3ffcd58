package com.ixrelix.radio;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given file in the background and hands the outcome to the callback on the main
 * thread.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
	private final DeleteTaskCallback callback;

	FileDeleteTask(DeleteTaskCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		return new File(paths[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		callback.onDeleted(deleted);
	}
}
