/*
 * Runs a multi-step purchase flow inside one fragment whose single layout holds the login, sign-up
 * credentials, sign-up personal data, address, payment and result forms, with showStep deciding
 * which one is visible. onActivityCreated reads the persisted customer JSON, moves a customer who
 * has a stored token straight to the address step, and calls the show method for the current step.
 * Each show method binds that form's EditTexts into fields, styles them and attaches click
 * listeners. Each submit method copies the inputs into the shared CheckoutData, checks for blanks,
 * and posts form parameters through AppState with a response handler built around this fragment.
 * The show methods rely on activity and cellStyle, which are only set in onActivityCreated.
 */
package mobi.jalvato.android.checkout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.jalvato.android.app.BaseFragment;
import mobi.jalvato.android.app.MaskTextWatcher;
import mobi.jalvato.android.core.AppState;
import mobi.jalvato.android.core.CellStyle;
import mobi.jalvato.android.core.ProductInfo;
import mobi.jalvato.android.core.UCell;
import mobi.jalvato.android.util.BitmapUtils;
import mobi.jalvato.android.payment.CardHasher;
import mobi.jalvato.android.u788525.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This Fragment performs checkout steps.
 * 
 */
public class CheckoutFragment extends BaseFragment
{
	/**
	 * Supplies the baseUrl that every request path is appended to, and receives onFinish with the
	 * fragment manager when the user finishes.
	 */
	protected CheckoutCallback callback;

	/**
	 * Set in onActivityCreated; every show method looks up views through it, so none of them can
	 * run before that call.
	 */
	protected Activity			activity;

	/**
	 * Taken from AppState in onActivityCreated and passed to every UCell styling call that uses
	 * the field.
	 */
	protected CellStyle			cellStyle;

	/**
	 * layoutId is inflated in onCreateView, mainLayoutId is styled by showMainCell, and itemCellId
	 * is the container that addProductCell appends a product cell to; being protected, a subclass
	 * can point them at other resources.
	 */
	protected int				layoutId			= R.layout.upurchase_checkout;
	protected int				mainLayoutId		= R.id.upurchase_main_linear_layout;
	protected int				itemCellId			= R.id.upurchase_item_cell;

	/**
	 * Shown by addProductCell on the address, payment and result steps; the product id is also
	 * copied into checkoutData when a stored session is found.
	 */
	protected ProductInfo		product;
	protected int				productIndex;

	/**
	 * Step numbers: 1 login, 2 sign-up credentials, 3 sign-up personal data, 4 address, 5 payment,
	 * 6 result; showStep and validateStep use the same numbering.
	 */
	protected int				step;

	/**
	 * Each input is bound only by the show method of its own step and stays null until then, so a
	 * submit method works only after its step has been shown.
	 */
	protected EditText			emailInput;
	protected EditText			passwordInput;
	protected EditText			passwordConfirmationInput;

	protected EditText			nameInput;
	protected EditText			phoneInput;
	protected EditText			documentNumberInput;
	protected EditText			birthDateInput;

	protected EditText			streetInput;
	protected EditText			numberInput;
	protected EditText			complementInput;
	protected EditText			zipCodeInput;

	protected EditText			creditCardNumberInput;
	protected EditText			creditCardNameInput;
	protected EditText			creditCardExpirationInput;
	protected EditText			creditCardCvvInput;

	/**
	 * Loaded from CustomerStorage in onActivityCreated; if storage returns null, hasAuthToken
	 * throws inside its try block and reports false.
	 */
	protected JSONObject		sessionJson			= null;

	/**
	 * Holds every value entered and every server result across steps; it is handed on to the next
	 * fragment instance through the constructor.
	 */
	CheckoutData				checkoutData;
	
	/**
	 * Step 1 ignores the passed data and starts from an empty CheckoutData, while any later step
	 * reuses the passed object so values from earlier steps carry over.
	 */
	public CheckoutFragment(CheckoutCallback callback, ProductInfo product, int productIndex, CheckoutData checkoutData, int step) 
	{
		this.callback = callback;
		this.product = product;
		this.productIndex = productIndex;
		this.step = step;

		if (step == 1) {
			this.checkoutData = new CheckoutData();
		}
		else {
			this.checkoutData = checkoutData;
		}
	}

	/**
	 * Check if there is a persisted customer auth token
	 */
	private boolean hasAuthToken()
	{
		// Returns false when sessionJson has no token and also when the lookup throws, for example
		// on a null session.
		boolean hasToken = false;
		try {
			hasToken = this.sessionJson.has("authentication_token");
		} catch (Exception e) {
			Log.w("Debugg", e);
		}
		return hasToken;
	}

