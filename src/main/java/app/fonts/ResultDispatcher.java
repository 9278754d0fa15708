/*
 * Delivers a FontResult: kind 0 posts it to a StateHolder, replacing null with code -3, and other
 * kinds treat the target as a request key.
 */
package app.fonts;

import java.util.ArrayList;

import app.billing2.StateHolder;
import functions.Receiver;

public final class ResultDispatcher implements Receiver {
	public final int kind;
	public final Object target;

    public ResultDispatcher(final int kind, final Object target) {
		this.kind = kind;
		this.target = target;
    }

	@Override
    public final void accept(Object value) {
		FontResult result = (FontResult) value;
		switch (kind) {
		case 0: // StateHolder
			FontResult _result = null == result ? new FontResult(-3) : result;
			((StateHolder) target).postMessage(_result);
			break;
		default:
			ArrayList callbacks;
			// Callbacks are detached under the lock but invoked after leaving it; a second
			// delivery for the same key finds nothing and returns.
			synchronized (FontLoader.lock) {
				callbacks = (ArrayList) FontLoader.pendingRequests.getOrDefault((String) target, null);
				if (callbacks == null) return;
				FontLoader.pendingRequests.remove((String) target);
			}
			// Run all the callbacks of pending requests.
			for (int i = 0; i < callbacks.size(); i++) {
				((Receiver) callbacks.get(i)).accept(result);
			}
		}
    }

}
