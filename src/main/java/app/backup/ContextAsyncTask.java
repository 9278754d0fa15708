/*
 * Base for background tasks that hold a Context which subclasses read when they run, and which
 * callers can swap with setContext.
 */
package app.backup;

import android.content.Context;
import android.os.AsyncTask;

public abstract class ContextAsyncTask extends AsyncTask {

  public Context context;

  public ContextAsyncTask(Context context) {
    this.context = context;
  }

  public void setContext(Context context) {
    this.context = context;
  }
}
