package app.entry;

import android.os.Bundle;

import app.loader.ContextLoader;
import app.loaders.FixedQueryLoader;

/**
 * The main screen's list of finished records, newest first; each row can start its record again.
 */
public class RecentRecordsFragment extends RecordListFragment implements SectionedRecords {

    @Override
    public final ContextLoader onCreateLoader(final int id, final Bundle args) {
        return new FixedQueryLoader(getActivity(), "duration IS NOT NULL", null, "s_date DESC, e_date DESC");
    }
}
