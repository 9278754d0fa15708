package fragment;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rk.meldaro.R;

import plugin.PluginFragmentBase;

/**
 * Description and tag chooser of the recording widget: the start button starts tracking with
 * them, the other button only puts them on the widget. The widget id comes from the host's intent.
 */
public class ProviderChooserFragment extends PluginFragmentBase {

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_provider;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.button_provider_start).setOnClickListener(this);
        view.findViewById(R.id.button_provider_use).setOnClickListener(this);
        return view;
    }

    @Override
    public final void onClick(final View v) {
        final String description = mDescriptionInput.getText().toString().trim();
        final String tag = mTagInput.getText().toString().trim();
        final int widgetId = getActivity().getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        final ProviderChooserListener listener = (ProviderChooserListener) getActivity();
        if (R.id.button_provider_start == v.getId()) {
            listener.onResumeRequested(description, tag, widgetId);
        } else {
            listener.onTagSelected(description, tag, widgetId);
        }
    }
}
