/*
 * Popup dismiss callback whose onDismiss always throws a NullPointerException.
 */
package com.rk.meldaro.widget;

import android.widget.PopupWindow;

public final class PopupDismissListener implements PopupWindow.OnDismissListener
{

	@Override
	public final void onDismiss()
	{
		throw new NullPointerException();
	}
}