	/**
	 * Persist the customer data
	 */
	private void saveCustomerData()
	{
		// Writes the same six keys that loadCustomerData reads back; if a put throws, the partly
		// filled object is still saved.
		JSONObject customer = new JSONObject();
		try {
			customer.put("authentication_token", this.checkoutData.getAuthenticationToken());
			customer.put("customer_name", this.checkoutData.getCustomerName());
			customer.put("customer_email", this.checkoutData.getCustomerEmail());
			customer.put("customer_phone_number", this.checkoutData.getCustomerPhone());
			customer.put("customer_document_number", this.checkoutData.getCustomerDocumentNumber());
			customer.put("customer_id", this.checkoutData.getCustomerId());
		} catch (Exception e) {
			Log.w("Debugg", e);
		}
		// Depends on activity already being set, so this can only run after onActivityCreated.
		CustomerStorage customerStorage = new CustomerStorage(activity.getApplicationContext());
		customerStorage.save(customer.toString());
	}

	/**
	 * Load the persisted customer data into checkoutData
	 */
	private void loadCustomerData()
	{
		// getString throws at the first missing key, so the fields before it are set and the
		// fields after it keep their previous values.
		try {
			this.checkoutData.setAuthenticationToken(this.sessionJson.getString("authentication_token"));
			this.checkoutData.setCustomerName(this.sessionJson.getString("customer_name"));
			this.checkoutData.setCustomerEmail(this.sessionJson.getString("customer_email"));
			this.checkoutData.setCustomerPhone(this.sessionJson.getString("customer_phone_number"));
			this.checkoutData.setCustomerDocumentNumber(this.sessionJson.getString("customer_document_number"));
			this.checkoutData.setCustomerId(this.sessionJson.getString("customer_id"));
		} catch (Exception e) {
			Log.w("Debugg", e);
		}
	}

	/**
	 * This step requests the customer data (email and password) for login or sign up.
	 */
	private void showLoginStep()
	{
		showStep(this.activity, 1);
		//UI element styling
		TextView textAppName = (TextView) this.activity.findViewById(R.id.upurchase_text_login_app_name);
		// Restyles the label and passes its current text back in as the text argument.
		UCell.styleText(textAppName, this.cellStyle, 1, textAppName.getText());

		// emailInput and passwordInput are bound here to the login views and bound again to the
		// sign-up views in showSignUpLoginStep, so validation and server errors mark whichever
		// form was shown last.
		this.emailInput = this.bindEditText(this.activity, R.id.upurchase_edit_text_login_email, this.cellStyle);
		this.passwordInput = this.bindEditText(this.activity, R.id.upurchase_edit_text_login_password, this.cellStyle);

		Button buttonLogin = (Button) this.activity.findViewById(R.id.upurchase_button_step_login);
		UCell.styleText(buttonLogin, this.cellStyle, 6, null);
		buttonLogin.setOnClickListener(new LoginClickListener(this));

		Button buttonSignUp = (Button) this.activity.findViewById(R.id.upurchase_button_step_sign_up);
		UCell.styleText(buttonSignUp, this.cellStyle, 6, null);
		buttonSignUp.setOnClickListener(new SignUpClickListener(this));
	}

	/**
	 * This step requests the customer data (email, password and password confirmation) for sign up.
	 */
	private void showSignUpLoginStep()
	{
		showStep(this.activity, 2);
		//UI element styling
		TextView textLoginData = (TextView) this.activity.findViewById(R.id.upurchase_text_step_sign_up_login_data_explanation);
		UCell.styleText(textLoginData, this.cellStyle, 1, textLoginData.getText());

		this.emailInput = this.bindEditText(this.activity, R.id.upurchase_edit_text_sign_up_email, this.cellStyle);
		this.passwordInput = this.bindEditText(this.activity, R.id.upurchase_edit_text_sign_up_password, this.cellStyle);
		// The confirmation field exists only on this form; submitCustomerData later sends the
		// value stored in checkoutData, not the view.
		this.passwordConfirmationInput = this.bindEditText(this.activity, R.id.upurchase_edit_text_sign_up_password_confirmation, this.cellStyle);

		Button buttonLoginData = (Button) this.activity.findViewById(R.id.upurchase_button_step_sign_up_login_data);
		UCell.styleText(buttonLoginData, this.cellStyle, 6, null);
		buttonLoginData.setOnClickListener(new SignUpDataClickListener(this));
	}

	/**
	 * This step requests the customer data (name, phone, document number and birth date) for sign up.
	 */
	private void showSignUpCustomerStep()
	{
		showStep(this.activity, 3);
		//UI element styling
		TextView textCustomerData = (TextView) this.activity.findViewById(R.id.upurchase_text_step_sign_up_customer_data_explanation);
		UCell.styleText(textCustomerData, this.cellStyle, 1, textCustomerData.getText());

		this.nameInput = this.bindEditText(this.activity, R.id.upurchase_edit_text_sign_up_name, this.cellStyle);
		this.phoneInput = this.bindEditText(this.activity, R.id.upurchase_edit_text_sign_up_phone, this.cellStyle);
		this.documentNumberInput = this.bindEditText(this.activity, R.id.upurchase_edit_text_sign_up_document_number, this.cellStyle);
		this.birthDateInput = this.bindEditText(this.activity, R.id.upurchase_edit_text_sign_up_birth_date, this.cellStyle);

		// The masks only shape what the user sees; submitCustomerData strips non-digits from phone
		// and document and turns slashes into hyphens in the birth date, so "(11)98765-4321" is
		// sent as "11987654321" and "01/02/1990" as "01-02-1990".
		this.phoneInput.addTextChangedListener(new MaskTextWatcher("(##)#####-####"));
		this.documentNumberInput.addTextChangedListener(new MaskTextWatcher("###.###.###-##"));
		this.birthDateInput.addTextChangedListener(new MaskTextWatcher("##/##/####"));

		Button buttonCustomerData = (Button) this.activity.findViewById(R.id.upurchase_button_step_sign_up_customer_data);
		UCell.styleText(buttonCustomerData, this.cellStyle, 6, null);
		buttonCustomerData.setOnClickListener(new CustomerDataClickListener(this));
	}

