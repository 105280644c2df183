/*
 * Click listener for the login step's button; each click calls CheckoutFragment.submitLogin.
 */
package mobi.jalvato.android.checkout;

import android.view.View;

/**
 * Sends the login.
 */
class LoginClickListener implements View.OnClickListener
{
	private final CheckoutFragment fragment;

	LoginClickListener(CheckoutFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view)
	{
		fragment.submitLogin();
	}
}
