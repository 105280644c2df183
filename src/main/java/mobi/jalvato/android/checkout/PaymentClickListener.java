/*
 * Click listener for the payment step's button; each click calls CheckoutFragment.submitPayment.
 */
package mobi.jalvato.android.checkout;

import android.view.View;

/**
 * Sends the payment.
 */
class PaymentClickListener implements View.OnClickListener
{
	private final CheckoutFragment fragment;

	PaymentClickListener(CheckoutFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view)
	{
		fragment.submitPayment();
	}
}
