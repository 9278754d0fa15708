/*
 * toString resolves the provider's string resource through the static WidgetUpdater.context on
 * every call, so that context must already be set.
 */
package app.backup2;

import app.billing2.WidgetUpdater;

public final class StringResWrapper {
	public final StringResProvider provider;
	public StringResWrapper(final StringResProvider provider) {
		super();
		this.provider = provider;
	}

	@Override
	public String toString() {
		return WidgetUpdater.context.getString(provider.getStringRes());
	}
}
