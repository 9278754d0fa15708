/*
 * Dialog showing all icons in a four-column grid; tapping one writes its name and image into the
 * host QuickStartAppWidgetConfigureActivity and closes the dialog. Grid highlight settings come
 * from preferences, and the argument "arg-icon-res-name" picks the initially selected icon.
 */
package app.entry;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;

import app.backup2.IconMap;
import app.backup2.Size;

import com.rk.meldaro.QuickStartAppWidgetConfigureActivity;
import com.rk.meldaro.R;

public class IconPickerDialog extends DialogFragment implements AdapterView.OnItemClickListener
{    
    public GridView gridView;
    public IconSelectionListener listener;
    

	@Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.jazz_dialog_theme);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getDialog().setTitle(R.string.select_icon);
        
        View view           = inflater.inflate(R.layout.icon_selection_list, container, false);
        gridView          					= (GridView) view.findViewById(R.id.c_grid);
        gridView.setNumColumns(4);
        // Defaults are -1 for the version and false for the flag, so without stored values no icon
        // gets the circle.
        gridView.setAdapter(
                    new IconGridAdapter(android.support.v4.media.session.AppPreferences.config(getActivity())
                			.getInt("pref-icons-version-highlight", -1),
                			getActivity().getApplicationContext(), 
                			android.support.v4.media.session.AppPreferences.config(getActivity())
                			.getBoolean("pref-icons-need-highlight", false)));
        gridView.setOnItemClickListener(this);
        String selection    = getArguments().getString("arg-icon-res-name");
        // indexOf gives -1 when the name is missing or null, and that is passed as the selection.
        gridView.setSelection(IconMap.ICON_NAMES.indexOf(selection));
        return view;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapter, View view, int position, long id)
    {
        String iconRes           = (String)adapter.getItemAtPosition(position);
        // The listener from onAttach is cast to QuickStartAppWidgetConfigureActivity, so the
        // dialog works only inside that activity; Size.width is the drawable resource id.
        QuickStartAppWidgetConfigureActivity activity = (QuickStartAppWidgetConfigureActivity) listener;
        activity.iconName = iconRes;
        activity.getApplicationContext();
        Size icon                = IconMap.getIcon(iconRes);
        if (icon != null) {
            activity.iconView.setImageResource(icon.width);
        }
        dismiss();
		
    }
    
    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // A host not implementing IconSelectionListener fails here with ClassCastException.
        listener    = (IconSelectionListener) activity;
    }
}
