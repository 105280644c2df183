/*
 * Keeps the customer's session JSON under the key "session" in the private preferences file
 * "customer"; load parses it back, and isCustomer only checks that load gives an object.
 */
package mobi.jalvato.android.checkout;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in customer's session, kept as JSON.
 */
public class CustomerStorage
{
	private final SharedPreferences preferences;

	public CustomerStorage(Context context)
	{
		this.preferences = context.getSharedPreferences("customer", Context.MODE_PRIVATE);
	}

	public static boolean isCustomer(Context context)
	{
		return new CustomerStorage(context).load() != null;
	}

	/**
	 * The stored session, or null when there is none.
	 */
	public JSONObject load()
	{
		String session = this.preferences.getString("session", null);
		try {
			// Stored text that isn't valid JSON reads as no session rather than an error.
			return session == null ? null : new JSONObject(session);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Stores the session; null signs the customer out.
	 */
	public void save(String session)
	{
		// commit writes before it returns.
		this.preferences.edit().putString("session", session).commit();
	}
}
