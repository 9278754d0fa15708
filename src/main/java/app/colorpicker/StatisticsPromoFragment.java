/*
 * Promotion dialog with one upgrade button. bindPrice labels the button with the STATISTICS
 * product's price from StoreHolder.store, or with the billing_not_available text when that price
 * is empty or null. A click hands the product to the host's purchase method; onAttach saved the
 * host as the PurchaseListener, and onClick casts it to BillingActivity.
 */
package app.colorpicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import purchase.Products;
import purchase.StoreHolder;
import app.purchase.PurchaseListener;
import app.stats.ui.BillingActivity;

import com.android.billingclient.api.d_2;
import com.rk.billing.Product;
import com.rk.meldaro.R;
import com.rk.meldaro.StatisticsActivity;

public class StatisticsPromoFragment extends DialogFragment implements View.OnClickListener {
	public PurchaseListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle must run before the dialog is built, so it is called in onCreate.
		setStyle(STYLE_NO_TITLE, R.style.AppTheme_Dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frg_statistics_promo, container, false);
		view.findViewById(R.id.upgrade_button).setOnClickListener(this);
		bindPrice(view);
		return view;
	}

	public void bindPrice(View view) {
		{
			Product product = Products.STATISTICS;
			d_2 status = StoreHolder.store.getStatus(product);

			String price = TextUtils.isEmpty(status.a) ? getString(R.string.billing_not_available) : status.a;
			TextView buyStatisticsButton = view.findViewById(R.id.upgrade_button);
			buyStatisticsButton.setText(getResources().getString(R.string.purchase_for_price, price));
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), StatisticsActivity.class);
		// Only upgrade_button reaches purchase; any other id does nothing.
		switch (v.getId()) {
		case R.id.upgrade_button:
			PurchaseListener billing = this.listener;
			Product product = Products.STATISTICS;
			((BillingActivity) billing).purchase(product);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement PurchaseListener makes this cast throw
		// ClassCastException.
		this.listener = (PurchaseListener) activity;
	}
}
