/*
 * Shared callback whose owner is cast to a different type by each method: N_2 for menu open and
 * close, EntryState for handleShortcut and EventTransport for logBillingEvent. An instance
 * therefore works only with the methods that match the owner it was built with. The closing flag
 * also plays a different part in each method. It guards against nested closes, gives the fallback
 * answer for shortcuts, and switches off billing logging.
 */
package app.compat;

import androidx.appcompat.app.N_2;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.m_2;

import com.google.android.gms.internal.play_billing.m2_2;
import com.google.android.gms.internal.play_billing.r0_2;

import app.fonts.EventTransport;
import transport.Event;

import menu.MenuPopup;
import menu.PanelMenu;
import menu.PanelMenuCallback;

public final class ActionMenuCallback implements PanelMenuCallback {
    public boolean closing;
    public Object owner;

    public ActionMenuCallback(Object obj) {
        this.owner = obj;
    }

    public ActionMenuCallback(EntryState state, boolean closing) {
        this(state);
        this.closing = closing;
    }

    public ActionMenuCallback() {
    }

    @Override
    public void onMenuClosed(PanelMenu menu, boolean allMenusAreClosing) {
        // closing stays set while the close runs, so a close triggered again during the popup
        // dismissal returns at once. It is cleared afterwards so that the next close runs.
        if (!this.closing) {
            this.closing = true;
            N_2 host = (N_2) this.owner;
            ActionMenuView actionMenuView = host.j.a.i;
            if (actionMenuView != null) {
                m_2 presenter = actionMenuView.B;
                if (presenter != null) {
                    presenter.f();
                    MenuPopup popup = presenter.B;
                    if (popup != null && popup.isShowing()) {
                        popup.window.dismiss();
                    }
                }
            }
            host.k.onPanelClosed(108, menu);
            this.closing = false;
        }
    }

    public boolean isClosing() {
        return this.closing;
    }

    public boolean handleShortcut(CharSequence sequence, int index) {
        if (sequence == null) {
            throw new IllegalArgumentException();
        } else if (index < 0 || sequence.length() - index < 0) {
            throw new IllegalArgumentException();
        } else {
            EntryState entryState = (EntryState) this.owner;
            // With no owner the answer is just the flag, as in the MenuCallbacks instances built
            // with null.
            if (entryState == null) {
                return isClosing();
            }
            // 0 and 1 are decisive results, anything else falls back to the flag
            int result = entryState.check(sequence, index);
            if (result != 0) {
                return result != 1 ? isClosing() : false;
            }
            return true;
        }
    }

    @Override
    public boolean onMenuOpened(PanelMenu menu) {
        ((N_2) this.owner).k.onMenuOpened(108, menu);
        return true;
    }

    public void logBillingEvent(m2_2 logEntry) {
        if (this.closing) {
            r0_2.f("BillingLogger", "Skipping logging since initialization failed.");
            return;
        }
        // Any Throwable from sending, including a failed cast of the owner, is caught and only
        // reported, so the caller goes on.
        try {
            ((EventTransport) this.owner).send(new Event(logEntry));
        } catch (Throwable unused) {
            r0_2.f("BillingLogger", "logging failed.");
        }
    }
}
