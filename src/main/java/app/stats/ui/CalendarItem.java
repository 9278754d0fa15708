/*
 * Holds one calendar row. toString gives the spinner label: the display name, else the account
 * name, else the owner account as it is.
 */
package app.stats.ui;

import android.text.TextUtils;

public final class CalendarItem {

    public long id;
    public String displayName;
    public String accountName;
    public String ownerAccount;

    @Override
    public final String toString() {
        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        }
        return !TextUtils.isEmpty(accountName) ? accountName : ownerAccount;
    }
}
