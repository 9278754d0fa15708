package entry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rk.meldaro.R;

import plugin.PluginFragmentBase;

/**
 * Quick log: description and tag inputs; the start button hands them to the host to start
 * tracking, the other button hands them over only.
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
        final int tagColor = mTagInput.getColoredText().selectedIndex;
        final DescrAndTagListener listener = (DescrAndTagListener) getActivity();
        if (R.id.button_provider_start == v.getId()) {
            listener.onStartSelected(descr, tag, tagColor);
        } else {
            listener.onEndSelected(descr, tag, tagColor);
        }
    }
}
