/*
 * Adapts an android.os.LocaleList to the EntryState interface by forwarding each call to the
 * wrapped list.
 */
package app.locale;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListWrapper implements EntryState {
    public final LocaleList localeList;

    public LocaleListWrapper(Object obj) {
        // The argument must be a LocaleList, and anything else fails the cast here.
        this.localeList = (LocaleList) obj;
    }

    @Override
    public final Object unwrap() {
        return this.localeList;
    }

    @Override
    public final String toLanguageTags() {
        return this.localeList.toLanguageTags();
    }

    @Override
    public final boolean equals(Object obj) {
        LocaleList localeList = this.localeList;
        // Compares the other wrapper's unwrapped object with this list, so obj must be an
        // EntryState. Wrappers of equal lists are equal, which keeps equals consistent with
        // hashCode below.
        return CollectorCompat.localeListEquals(((EntryState) obj).unwrap(), localeList);
    }

    @Override
    public final Locale get(int i) {
        return this.localeList.get(i);
    }

    @Override
    public final int hashCode() {
        return this.localeList.hashCode();
    }

    @Override
    public final boolean isEmpty() {
        return this.localeList.isEmpty();
    }

    @Override
    public final int size() {
        return this.localeList.size();
    }

    @Override
    public final String toString() {
        return this.localeList.toString();
    }
}
