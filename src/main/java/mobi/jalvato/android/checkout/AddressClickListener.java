/*
 * Click listener for the address step's button; it passes each click to
 * CheckoutFragment.submitAddress.
 */
package mobi.jalvato.android.checkout;

import android.view.View;

/**
 * Sends the address.
 */
class AddressClickListener implements View.OnClickListener
{
	private final CheckoutFragment fragment;

	AddressClickListener(CheckoutFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view)
	{
		fragment.submitAddress();
	}
}
