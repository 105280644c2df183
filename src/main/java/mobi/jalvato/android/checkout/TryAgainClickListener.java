/*
 * Click listener that reopens the payment, step 5, through openStep, keeping the same checkout
 * data, so the customer and sale carry over.
 */
package mobi.jalvato.android.checkout;

import android.view.View;

/**
 * Goes back to the payment (step 5).
 */
class TryAgainClickListener implements View.OnClickListener
{
	private final CheckoutFragment fragment;

	TryAgainClickListener(CheckoutFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view)
	{
		fragment.callback.openStep(fragment, 5);
	}
}
