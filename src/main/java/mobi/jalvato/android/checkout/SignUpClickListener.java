/*
 * Click listener that opens step 2 in place of the current step through openStep, carrying over
 * the product and checkout data.
 */
package mobi.jalvato.android.checkout;

import android.view.View;

/**
 * Goes to the sign-up credentials (step 2).
 */
class SignUpClickListener implements View.OnClickListener
{
	private final CheckoutFragment fragment;

	SignUpClickListener(CheckoutFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view)
	{
		fragment.callback.openStep(fragment, 2);
	}
}
