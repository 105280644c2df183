/*
 * Handles the payment reply for step 5; approval and refusal alike lead to the result step, step
 * 6.
 */
package mobi.jalvato.android.checkout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment's outcome, approved with the seller or refused with its errors: the result follows.
 */
class PaymentResponseHandler extends CheckoutResponseHandler
{
	PaymentResponseHandler(CheckoutFragment fragment)
	{
		super(fragment, 5);
	}

	@Override
	int onSuccess(JSONObject reply) throws JSONException
	{
		this.fragment.checkoutData.setPaymentSuccessful(true);
		this.fragment.checkoutData.setSellerName(reply.getString("seller_name"));
		this.fragment.checkoutData.setSellerEmail(reply.getString("seller_email"));
		return 6;
	}

	@Override
	int onErrors(JSONObject errors)
	{
		// Unlike the base, a refusal is stored in the checkout data instead of shown on step 5's
		// fields.
		this.fragment.checkoutData.setPaymentErrors(errors);
		return 6;
	}
}
