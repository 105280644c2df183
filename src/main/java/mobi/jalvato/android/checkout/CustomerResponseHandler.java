/*
 * Handles the profile reply exactly like a login, but shows its errors on step 3 instead of step
 * 1.
 */
package mobi.jalvato.android.checkout;

/**
 * The signed-up customer, taken as a login; errors show on the profile step.
 */
class CustomerResponseHandler extends LoginResponseHandler
{
	CustomerResponseHandler(CheckoutFragment fragment)
	{
		super(fragment, 3);
	}
}
