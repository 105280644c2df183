/*
 * Click listener for the Finish button; each click calls CheckoutFragment.finishCheckout.
 */
package mobi.jalvato.android.checkout;

import android.view.View;

/**
 * Leaves the checkout.
 */
class FinishClickListener implements View.OnClickListener
{
	private final CheckoutFragment fragment;

	FinishClickListener(CheckoutFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view)
	{
		fragment.finishCheckout();
	}
}
