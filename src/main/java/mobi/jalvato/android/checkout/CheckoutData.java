/*
 * Holds every value of one checkout as plain fields, carried from step to step because
 * CheckoutCallback.openStep hands the same instance to each new step. The reply handlers write
 * into it: the login or profile reply fills the session and customer fields, the address reply the
 * sale ids, and the payment reply the seller or the errors. Every text starts as an empty string
 * rather than null, so a step can read a field it hasn't reached; only paymentErrors can be null.
 */
package mobi.jalvato.android.checkout;

import org.json.JSONObject;

/**
 * What the checkout steps gather and what the server answers. Texts start empty.
 */
public class CheckoutData
{
	/**
	 * From the reply's authentication_token; LoginResponseHandler fills it together with the five
	 * customer fields below.
	 */
	private String		authenticationToken = "";
	private String		customerId = "";
	private String		customerName = "";
	private String		customerEmail = "";
	private String		customerPhone = "";
	private String		customerDocumentNumber = "";
	/**
	 * Kept as set; nothing in this class checks the password against its confirmation.
	 */
	private String		password = "";
	private String		passwordConfirmation = "";
	private String		birthDate = "";
	/**
	 * Set from the menu item's product when the login succeeds, just before the address step.
	 */
	private String		productId = "";
	private String		street = "";
	private String		addressNumber = "";
	private String		complement = "";
	private String		zipCode = "";
	/**
	 * From the address reply's sale_id and moblet_shop_id.
	 */
	private String		saleId = "";
	private String		mobletShopId = "";
	private String		cardNumber = "";
	private String		cardName = "";
	private String		cardExpiration = "";
	private String		cardCvv = "";
	private String		cardHash = "";
	/**
	 * From the payment reply's seller_name and seller_email, set only when the payment is
	 * approved.
	 */
	private String		sellerName = "";
	private String		sellerEmail = "";

	/**
	 * PaymentResponseHandler sets paymentSuccessful on an approved reply and paymentErrors, the
	 * reply's errors object, on a refused one; both lead to step 6.
	 */
	private boolean		paymentSuccessful = false;
	private JSONObject	paymentErrors = null;

	/**
	 * Forgets the answer to the last payment before a new request.
	 */
	public void clearResponse()
	{
		// Resets only the payment outcome; the customer, address and sale ids stay, so another
		// attempt at step 5 runs with the same data.
		this.paymentSuccessful = false;
		this.paymentErrors = null;
	}

	public String getAuthenticationToken()
	{
		return this.authenticationToken;
	}

	public void setAuthenticationToken(String authenticationToken)
	{
		this.authenticationToken = authenticationToken;
	}

	public String getCustomerId()
	{
		return this.customerId;
	}

	public void setCustomerId(String customerId)
	{
		this.customerId = customerId;
	}

	public String getCustomerName()
	{
		return this.customerName;
	}

	public void setCustomerName(String customerName)
	{
		this.customerName = customerName;
	}

	public String getCustomerEmail()
	{
		return this.customerEmail;
	}

	public void setCustomerEmail(String customerEmail)
	{
		this.customerEmail = customerEmail;
	}

	public String getCustomerPhone()
	{
		return this.customerPhone;
	}

	public void setCustomerPhone(String customerPhone)
	{
		this.customerPhone = customerPhone;
	}

	public String getCustomerDocumentNumber()
	{
		return this.customerDocumentNumber;
	}

	public void setCustomerDocumentNumber(String customerDocumentNumber)
	{
		this.customerDocumentNumber = customerDocumentNumber;
	}

	public String getPassword()
	{
		return this.password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getPasswordConfirmation()
	{
		return this.passwordConfirmation;
	}

	public void setPasswordConfirmation(String passwordConfirmation)
	{
		this.passwordConfirmation = passwordConfirmation;
	}

	public String getBirthDate()
	{
		return this.birthDate;
	}

	public void setBirthDate(String birthDate)
	{
		this.birthDate = birthDate;
	}

	public String getProductId()
	{
		return this.productId;
	}

	public void setProductId(String productId)
	{
		this.productId = productId;
	}

	public String getStreet()
	{
		return this.street;
	}

	public void setStreet(String street)
	{
		this.street = street;
	}

	public String getAddressNumber()
	{
		return this.addressNumber;
	}

	public void setAddressNumber(String addressNumber)
	{
		this.addressNumber = addressNumber;
	}

	public String getComplement()
	{
		return this.complement;
	}

	public void setComplement(String complement)
	{
		this.complement = complement;
	}

	public String getZipCode()
	{
		return this.zipCode;
	}

	public void setZipCode(String zipCode)
	{
		this.zipCode = zipCode;
	}

	public String getSaleId()
	{
		return this.saleId;
	}

	public void setSaleId(String saleId)
	{
		this.saleId = saleId;
	}

	public String getMobletShopId()
	{
		return this.mobletShopId;
	}

	public void setMobletShopId(String mobletShopId)
	{
		this.mobletShopId = mobletShopId;
	}

	public String getCardNumber()
	{
		return this.cardNumber;
	}

	public void setCardNumber(String cardNumber)
	{
		this.cardNumber = cardNumber;
	}

	public String getCardName()
	{
		return this.cardName;
	}

	public void setCardName(String cardName)
	{
		this.cardName = cardName;
	}

	public String getCardExpiration()
	{
		return this.cardExpiration;
	}

	public void setCardExpiration(String cardExpiration)
	{
		this.cardExpiration = cardExpiration;
	}

	public String getCardCvv()
	{
		return this.cardCvv;
	}

	public void setCardCvv(String cardCvv)
	{
		this.cardCvv = cardCvv;
	}

	public String getCardHash()
	{
		return this.cardHash;
	}

	public void setCardHash(String cardHash)
	{
		this.cardHash = cardHash;
	}

	public String getSellerName()
	{
		return this.sellerName;
	}

	public void setSellerName(String sellerName)
	{
		this.sellerName = sellerName;
	}

	public String getSellerEmail()
	{
		return this.sellerEmail;
	}

	public void setSellerEmail(String sellerEmail)
	{
		this.sellerEmail = sellerEmail;
	}

	public boolean isPaymentSuccessful()
	{
		return this.paymentSuccessful;
	}

	public void setPaymentSuccessful(boolean paymentSuccessful)
	{
		this.paymentSuccessful = paymentSuccessful;
	}

	/**
	 * Null unless the last payment was refused; the object maps each field to its messages.
	 */
	public JSONObject getPaymentErrors()
	{
		return this.paymentErrors;
	}

	public void setPaymentErrors(JSONObject paymentErrors)
	{
		this.paymentErrors = paymentErrors;
	}
}
