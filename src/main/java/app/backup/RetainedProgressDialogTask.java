/*
 * Shows a progress dialog while background work runs, then dismisses it and passes the result to
 * the subclass's handleResult. onPreExecute puts a MessageDialogFragment under the tag
 * dialog-progress; onPostExecute stores the result, sets finished and calls finishTask. finishTask
 * acts only while a context is set, so a task that finishes with none attached waits until
 * setContext supplies one.
 */
package app.backup;

import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.colorpicker.MessageDialogFragment;

public abstract class RetainedProgressDialogTask extends ContextAsyncTask {

    public Object result;
    public final int titleRes;
    public final int messageRes;
    public boolean finished;
    public boolean delivered;

    public RetainedProgressDialogTask(Context context, int titleRes, int messageRes) {
        super(context);
        this.titleRes = titleRes;
        this.messageRes = messageRes;
        this.finished = false;
        this.delivered = false;
    }

    @Override
    public final void setContext(Context context) {
        this.context = context;

        // Finished but not yet delivered means the result arrived while no context was set; a new
        // context delivers it now, and a task already delivered ignores later contexts.
        if (this.finished && !this.delivered) {
            finishTask();
        }
    }

    public final void finishTask() {
        FragmentActivity activity = (FragmentActivity) context;
        if (activity != null) {
            // Set before handleResult runs; with a null context it stays false, so setContext can
            // still deliver later.
            delivered = true;

            String dialogTag = "dialog-progress";
            Fragment progressDialog = activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
            if (progressDialog instanceof DialogFragment) {
                ((DialogFragment) progressDialog).dismiss();
            }
            handleResult(result);
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        this.finished = true;
        this.result = result;
        finishTask();
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        String dialogTag = "dialog-progress";
        FragmentTransaction ft = fragmentManager.beginTransaction();

        Fragment prev = fragmentManager.findFragmentByTag(dialogTag);
        // Dropping any earlier dialog in the same transaction leaves a single progress dialog
        // under the tag.
        if (prev != null) {
            ft.remove(prev);
        }
        MessageDialogFragment progressDialog = MessageDialogFragment.newInstance(this.titleRes, this.messageRes);
        progressDialog.dismissListener = this;
        progressDialog.show(ft, dialogTag);
    }

    public abstract void handleResult(Object result);
}
