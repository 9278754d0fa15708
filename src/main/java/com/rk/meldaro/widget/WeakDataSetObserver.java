/*
 * Adapter observer that holds its view weakly. On each data change it posts one reused task to
 * that view, but only while the view still exists and has an adapter.
 */
package com.rk.meldaro.widget;

import android.database.DataSetObserver;

import app.tasks.TaskRunner;

import java.lang.ref.WeakReference;

public final class WeakDataSetObserver extends DataSetObserver
{

	public final TaskRunner updater;
	public final WeakReference ownerRef;

	public WeakDataSetObserver(final BaseAutoCompleteTextView owner)
	{
		updater = new TaskRunner(23, this);
		// Weak, so being registered as an observer does not keep the view from being collected.
		ownerRef = new WeakReference(owner);
	}

	@Override
	public final void onChanged()
	{
		BaseAutoCompleteTextView owner;

		owner = (BaseAutoCompleteTextView) this.ownerRef.get();
		if ((null != owner) && (null != owner.adapter))
			owner.post(this.updater);
	}
}