	/**
	 * This step requests customer address information.
	 */
	private void showAddressStep()
	{
		// Persists whatever customer data checkoutData holds at this point, either loaded from the
		// session or gathered during sign-up, so the next checkout can skip login. popBackStack
		// then removes the top entry of the fragment manager's back stack, and this runs
		// asynchronously.
		saveCustomerData();
		getFragmentManager().popBackStack();
		showStep(this.activity, 4);

		TextView textCount = (TextView) this.activity.findViewById(R.id.upurchase_text_step_1_counter);
		UCell.styleText(textCount, this.cellStyle, 1, textCount.getText());

		TextView textExplanation = (TextView) this.activity.findViewById(R.id.upurchase_text_step_1_explanation);
		UCell.styleText(textExplanation, this.cellStyle, 1, textExplanation.getText());

		// Adds a new product cell to the item container on every call.
		this.addProductCell(this.activity);

		this.streetInput = this.bindEditText(this.activity, R.id.upurchase_edit_text_street, this.cellStyle);
		this.numberInput = this.bindEditText(this.activity, R.id.upurchase_edit_text_number, this.cellStyle);
		this.complementInput = this.bindEditText(this.activity, R.id.upurchase_edit_text_complement, this.cellStyle);
		this.zipCodeInput = this.bindEditText(this.activity, R.id.upurchase_edit_text_zip_code, this.cellStyle);
		// Typed as "12.345-678"; submitAddress strips non-digits, so "12345678" is what gets sent.
		this.zipCodeInput.addTextChangedListener(new MaskTextWatcher("##.###-###"));

		Button buttonStep1 = (Button) this.activity.findViewById(R.id.upurchase_button_step_1);
		UCell.styleText(buttonStep1, this.cellStyle, 6, null);
		buttonStep1.setOnClickListener(new AddressClickListener(this));
	}

	/**
	 * Utility method to find the EditText and apply some style.
	 */
	private EditText bindEditText(Activity activity, int targetViewId, CellStyle cellStyle)
	{
		EditText targetEditText = (EditText) activity.findViewById(targetViewId);
		UCell.styleInput(targetEditText, cellStyle, 1);
		return targetEditText;
	}

	/**
	 * Generates the card hash sent with the payment request.
	 */
	private String encryptCardHash(String cardNumber, String month, String year, String cvv)
	{
		// Stays the empty string if generateHash throws, and the caller stores whatever comes
		// back.
		String cardHash = "";
		CardHasher cardHasher = new CardHasher();

		cardHasher.setCvv(cvv);
		cardHasher.setNumber(cardNumber);
		cardHasher.setExpirationMonth(month);
		cardHasher.setExpirationYear(year);

		// The PEM text is built with a newline after each line, which is the layout that PEM
		// readers expect.
		cardHasher.setPublicKey("-----BEGIN PUBLIC KEY-----\n" + "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwAgauHm4JCCEYOFQlC6S\n" + "ZbqXeeIRw6f0NAPKursi41buOF1leViTKXgrxEHKUXSvOF36ZUvXzkQJ1+jg57nT\n"
				+ "Qs80EfBts2RyyN5KJ+4rv0ntz/NHW0fXZHSCnl/k/DLkT+8eTJWj98+IT5Ex+ZXv\n" + "BtGHtejAND271u/7q6R+tw6ZczJmsg2QMUxlBKZXYoY9sM5JxrEp2a5apyQfp70p\n" + "yAmSD7FHnOeXER7XmsYFZ2Ub/UalY5KiMJc2e0dQmn1SSBEr5GwWgB9TRPB19YFV\n"
				+ "0iNMlATDvCQOASQRH0JYpZcY/9W1XL5UQefzEeXuJwzCKufIKtAI0wcdbK48QL51\n" + "+QIDAQAB\n" + "-----END PUBLIC KEY-----");
		try {
			// Newlines are removed so the hash travels as a single-line form value.
			cardHash = cardHasher.generateHash().replaceAll("\n", "");
		} catch (Exception e) {
			Log.w("Debugg", e);
		}
		Log.w("Debugg", " --- Card Hash ---");
		return cardHash;
	}

