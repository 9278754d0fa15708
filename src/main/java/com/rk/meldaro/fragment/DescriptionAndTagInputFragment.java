/*
 * Hosts a description field and a tag field with autocompletion, both set up from one shared
 * loader, and hands them to TagFieldHost as the primary and secondary inputs. Choosing a tag
 * completion writes it into the tag field and then passes it to that field's completion listener.
 */
package com.rk.meldaro.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.internal.e;
import com.rk.meldaro.R;
import com.rk.meldaro.widget.OnCompletionListener;
import com.rk.meldaro.widget.TagFieldHost;
import com.rk.meldaro.widget.XAutoCompleteTextView;

import app.backup2.SelectableText;
import app.entry.VoiceInputFragment;

public class DescriptionAndTagInputFragment extends VoiceInputFragment implements TagFieldHost {

    public XAutoCompleteTextView tagInput, descriptionInput;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_description_and_tags, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One loader instance serves both fields; only the description field is also given this
        // fragment as its host.
        final e loader = new e(14, this);

        final XAutoCompleteTextView descriptionInput = this.descriptionInput = view.findViewById(R.id.description_input);
        descriptionInput.setupWithLoader(loader, 0, 2, this);
        descriptionInput.setClearTextView(view.findViewById(R.id.button_clear_description));

        final XAutoCompleteTextView tagInput = this.tagInput = view.findViewById(R.id.tag_input);
        tagInput.initialize(loader, 1);
        tagInput.setClearTextView(view.findViewById(R.id.button_clear_tag));

        bindVoiceInput();
    }

    @Override
    public final XAutoCompleteTextView getPrimaryInput() {
        return descriptionInput;
    }

    @Override
    public final XAutoCompleteTextView getSecondaryInput() {
        return tagInput;
    }

    @Override
    public final void onTagSelected(SelectableText completion) {
        // A completion with null or empty text is ignored entirely, so neither the field nor the
        // listener sees it.
        if (!TextUtils.isEmpty(completion.text)) {
            final XAutoCompleteTextView tagInput = this.tagInput;
            tagInput.setCompletionText(completion);

            final OnCompletionListener listener = tagInput.getOnCompletionListener();

            if (listener != null) {
                listener.onDescriptionSelected(completion);
            }
        }
    }
}
