package com.ixrelix.radio;

import android.os.AsyncTask;

/**
 * A background task that loads track information for a screen, which keeps it to cancel it.
 */
public abstract class LoaderTask<Params, Result> extends AsyncTask<Params, Void, Result> {
	// SKELETON (issue 5)
}
