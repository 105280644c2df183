/*
 * Handles the credentials reply for step 2: success, and errors that name neither email nor
 * password, both move on to the profile, step 3.
 */
package mobi.jalvato.android.checkout;

import org.json.JSONObject;

/**
 * The credentials alone: the profile step follows unless the email or password is refused.
 */
class SignUpResponseHandler extends CheckoutResponseHandler
{
	SignUpResponseHandler(CheckoutFragment fragment)
	{
		super(fragment, 2);
	}

	@Override
	int onSuccess(JSONObject reply)
	{
		return 3;
	}

	@Override
	int onErrors(JSONObject errors)
	{
		return errors.has("email") || errors.has("password") ? super.onErrors(errors) : 3;
	}
}
