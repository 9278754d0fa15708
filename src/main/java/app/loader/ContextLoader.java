package app.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Background loader of one result. It keeps the result for redelivery and loads again whenever
 * one of the observed URIs changes.
 */
public abstract class ContextLoader extends AsyncTaskLoader<Object> {

	public final Context context;
	public final ContentResolver resolver;
	public final Uri[] observedUris;
	public final ForceLoadContentObserver observer = new ForceLoadContentObserver();
	public Object result;
	public boolean observing;

	public ContextLoader(final Context context, final Uri[] observedUris) {
		super(context);
		this.context = getContext();
		this.resolver = this.context.getContentResolver();
		this.observedUris = null != observedUris ? observedUris : new Uri[0];
	}

	@Override
	public void deliverResult(final Object data) {
		if (isReset()) {
			releaseResult(data);
			return;
		}
		final Object old = result;
		result = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
		if (null != old && old != data) {
			releaseResult(old);
		}
	}

	@Override
	public void onStartLoading() {
		if (!observing) {
			for (final Uri uri : observedUris) {
				resolver.registerContentObserver(uri, true, observer);
			}
			observing = true;
		}
		// A result known to be stale is not redelivered: the fresh one follows.
		final boolean changed = takeContentChanged();
		if (null != result && !changed) {
			deliverResult(result);
		}
		if (changed || null == result) {
			forceLoad();
		}
	}

	@Override
	public void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(final Object data) {
		releaseResult(data);
	}

	@Override
	public void onReset() {
		super.onReset();
		onStopLoading();
		if (observing) {
			resolver.unregisterContentObserver(observer);
			observing = false;
		}
		releaseResult(result);
		result = null;
	}

	/** Frees a result that is no longer delivered; nothing to do by default. */
	public void releaseResult(final Object data) {
	}
}
