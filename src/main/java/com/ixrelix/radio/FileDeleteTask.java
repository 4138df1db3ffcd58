package com.ixrelix.radio;

import android.os.AsyncTask;

final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
	// SKELETON (issue 6)
	FileDeleteTask(DeleteTaskCallback callback) { }
	@Override protected Boolean doInBackground(String... paths) { return false; }
}
