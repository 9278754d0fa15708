/*
 * Entry list fragment using the entry_list layout; validateEntry returns the criteria unchanged.
 */
package app.entry;

import com.rk.meldaro.R;

public class DefaultListFragment extends BaseEntryFragment
{

    @Override
    public final SearchCriteria validateEntry(SearchCriteria criteria)
    {
        return criteria;
    }

    @Override
    public final int getLayoutId()
    {
        return R.layout.entry_list;
    }

}
