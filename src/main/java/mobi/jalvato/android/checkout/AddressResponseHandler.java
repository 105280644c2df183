/*
 * Handles the address reply for step 4: on success it stores the sale_id and moblet_shop_id in the
 * checkout data and moves on to the payment, step 5.
 */
package mobi.jalvato.android.checkout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sale made for the address: the payment follows.
 */
class AddressResponseHandler extends CheckoutResponseHandler
{
	AddressResponseHandler(CheckoutFragment fragment)
	{
		super(fragment, 4);
	}

	@Override
	int onSuccess(JSONObject reply) throws JSONException
	{
		this.fragment.checkoutData.setSaleId(reply.getString("sale_id"));
		this.fragment.checkoutData.setMobletShopId(reply.getString("moblet_shop_id"));
		return 5;
	}
}
