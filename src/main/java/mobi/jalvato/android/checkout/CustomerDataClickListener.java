/*
 * Click listener for the profile step, step 3; each click calls
 * CheckoutFragment.submitCustomerData.
 */
package mobi.jalvato.android.checkout;

import android.view.View;

/**
 * Sends the sign-up profile.
 */
class CustomerDataClickListener implements View.OnClickListener
{
	private final CheckoutFragment fragment;

	CustomerDataClickListener(CheckoutFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view)
	{
		fragment.submitCustomerData();
	}
}