	/**
	 * This method configures UI for a given step by showing and hiding some layout elements.
	 */
	private void showStep(Activity activity, int step)
	{
		LinearLayout stepLoginForm = (LinearLayout) activity.findViewById(R.id.upurchase_step_login_form);
		LinearLayout stepSignUpLoginDataForm = (LinearLayout) activity.findViewById(R.id.upurchase_step_sign_up_login_data_form);
		LinearLayout stepSignUpCustomerDataForm = (LinearLayout) activity.findViewById(R.id.upurchase_step_sign_up_customer_data_form);
		LinearLayout firstStepForm = (LinearLayout) activity.findViewById(R.id.upurchase_first_step_form);
		LinearLayout secondStepForm = (LinearLayout) activity.findViewById(R.id.upurchase_second_step_form);
		LinearLayout thirdStepForm = (LinearLayout) activity.findViewById(R.id.upurchase_third_step_form);

		// Hides the login form, both sign-up forms and the payment form, then shows the form that
		// matches the step; the address and result forms are only ever made visible here and never
		// hidden, so their starting visibility comes from the layout.
		stepLoginForm.setVisibility(View.GONE);
		stepSignUpLoginDataForm.setVisibility(View.GONE);
		stepSignUpCustomerDataForm.setVisibility(View.GONE);
		secondStepForm.setVisibility(View.GONE);

		if (step == 1) {
			stepLoginForm.setVisibility(View.VISIBLE);
		} else if (step == 2) {
			stepSignUpLoginDataForm.setVisibility(View.VISIBLE);
		} else if (step == 3) {
			stepSignUpCustomerDataForm.setVisibility(View.VISIBLE);
		} else if (step == 4) {
			firstStepForm.setVisibility(View.VISIBLE);
		} else if (step == 5) {
			secondStepForm.setVisibility(View.VISIBLE);
		} else if (step == 6) {
			thirdStepForm.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This step requests credit card data to be sent to a payment processor.
	 */
	private void showPaymentStep()
	{
		showStep(this.activity, 5);

		TextView textCount = (TextView) this.activity.findViewById(R.id.upurchase_text_step_2_counter);
		UCell.styleText(textCount, this.cellStyle, 1, textCount.getText());

		TextView textExplanation = (TextView) this.activity.findViewById(R.id.upurchase_text_step_2_explanation);
		TextView textPaymentMessage = (TextView) this.activity.findViewById(R.id.upurchase_text_step_2_payment_method_message);

		UCell.styleText(textExplanation, this.cellStyle, 1, textExplanation.getText());
		UCell.styleText(textPaymentMessage, this.cellStyle, 1, textPaymentMessage.getText());

		// Uses the activity field directly, the same object that the other show methods pass
		// explicitly.
		this.addProductCell(activity);

		this.creditCardNumberInput = this.bindEditText(this.activity, R.id.upurchase_edit_text_credit_card_number, cellStyle);
		this.creditCardNameInput = this.bindEditText(this.activity, R.id.upurchase_edit_text_credit_card_name, cellStyle);
		this.creditCardExpirationInput = this.bindEditText(this.activity, R.id.upurchase_edit_text_credit_card_expiration, cellStyle);
		this.creditCardCvvInput = this.bindEditText(this.activity, R.id.upurchase_edit_text_credit_card_cvv, cellStyle);

		// Typed as "MM/YY"; submitPayment splits this value on the slash.
		this.creditCardExpirationInput.addTextChangedListener(new MaskTextWatcher("##/##"));

		Button buttonStep2 = (Button) this.activity.findViewById(R.id.upurchase_button_step_2);
		UCell.styleText(buttonStep2, this.cellStyle, 6, null);
		buttonStep2.setOnClickListener(new PaymentClickListener(this));
	}

	/**
	 * This step shows the result of previous communication with the merchant and payment processor.
	 * On success, the sale id and seller details are displayed. On error, the first error message returned is shown.
	 */
	private void showResultStep()
	{
		showStep(this.activity, 6);
		this.addProductCell(activity);

		Button buttonFinish = (Button) this.activity.findViewById(R.id.upurchase_button_step_3_finish);

		ImageView finishImage = (ImageView) this.activity.findViewById(R.id.upurchase_image_step_3_payment_status);

		TextView textCount = (TextView) this.activity.findViewById(R.id.upurchase_text_step_3_counter);
		UCell.styleText(textCount, this.cellStyle, 1, textCount.getText());

		TextView textPaymentStatus = (TextView) this.activity.findViewById(R.id.upurchase_text_step_3_payment_status);

		// The success flag and the seller and sale fields are read from checkoutData, where the
		// payment response is expected to have put them.
		if (this.checkoutData.isPaymentSuccessful()) {
			View divider = this.activity.findViewById(R.id.upurchase_step_3_divider_2);
			TextView saleId = (TextView) this.activity.findViewById(R.id.upurchase_text_step_3_sale_id);
			TextView seller = (TextView) this.activity.findViewById(R.id.upurchase_text_step_3_seller);
			TextView sellerName = (TextView) this.activity.findViewById(R.id.upurchase_text_step_3_seller_name);
			TextView sellerEmail = (TextView) this.activity.findViewById(R.id.upurchase_text_step_3_seller_email);
			TextView sellerContact = (TextView) this.activity.findViewById(R.id.upurchase_text_step_3_seller_contact);

			divider.setVisibility(View.VISIBLE);

			UCell.styleText(textPaymentStatus, this.cellStyle, 1, this.activity.getString(R.string.text_step_3_payment_status_success));
			// The sale id is appended to the localized label, so an id of 42 shows as the label
			// followed by "42".
			UCell.styleText(saleId, this.cellStyle, 1, this.activity.getString(R.string.text_step_3_sale_id) + this.checkoutData.getSaleId());
			UCell.styleText(seller, this.cellStyle, 1, this.activity.getString(R.string.text_step_3_seller));
			UCell.styleText(sellerName, this.cellStyle, 1, this.checkoutData.getSellerName());
			UCell.styleText(sellerEmail, this.cellStyle, 1, this.checkoutData.getSellerEmail());
			UCell.styleText(sellerContact, this.cellStyle, 1, this.activity.getString(R.string.text_step_3_seller_contact));

			finishImage.setImageResource(R.drawable.ic_confirm);
			UCell.styleText(buttonFinish, this.cellStyle, 6, this.activity.getString(R.string.button_step_3_finish));
		} else {
			JSONObject paymentError = this.checkoutData.getPaymentErrors();
			String errorMessage = null;
			try {
				// Reads the array under whichever key the iterator returns first and shows its
				// first entry, so {"card":["declined"]} shows "declined"; with a null or empty
				// errors object, the exception is logged and errorMessage stays null.
				JSONArray errorMessages = paymentError.getJSONArray(paymentError.keys().next());
				errorMessage = errorMessages.get(0).toString();
			} catch (Exception e) {
				Log.w("Debugg", e);
			}
			TextView textPaymentError = (TextView) this.activity.findViewById(R.id.upurchase_text_step_3_payment_error);
			UCell.styleText(textPaymentStatus, this.cellStyle, 1, this.activity.getString(R.string.text_step_3_payment_status_fail));
			UCell.styleText(textPaymentError, this.cellStyle, 1, errorMessage);
			UCell.styleText(buttonFinish, this.cellStyle, 6, this.activity.getString(R.string.button_step_3_cancel));

			Button buttonTryAgain = (Button) this.activity.findViewById(R.id.upurchase_button_step_3_try_again);
			UCell.styleText(buttonTryAgain, this.cellStyle, 6, this.activity.getString(R.string.button_step_3_try_again));
			// The try-again button is wired only on failure.
			buttonTryAgain.setOnClickListener(new TryAgainClickListener(this));
		}
		// The finish button is wired in both branches, with the success label or the cancel label.
		buttonFinish.setOnClickListener(new FinishClickListener(this));
	}

	/**
	 * OnClick for login
	 */
	final void submitLogin()
	{
		// Inputs are copied into checkoutData before validation because validateStep reads
		// checkoutData, not the views.
		this.checkoutData.setCustomerEmail(this.emailInput.getText().toString());
		this.checkoutData.setPassword(this.passwordInput.getText().toString());
		if (validateStep(1)) {
			setLoading(true);
			// Clears the earlier response before the new request so the handler starts from a
			// clean state.
			this.checkoutData.clearResponse();

			// The capacity is only an initial size hint; the list grows as needed.
			List<NameValuePair> params = new ArrayList<NameValuePair>(5);

			try {
				params.add(new BasicNameValuePair("email", this.checkoutData.getCustomerEmail()));
				params.add(new BasicNameValuePair("password", this.checkoutData.getPassword()));
				// If any value here throws, for example a null app id, params becomes null and the
				// request is still sent with null parameters.
				params.add(new BasicNameValuePair("app_id", AppState.getInstance().getAppId().toString()));
			} catch (Exception e) {
				params = null;
			}
			LoginResponseHandler loginResponseHandler = new LoginResponseHandler(this);
			// The URL is callback.baseUrl plus the path; the other arguments go to AppState
			// unchanged, and loginResponseHandler receives the reply.
			AppState.getInstance().sendRequest(0, callback.baseUrl + "customers/sign_in", null, 2, loginResponseHandler, params);
		}
	}

	/**
	 * OnClick for sign up
	 */
	final void submitSignUp()
	{
		// Sends only the credentials to the sign-up endpoint; submitCustomerData later posts the
		// same credentials again to the same path together with the personal data.
		this.checkoutData.setCustomerEmail(this.emailInput.getText().toString());
		this.checkoutData.setPassword(this.passwordInput.getText().toString());
		this.checkoutData.setPasswordConfirmation(this.passwordConfirmationInput.getText().toString());
		if (validateStep(2)) {
			setLoading(true);
			this.checkoutData.clearResponse();

			List<NameValuePair> params = new ArrayList<NameValuePair>(5);

			try {
				params.add(new BasicNameValuePair("app_id", AppState.getInstance().getAppId().toString()));
				params.add(new BasicNameValuePair("email", this.checkoutData.getCustomerEmail()));
				params.add(new BasicNameValuePair("password", this.checkoutData.getPassword()));
				params.add(new BasicNameValuePair("password_confirmation", this.checkoutData.getPasswordConfirmation()));
			} catch (Exception e) {
				params = null;
			}
			SignUpResponseHandler signUpResponseHandler = new SignUpResponseHandler(this);
			AppState.getInstance().sendRequest(0, callback.baseUrl + "customers/sign_up", null, 2, signUpResponseHandler, params);
		}
	}

	/**
	 * OnClick for sign up data
	 */
	final void submitCustomerData()
	{
		this.checkoutData.setCustomerName(this.nameInput.getText().toString());
		this.checkoutData.setCustomerPhone(this.phoneInput.getText().toString());
		this.checkoutData.setCustomerDocumentNumber(this.documentNumberInput.getText().toString());
		this.checkoutData.setBirthDate(this.birthDateInput.getText().toString());
		if (validateStep(3)) {
			setLoading(true);
			this.checkoutData.clearResponse();

			List<NameValuePair> params = new ArrayList<NameValuePair>(5);

			try {
				params.add(new BasicNameValuePair("app_id", AppState.getInstance().getAppId().toString()));
				params.add(new BasicNameValuePair("email", this.checkoutData.getCustomerEmail()));
				params.add(new BasicNameValuePair("password", this.checkoutData.getPassword()));
				params.add(new BasicNameValuePair("password_confirmation", this.checkoutData.getPasswordConfirmation()));
				params.add(new BasicNameValuePair("name", this.checkoutData.getCustomerName()));
				// The phone and document are stored masked and sent as digits only; the birth date
				// goes from "dd/mm/yyyy" form to hyphens.
				params.add(new BasicNameValuePair("contact_value", this.checkoutData.getCustomerPhone().replaceAll("\\D", "")));
				params.add(new BasicNameValuePair("document_number", this.checkoutData.getCustomerDocumentNumber().replaceAll("\\D", "")));
				params.add(new BasicNameValuePair("birth_date", this.checkoutData.getBirthDate().replace("/", "-")));
			} catch (Exception e) {
				params = null;
			}
			CustomerResponseHandler customerResponseHandler = new CustomerResponseHandler(this);
			AppState.getInstance().sendRequest(0, callback.baseUrl + "customers/sign_up", null, 2, customerResponseHandler, params);
		}
	}

	/**
	 * OnClick for address
	 */
	final void submitAddress()
	{
		// Complement is copied but not validated, so it may be empty.
		this.checkoutData.setStreet(this.streetInput.getText().toString());
		this.checkoutData.setAddressNumber(this.numberInput.getText().toString());
		this.checkoutData.setComplement(this.complementInput.getText().toString());
		this.checkoutData.setZipCode(this.zipCodeInput.getText().toString());
		if (validateStep(4)) {
			setLoading(true);
			this.checkoutData.clearResponse();

			List<NameValuePair> params = new ArrayList<NameValuePair>(9);
			try {

				params.add(new BasicNameValuePair("street", this.checkoutData.getStreet()));
				params.add(new BasicNameValuePair("number", this.checkoutData.getAddressNumber()));
				params.add(new BasicNameValuePair("complement", this.checkoutData.getComplement()));
				params.add(new BasicNameValuePair("zip_code", this.checkoutData.getZipCode().replaceAll("\\D", "")));
				params.add(new BasicNameValuePair("customer_email", this.checkoutData.getCustomerEmail()));
				params.add(new BasicNameValuePair("customer_name", this.checkoutData.getCustomerName()));
				params.add(new BasicNameValuePair("customer_document_number", this.checkoutData.getCustomerDocumentNumber().replaceAll("\\D", "")));
				// product_id and customer_id come from checkoutData; onActivityCreated sets both
				// when a stored session exists.
				params.add(new BasicNameValuePair("product_id", this.checkoutData.getProductId()));
				params.add(new BasicNameValuePair("customer_id", this.checkoutData.getCustomerId()));
			} catch (Exception e) {
				params = null;
			}
			AddressResponseHandler addressResponseHandler = new AddressResponseHandler(this);

			AppState.getInstance().sendRequest(0, callback.baseUrl + "sales/new_single_simple", null, 2, addressResponseHandler, params);
		}
	}

	/**
	 * OnClick for payment
	 */
	final void submitPayment()
	{
		this.checkoutData.setCardNumber(this.creditCardNumberInput.getText().toString());
		this.checkoutData.setCardName(this.creditCardNameInput.getText().toString());
		this.checkoutData.setCardExpiration(this.creditCardExpirationInput.getText().toString());
		this.checkoutData.setCardCvv(this.creditCardCvvInput.getText().toString());
		String cardExpirationMonth = "";
		String cardExpirationYear = "";
		try {
			// "05/27" splits into month "05" and year "2027" because "20" is prefixed; input with
			// no slash throws here, which is logged, and both values stay "".
			String[] expirationFields = this.checkoutData.getCardExpiration().split("/");
			cardExpirationMonth = expirationFields[0];
			cardExpirationYear = "20" + expirationFields[1];
		} catch (Exception e) {
			Log.w("Debugg", e);
		}
		
		// The hash is built before validation, so it is computed even when the card fields are
		// blank.
		String cardHash = encryptCardHash(this.checkoutData.getCardNumber(), cardExpirationMonth, cardExpirationYear, this.checkoutData.getCardCvv());
		this.checkoutData.setCardHash(cardHash);
		if (validateStep(5)) {
			setLoading(true);
			this.checkoutData.clearResponse();

			// Only four parameters are added despite the initial capacity of nine.
			List<NameValuePair> params = new ArrayList<NameValuePair>(9);

			try {
				params.add(new BasicNameValuePair("sale_id", this.checkoutData.getSaleId()));
				params.add(new BasicNameValuePair("moblet_shop_id", this.checkoutData.getMobletShopId()));
				params.add(new BasicNameValuePair("credit_card_hash", this.checkoutData.getCardHash()));
				params.add(new BasicNameValuePair("payment_customer_name", this.checkoutData.getCardName()));
			} catch (Exception e) {
				params = null;
			}
			PaymentResponseHandler paymentResponseHandler = new PaymentResponseHandler(this);
			AppState.getInstance().sendRequest(0, callback.baseUrl + "sales/integrator_payment_method/moip/create_and_pay_sale", null, 2, paymentResponseHandler, params);
		}
	}


	/**
	 * OnClick for finishing the checkout process
	 */
	final void finishCheckout()
	{
		// Hands control back to the callback with this fragment's manager.
		callback.onFinish(getFragmentManager());
	}

	/**
	 * This method applies the cell style to the main linear layout.
	 */
	private void showMainCell()
	{
		// Uses getActivity and fetches the cell style from AppState again instead of reading the
		// fields.
		LinearLayout layout = (LinearLayout) this.getActivity().findViewById(mainLayoutId);
		CellStyle cellStyle = AppState.getInstance().getCellStyle();
		UCell.styleLayout(layout, cellStyle, 1, 1);
	}

	/**
	 * This method adds the product cell to the form using generic method in UCell.
	 */
	private void addProductCell(Activity activity)
	{
		// The container is never cleared here, so every call appends one more cell.
		LinearLayout itemCell = (LinearLayout) activity.findViewById(itemCellId);

		itemCell.setVisibility(View.VISIBLE);
		int width = UCell.getImageWidth();
		int height = UCell.getImageHeight();

		Bitmap image = BitmapUtils.loadBitmap(this.product.getImageUrl(), width, height, 2);
		// The low bit of productIndex picks the variant, so index 4 gives 0 and index 7 gives 1.
		UCell child = UCell.create(activity, itemCell, product.getLayoutType(), this.productIndex & 1);
		child.bind(product, this.productIndex, image, height);
		itemCell.addView(child);
	}

	/**
	 * Before sending requests to the server, this method performs some field validations.
	 */
	private boolean validateStep(int step)
	{
		// Every field is checked on its own, so all blank fields get an error in one pass rather
		// than only the first one. Only empty strings count as blank: "  " passes.
		boolean validated = true;
		// getResources needs the fragment to be attached, which holds while a submit is triggered
		// from its own views.
		CharSequence messageWarningFillBlankField = getResources().getText(R.string.error_blank_field);
		if (step == 1) {
			if (this.checkoutData.getCustomerEmail().isEmpty()) {
				validated = false;
				this.emailInput.setError(messageWarningFillBlankField);
			}

			if (this.checkoutData.getPassword().isEmpty()) {
				validated = false;
				this.passwordInput.setError(messageWarningFillBlankField);
			}
		}

		else if (step == 2) {
			if (this.checkoutData.getCustomerEmail().isEmpty()) {
				validated = false;
				this.emailInput.setError(messageWarningFillBlankField);
			}

			if (this.checkoutData.getPassword().isEmpty()) {
				validated = false;
				this.passwordInput.setError(messageWarningFillBlankField);
			}

			if (this.checkoutData.getPasswordConfirmation().isEmpty()) {
				validated = false;
				this.passwordConfirmationInput.setError(messageWarningFillBlankField);
			}
		}

		else if (step == 3) {
			if (this.checkoutData.getCustomerName().isEmpty()) {
				validated = false;
				this.nameInput.setError(messageWarningFillBlankField);
			}

			if (this.checkoutData.getCustomerPhone().isEmpty()) {
				validated = false;
				this.phoneInput.setError(messageWarningFillBlankField);
			}

			if (this.checkoutData.getCustomerDocumentNumber().isEmpty()) {
				validated = false;
				this.documentNumberInput.setError(messageWarningFillBlankField);
			}

			if (this.checkoutData.getBirthDate().isEmpty()) {
				validated = false;
				this.birthDateInput.setError(messageWarningFillBlankField);
			}
		}

		else if (step == 4) {
			if (this.checkoutData.getStreet().isEmpty()) {
				validated = false;
				this.streetInput.setError(messageWarningFillBlankField);
			}

			if (this.checkoutData.getAddressNumber().isEmpty()) {
				validated = false;
				this.numberInput.setError(messageWarningFillBlankField);
			}

			// The complement is not required here.
			if (this.checkoutData.getZipCode().isEmpty()) {
				validated = false;
				this.zipCodeInput.setError(messageWarningFillBlankField);
			}
		}

		else if (step == 5) {
			if (this.checkoutData.getCardNumber().isEmpty()) {
				validated = false;
				this.creditCardNumberInput.setError(messageWarningFillBlankField);
			}

			if (this.checkoutData.getCardName().isEmpty()) {
				validated = false;
				this.creditCardNameInput.setError(messageWarningFillBlankField);
			}

			if (this.checkoutData.getCardExpiration().isEmpty()) {
				validated = false;
				this.creditCardExpirationInput.setError(messageWarningFillBlankField);
			}

			if (this.checkoutData.getCardCvv().isEmpty()) {
				validated = false;
				this.creditCardCvvInput.setError(messageWarningFillBlankField);
			}
		}

		else {
			// Any step outside 1 to 5 is rejected, so the result step never submits anything.
			validated = false;
		}
		return validated;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(this.layoutId, container, false);
	}

	/**
	 * This method shows errors produced by the server.
	 */
	public void showServerErrors(int step, JSONObject errors)
	{
		// Each step reads only its own error keys; a missing key throws a JSONException that is
		// swallowed, which leaves that field unmarked, and step 5 has no case at all.
		if (step == 1) {
			try {
				JSONArray emailError = errors.getJSONArray("email");
				this.emailInput.setError(emailError.get(0).toString());
				// For login, the email message is placed on both the email and password fields.
				this.passwordInput.setError(emailError.get(0).toString());
			} catch (Exception e) {}

		}

		else if (step == 2) {
			try {
				JSONArray emailError = errors.getJSONArray("email");
				this.emailInput.setError(emailError.get(0).toString());
			} catch (Exception e) {}

			try {
				JSONArray passwordError = errors.getJSONArray("password");
				this.passwordInput.setError(passwordError.get(0).toString());
				this.passwordConfirmationInput.setError(passwordError.get(0).toString());
			} catch (Exception e) {}
		}

		else if (step == 3) {
			try {
				JSONArray nameError = errors.getJSONArray("name");
				this.nameInput.setError(nameError.get(0).toString());
			} catch (Exception e) {}

			try {
				// Phone and address errors arrive under dotted keys naming the nested attribute,
				// such as "customer_address.street".
				JSONArray phoneError = errors.getJSONArray("customer_contacts.contact_value");
				this.phoneInput.setError(phoneError.get(0).toString());
			} catch (Exception e) {}

			try {
				JSONArray documentError = errors.getJSONArray("document_number");
				this.documentNumberInput.setError(documentError.get(0).toString());
			} catch (Exception e) {}

			try {
				JSONArray birthError = errors.getJSONArray("birth_date");
				this.birthDateInput.setError(birthError.get(0).toString());
			} catch (Exception e) {}
		}

		else if (step == 4) {
			try {
				JSONArray streetError = errors.getJSONArray("customer_address.street");
				this.streetInput.setError(streetError.get(0).toString());
			} catch (Exception e) {}

			try {
				JSONArray numberError = errors.getJSONArray("customer_address.number");
				this.numberInput.setError(numberError.get(0).toString());
			} catch (Exception e) {}

			try {
				JSONArray complementError = errors.getJSONArray("customer_address.complement");
				this.complementInput.setError(complementError.get(0).toString());
			} catch (Exception e) {}

			try {
				JSONArray zipCodeError = errors.getJSONArray("customer_address.zip_code");
				this.zipCodeInput.setError(zipCodeError.get(0).toString());
			} catch (Exception e) {}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// Sets activity, cellStyle and sessionJson first, because every show method and
		// hasAuthToken rely on them.
		super.onActivityCreated(savedInstanceState);

		this.activity = getActivity();
		this.cellStyle = AppState.getInstance().getCellStyle();
		CustomerStorage customerStorage = new CustomerStorage(activity.getApplicationContext());
		this.sessionJson = customerStorage.load();

		// A customer with a persisted session skips the login and sign up steps
		if (hasAuthToken() && this.step <= 3) {
			this.loadCustomerData();
			this.checkoutData.setProductId(this.product.getProductId());
			this.step = 4;
		}

		// Shows the form for the resulting step; a step outside 1 to 6 shows no form.
		if (step == 1) {
			if (hasAuthToken()) {
				loadCustomerData();
				this.checkoutData.setProductId(this.product.getProductId());
				this.step = 5;
				showAddressStep();
			} else {
				showLoginStep();
			}
		} else if (step == 2) {
			showSignUpLoginStep();
		} else if (step == 3) {
			showSignUpCustomerStep();
		} else if (step == 4) {
			showAddressStep();
		} else if (step == 5) {
			showPaymentStep();
		} else if (step == 6) {
			showResultStep();
		}

		// Styles the main layout last, whatever step was shown.
		this.showMainCell();
	}
	
}
