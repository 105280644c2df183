/*
 * Abstract link between the checkout and its host: the host supplies the server's base url and
 * what onFinish does, and the steps move through openStep.
 */
package mobi.jalvato.android.checkout;

import android.support.v4.app.FragmentManager;

/**
 * Joins the checkout to the app: the server's url, and where Finish leads.
 */
public abstract class CheckoutCallback
{
	public String baseUrl;

	public CheckoutCallback(String baseUrl)
	{
		this.baseUrl = baseUrl;
	}

	public abstract void onFinish(FragmentManager fragmentManager);

	/**
	 * Replaces the shown checkout with a new one at the given step, with the same data.
	 */
	void openStep(CheckoutFragment current, int step)
	{
		// The new fragment takes the same product, index and CheckoutData instance, and replaces
		// the current one in its container.
		CheckoutFragment next = new CheckoutFragment(this, current.product, current.productIndex, current.checkoutData, step);
		current.getFragmentManager().beginTransaction().replace(current.getId(), next).commit();
	}
}
