/*
 * Handles a login reply by copying the session token, five customer fields and the product's id
 * into the checkout data, then opens the address step, step 4. The one-argument constructor binds
 * it to step 1.
 */
package mobi.jalvato.android.checkout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signed-in customer: the session and the product go into the checkout data, then the address.
 */
class LoginResponseHandler extends CheckoutResponseHandler
{
	LoginResponseHandler(CheckoutFragment fragment)
	{
		this(fragment, 1);
	}

	LoginResponseHandler(CheckoutFragment fragment, int step)
	{
		super(fragment, step);
	}

	@Override
	int onSuccess(JSONObject reply) throws JSONException
	{
		CheckoutData data = this.fragment.checkoutData;
		// A missing key throws and the step stays, but the fields set before it keep their new
		// values.
		data.setAuthenticationToken(reply.getString("authentication_token"));
		data.setCustomerId(reply.getString("customer_id"));
		data.setCustomerName(reply.getString("customer_name"));
		data.setCustomerEmail(reply.getString("customer_email"));
		data.setCustomerPhone(reply.getString("customer_phone_number"));
		data.setCustomerDocumentNumber(reply.getString("customer_document_number"));
		data.setProductId(this.fragment.product.getProductId());
		return 4;
	}
}
