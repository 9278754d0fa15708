/*
 * Shows a list of DataCriteria as grid cells, each with a label, an optional colour circle and a
 * delete button. getView inflates a cell only when no view is recycled. It caches the cell's
 * children in an ItemViewHolder stored as the view tag, then rebinds them on every call. The
 * adapter itself handles every delete click: it reads the criterion from the button's tag and
 * removes it through the fragment's criteriaAdapter.
 */
package com.rk.meldaro.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentActivity;

import com.rk.meldaro.R;
import com.rk.meldaro.util.statistics.DataCriteria;

import java.util.List;

import app.backup2.TimeRecordUtils;
import app.entry.StatisticsEditFragment;

public final class CriteriaAdapter extends ArrayAdapter<DataCriteria> implements View.OnClickListener {

    /**
     * When this is false, the circles are set GONE, so they take no layout space, instead of being
     * merely hidden.
     */
    public boolean showCriteriaColor = true;
    public final LayoutInflater inflater;
    public final StatisticsEditFragment listener;

    public CriteriaAdapter(FragmentActivity fragmentActivity, List<DataCriteria> objects,
            StatisticsEditFragment listener) {
        super(fragmentActivity, R.layout.el_grid_criteria, objects);
        this.inflater = LayoutInflater.from(fragmentActivity);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view;
        if (convertView == null) {
            parent.getContext();
            view = this.inflater.inflate(R.layout.el_grid_criteria, parent, false);
            final ItemViewHolder holder = new ItemViewHolder();
            holder.label = view.findViewById(R.id.value_label);
            holder.deleteButton = view.findViewById(R.id.delete_button);
            // One listener serves every cell, because the item comes from the tag set at bind
            // time, not from the position.
            holder.deleteButton.setOnClickListener(this);
            holder.colorCircle = view.findViewById(R.id.color_circle);
            view.setTag(holder);
        } else {
            view = convertView;
        }

        parent.getContext();
        final DataCriteria item = getItem(position);
        final ItemViewHolder holder = (ItemViewHolder) view.getTag();

        String description = item.getDescription();
        String tag = item.getTag();
        holder.label.setText(TimeRecordUtils.joinWithTag(description, tag));
        // The tag is reset on every bind; otherwise a recycled cell would delete the item it
        // showed before.
        holder.deleteButton.setTag(item);
        if (showCriteriaColor) {
            holder.colorCircle.setColor(item.getColor());
            holder.colorCircle.setVisibility(View.VISIBLE);
        } else {
            holder.colorCircle.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(final View view) {
        // With a null listener, delete clicks do nothing.
        if (listener != null) {
            listener.criteriaAdapter.remove((DataCriteria) view.getTag());
        }
    }
}
