/*
 * Click handler for statistics cards, with behaviour picked by kind. Kind 0, used on the card
 * title, opens StatisticsAddEditActivity for the card's criteria when the card has a listener. Any
 * other kind, used on the details view, shows a popup menu anchored on the clicked view.
 */
package com.rk.meldaro.widget.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;

import com.rk.meldaro.StatisticsActivity;
import com.rk.meldaro.StatisticsAddEditActivity;
import com.rk.meldaro.util.statistics.StatsCriteria;

import app.billing2.MenuHolder;
import listeners.MenuItemClickListener;

public final class CardClickListener implements View.OnClickListener {
	public final int kind;
	public final StatisticsCard card;

	public CardClickListener(StatisticsCard card, int kind) {
		this.kind = kind;
		this.card = card;
	}

	@Override
	public final void onClick(View view) {
		final StatisticsCard card = this.card;

		switch (kind) {
			case 0:
				final OnStatisticsCardActionListener listener = this.card.listener;
				if (listener != null) {
					StatsCriteria statsCriteria = card.getStatsCriteria();
					// The listener is expected to be a StatisticsActivity; any other listener type
					// makes this cast throw.
					Activity activity = (StatisticsActivity) listener;
					Intent intent = new Intent();
					intent.setClass(activity, StatisticsAddEditActivity.class);
					// The criteria travel in the "arg-statistics" extra, and request code 2 lets
					// the activity match the result.
					intent.putExtra("arg-statistics", statsCriteria);
					activity.startActivityForResult(intent, 2);
				}
				break;
			default:
				final Context context = card.getContext();
				final MenuHolder holder = new MenuHolder(1);
				final PopupMenu popupMenu = new PopupMenu(context, view);
				holder.popupMenu = popupMenu;
				popupMenu.setOnMenuItemClickListener(new MenuItemClickListener(holder));
				((PopupMenu) holder.popupMenu).inflate(2131623937);
				holder.listener = new com.google.gson.internal.e(3, this);
				((PopupMenu) holder.popupMenu).show();
				break;
		}
	}
}
