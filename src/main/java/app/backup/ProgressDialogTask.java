/*
 * Wraps each task run in a progress dialog. onPreExecute replaces any fragment tagged
 * "dialog-progress" with a new MessageDialogFragment built from the subclass's title and message
 * ids. onPostExecute dismisses that fragment and toasts a non-null result. The context must be a
 * FragmentActivity, or both callbacks throw ClassCastException.
 */
package app.backup;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.colorpicker.MessageDialogFragment;

public abstract class ProgressDialogTask extends ContextAsyncTask {

  public ProgressDialogTask(Context context) {
    super(context);
  }

  @Override
  public final void onPostExecute(Object obj) {
    // Subclasses' doInBackground must return a String or null, or this cast fails.
    String message = (String)obj;
    FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
    Fragment fragment = fragmentManager.findFragmentByTag("dialog-progress");
    // Only a DialogFragment is dismissed; a missing fragment or one of another type is skipped,
    // and the toast still appears.
    if (fragment instanceof DialogFragment) {
      ((DialogFragment) fragment).dismiss();
    }
    if (message != null) {
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
    super.onPostExecute(message);
  }

  @Override
  public final void onPreExecute() {
    super.onPreExecute();
    FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    MessageDialogFragment progressDialogFragment;
    Fragment fragment = fragmentManager.findFragmentByTag("dialog-progress");
    if (fragment != null) {
      // Removing the old fragment in the same transaction that shows the new one keeps a single
      // fragment under the tag.
      fragmentTransaction.remove(fragment);
    }
    int titleResId = getTitleResId();
    int messageResId = getMessageResId();
    progressDialogFragment = MessageDialogFragment.newInstance(titleResId, messageResId);
    // The task is registered as the dialog's dismiss listener, so the dialog reports back to this
    // instance.
    progressDialogFragment.dismissListener = this;
    progressDialogFragment.show(fragmentTransaction, "dialog-progress");
  }

  public abstract int getMessageResId();

  public abstract int getTitleResId();
}
