/*
 * Click listener for the credentials step, step 2; each click calls CheckoutFragment.submitSignUp.
 */
package mobi.jalvato.android.checkout;

import android.view.View;

/**
 * Sends the sign-up credentials.
 */
class SignUpDataClickListener implements View.OnClickListener
{
	private final CheckoutFragment fragment;

	SignUpDataClickListener(CheckoutFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view)
	{
		fragment.submitSignUp();
	}
}
