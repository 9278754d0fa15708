/*
 * Form for editing a DataCriteria taken from the arguments under "CRITERIA": a description field,
 * a tag field and a color circle. onViewCreated fills the fields from the criteria and looks up
 * the tag's stored color. It then sets the circle to the criteria's color, or to the next palette
 * color when that is -1. Later description or tag picks that carry a color (selectedIndex not -1),
 * and onColorSelected, all overwrite the circle's color.
 */
package app.entry;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import app.backup2.SelectableText;
import app.backup2.TimeRecordUtils;
import app.colorpicker.ColorSelectedListener;
import app.tasks.SwitchClickListener;
import data.CriteriaQueries;

import com.rk.meldaro.R;
import com.rk.meldaro.util.statistics.DataCriteria;
import com.rk.meldaro.widget.CircleView;
import com.rk.meldaro.widget.OnCompletionListener;
import com.rk.meldaro.widget.TagFieldHost;
import com.rk.meldaro.widget.XAutoCompleteTextView;

public class EditCriteriaFragment extends VoiceInputFragment
    implements ColorSelectedListener, 
                                        TagFieldHost, OnCompletionListener
{
    public XAutoCompleteTextView descriptionInput; 
    public XAutoCompleteTextView tagInput;
    public CircleView colorCircle;
    public DataCriteria criteria;
    
    
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.edit_field_content, container, false);
    }
    
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        final com.google.gson.internal.e suggestionProvider = new com.google.gson.internal.e(14, this);
        // The arguments must hold a DataCriteria under "CRITERIA"; every field below is filled
        // from it.
        criteria                        = getArguments().getParcelable("CRITERIA");
        
        colorCircle                     = (CircleView) view.findViewById(R.id.c_circle_color);
        
        descriptionInput                = (XAutoCompleteTextView) view.findViewById(R.id.field_description);
        descriptionInput
                .setupWithLoader(
                        suggestionProvider,
                        0, 
                        CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 
                        this);
        
        descriptionInput.setClearTextView(view.findViewById(R.id.field_description_clear));
        
        tagInput                          = (XAutoCompleteTextView) view.findViewById(R.id.field_tag);
        tagInput
                .initialize(
                            suggestionProvider, 
                            1);
        tagInput.setClearTextView(view.findViewById(R.id.field_tag_clear));
        tagInput.setOnCompletionListener(this);
        String data                       = criteria.getDescription();
        
        // The block below puts the cursor at the trimmed length, so trailing spaces stay after it:
        // "Work  " puts it at 4 of 6. Blank text leaves the selection unchanged.
        descriptionInput.setCompletionText(data);
        /*
         * put cursor to the end of text
         */
        if (!TextUtils.isEmpty(data)) {
            data = data.trim();
            if (data.length() != 0) {
                descriptionInput.setSelection(data.length());
            }
        }
        data = criteria.getTag();

        // getTagColor returns -1 when the tag has no stored color; then the tag is set as plain
        // text, otherwise as a SelectableText whose selectedIndex carries the color value.
        int color = CriteriaQueries.getTagColor(getActivity().getContentResolver(), data);
        if (-1 != color) {
            SelectableText tagText  = new SelectableText();
            tagText.selectedIndex   = color;
            tagText.text            = data;
            tagInput.setCompletionText(tagText);
        } else {
            tagInput.setText(data);
        }
        if (!TextUtils.isEmpty(data)) {
            data = data.trim();
            if (data.length() != 0) {
                tagInput.setSelection(data.length());
            }
        }
        // A criteria color of -1 means none chosen, so the next palette color is shown instead.
        colorCircle
                    .setColor(
                            -1 == criteria
                                    .getColor() 
                                            ? TimeRecordUtils.colorPalette.nextColor()
                                            : criteria.getColor());
        // Circle clicks are handled by a SwitchClickListener built with 9 and this fragment.
        colorCircle.setOnClickListener(
                                    new SwitchClickListener(9, this));
        // Called last, once both inputs are assigned, since getPrimaryInput and getSecondaryInput
        // return them.
        bindVoiceInput();
    }
    
    @Override
    public final XAutoCompleteTextView getPrimaryInput()
    {
        return descriptionInput;
    }
    
    @Override
    public final void onTagSelected(SelectableText text)
    {
        // Here selectedIndex holds a color value, with -1 meaning none; only then is the circle
        // left unchanged.
        if (!TextUtils.isEmpty(text.text)) {
            tagInput.setCompletionText(text);
            int color	= text.selectedIndex;
            if (-1 != color) {
                colorCircle.setColor(
                                        color);
            }
        }
    }

    
  
    @Override
    public final XAutoCompleteTextView getSecondaryInput()
    {
        return tagInput;
    }

    /**
     * Only the color is used; index and borderColor are ignored.
     */
    @Override
    public final void onColorSelected(int color, int index, int borderColor)
    {
        colorCircle.setColor(color);
    }


    /**
     * Only recolors the circle when the chosen suggestion carries a color; this method does not
     * touch the description text.
     */
    @Override
    public final void onDescriptionSelected(SelectableText text)
    {
        if (!TextUtils.isEmpty(text.text)) {
            int color		= text.selectedIndex;
            if (-1 != color) {
                colorCircle.setColor(
                                        color);
            }
        }
    }
}
