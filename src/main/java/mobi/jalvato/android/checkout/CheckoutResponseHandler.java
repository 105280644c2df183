/*
 * Base of the checkout's reply handlers; each subclass is bound to a step number, the step where
 * errors show. onResponse parses the reply and hands it to onSuccess or onErrors. A positive
 * result opens that step through the fragment's callback, and 0 stays.
 */
package mobi.jalvato.android.checkout;

import android.util.Log;

import mobi.jalvato.android.core.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ends the loading, then shows a reply's {"errors": {field: [messages]}} on the step's fields, or
 * takes the reply and moves to the next step.
 */
abstract class CheckoutResponseHandler implements RequestHandler
{
	protected final CheckoutFragment fragment;
	private final int step;

	CheckoutResponseHandler(CheckoutFragment fragment, int step)
	{
		this.fragment = fragment;
		this.step = step;
	}

	@Override
	public void onResponse(int id, String response)
	{
		// A failed request ends the loading and leaves the step as it is.
		try {
			// The loading ends first, so even a reply that can't be parsed leaves no dialog up.
			this.fragment.setLoading(false);
			// A null or non-JSON reply, or a key missing in onSuccess, throws and ends in the log
			// below.
			JSONObject reply = new JSONObject(response);
			JSONObject errors = reply.optJSONObject("errors");
			int next = errors == null ? onSuccess(reply) : onErrors(errors);
			if (next > 0) {
				this.fragment.callback.openStep(this.fragment, next);
			}
		} catch (Exception e) {
			Log.w("Debugg", e);
		}
	}

	/**
	 * Takes the reply into the checkout data and returns the next step.
	 */
	abstract int onSuccess(JSONObject reply) throws JSONException;

	/**
	 * Returns the next step, or 0 to stay on this one with the errors shown.
	 */
	int onErrors(JSONObject errors)
	{
		this.fragment.showServerErrors(this.step, errors);
		return 0;
	}
}
