package com.ixrelix.radio;

import android.os.AsyncTask;

/**
 * A background task that loads track information for a screen, which keeps it to cancel it.
 * A cancelled task reports nothing: its onPostExecute hands nothing to its listener.
 */
public abstract class LoaderTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
