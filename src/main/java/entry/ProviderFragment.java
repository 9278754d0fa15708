package entry;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rk.meldaro.R;

import fragment.ProviderChooserListener;
import plugin.PluginFragmentBase;

/**
 * Description and tag inputs; the start button hands them to the host to start tracking, the
 * other button hands them over only. Hosts: the quick log (DescrAndTagListener, with the tag
 * colour) and the recording widget's chooser (ProviderChooserListener, with the widget id of its
 * intent).
 */
public class ProviderFragment extends PluginFragmentBase {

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
        final String descr = mDescriptionInput.getText().toString().trim();
        final String tag = mTagInput.getText().toString().trim();
        final boolean start = R.id.button_provider_start == v.getId();
        if (getActivity() instanceof ProviderChooserListener) {
            final int widgetId = getActivity().getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            final ProviderChooserListener chooser = (ProviderChooserListener) getActivity();
            if (start) {
                chooser.onResumeRequested(descr, tag, widgetId);
            } else {
                chooser.onTagSelected(descr, tag, widgetId);
            }
            return;
        }
        final int tagColor = mTagInput.getColoredText().selectedIndex;
        final DescrAndTagListener listener = (DescrAndTagListener) getActivity();
        if (start) {
            listener.onStartSelected(descr, tag, tagColor);
        } else {
            listener.onEndSelected(descr, tag, tagColor);
        }
    }
}
