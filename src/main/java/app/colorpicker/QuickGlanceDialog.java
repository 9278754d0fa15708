/*
 * Lets the user set four quick-glance options, each held in a two-button RadioGroup. onCreateView
 * loads GlanceSettings and checks one button per group from the stored values. QuickGlanceListener
 * reads the same four groups back in mode 0 and discards them in mode 1.
 */
package app.colorpicker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import app.backup2.GlanceSettings;
import app.ui.BundleValidator;

public class QuickGlanceDialog extends BaseDialog {

    /**
     * These four groups are read by QuickGlanceListener, so they are assigned here before any
     * button can be clicked.
     */
    public RadioGroup displayGroup;
    public RadioGroup percentsGroup;
    public RadioGroup sortGroup;
    public RadioGroup sortOrderGroup;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, 2131952357);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        getDialog().setTitle(2131886666);
        final View view = inflater.inflate(2131493087, container, false);
        this.displayGroup = (RadioGroup)view.findViewById(2131296873);
        this.percentsGroup = (RadioGroup)view.findViewById(2131296874);
        this.sortGroup = (RadioGroup)view.findViewById(2131296876);
        this.sortOrderGroup = (RadioGroup)view.findViewById(2131296877);
        final Context context = view.getContext();
        final GlanceSettings settings = GlanceSettings.loadSettings(context);
        // Each group tests one stored value and checks the other button otherwise. For example, a
        // stored formatDisplay of 0 checks 2131296878, which QuickGlanceListener saves back as 2.
        final int displayId = 1 == settings.formatDisplay ? 2131296881 : 2131296878;
        this.displayGroup.check(displayId);
        final int percentsOptionId = 1 == settings.formatPercents ? 2131296880 : 2131296879;
        this.percentsGroup.check(percentsOptionId);
        // The sort column and sort order test for 2 rather than 1. A stored sortColumn of 0
        // therefore checks 2131296883 and is saved back as 1.
        final int sortId = 2 == settings.sortColumn ? 2131296882 : 2131296883;
        this.sortGroup.check(sortId);
        final int sortOrderId = 2 == settings.sortOrder ? 2131296885 : 2131296884;
        this.sortOrderGroup.check(sortOrderId);
        final String okButText = getString(android.R.string.ok);
        final String cancelButText = getString(android.R.string.cancel);
        // The listeners keep a reference to this dialog so they can read the groups assigned
        // above.
        BundleValidator.setupButtons(view, okButText, new QuickGlanceListener(this, 0), cancelButText, new QuickGlanceListener(this, 1));
        return view;
    }
}
