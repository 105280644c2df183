/*
 * Walks the checkout fragment against the stub server through sign-in, sign-up, address, card
 * payment and the result page. Each test opens a menu item by position, types into fields and
 * clicks a step's button. It then polls until the next step's form is visible or an error lands on
 * a field. Asserting what a field holds after typing also checks its input mask.
 */
package mobi.jalvato.android.checkout;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import mobi.jalvato.android.app.AppTestCase;
import mobi.jalvato.android.app.MainMenuFragment;
import mobi.jalvato.android.app.UMainActivity;
import mobi.jalvato.android.u788525.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest extends AppTestCase {

    private UMainActivity activity;

    /**
     * Starts the app afresh and clicks the given row of the main menu list, which opens that
     * item's checkout.
     */
    private void open (int item) throws Exception {
        activity = startApp();
        ((ListView) activity.findViewById(R.id.mm_body)).performItemClick(null, item, item);
        idle();
    }

    private EditText input (int id) {
        return (EditText) activity.findViewById(id);
    }

    /**
     * Returns the field's text after any watcher has reformatted it, so callers can assert the
     * mask: eight zip digits come back with a dot and a dash.
     */
    private String type (int id, String text) {
        input(id).setText(text);
        return input(id).getText().toString();
    }

    private String text (int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void submit (int buttonId, int nextFormId) throws Exception {
        activity.findViewById(buttonId).performClick();
        // Polls rather than idling once, because each step waits on a background request to the
        // stub server.
        waitFor(() -> activity.findViewById(nextFormId).getVisibility() == View.VISIBLE);
    }

    private void pay () throws Exception {
        type(R.id.upurchase_edit_text_credit_card_number, "4111111111111111");
        type(R.id.upurchase_edit_text_credit_card_name, "ANA LIMA");
        assertEquals("07/29", type(R.id.upurchase_edit_text_credit_card_expiration, "0729"));
        type(R.id.upurchase_edit_text_credit_card_cvv, "123");
        // Step 2's button submits the card, and the third-step form then shows either the result
        // or the decline.
        submit(R.id.upurchase_button_step_2, R.id.upurchase_third_step_form);
    }

    @Test
    public void signInAddressPaymentAndResult () throws Exception {
        open(0);
        type(R.id.upurchase_edit_text_login_email, "ana@example.com");
        type(R.id.upurchase_edit_text_login_password, "secret1");
        submit(R.id.upurchase_button_step_login, R.id.upurchase_first_step_form);
        // The product cell on the address step shows the chosen item, here item 0.
        assertEquals("Coffee beans, 500 g", text(R.id.ucell_title));
        type(R.id.upurchase_edit_text_street, "Rua das Flores");
        type(R.id.upurchase_edit_text_number, "12");
        assertEquals("01.234-567", type(R.id.upurchase_edit_text_zip_code, "01234567"));
        submit(R.id.upurchase_button_step_1, R.id.upurchase_second_step_form);
        pay();
        // The stub declines payments until approvePayments is set. So the first try fails, and try
        // again returns to the card form.
        assertEquals("The payment was declined", text(R.id.upurchase_text_step_3_payment_error));
        submit(R.id.upurchase_button_step_3_try_again, R.id.upurchase_second_step_form);
        StubServer.approvePayments = true;
        pay();
        // An approved payment hides try again and shows the order number and seller.
        assertEquals(View.GONE, activity.findViewById(R.id.upurchase_button_step_3_try_again).getVisibility());
        assertTrue(text(R.id.upurchase_text_step_3_sale_id).matches("Order number: \\d+"));
        assertEquals("Example Coffee Store", text(R.id.upurchase_text_step_3_seller_name));
        activity.findViewById(R.id.upurchase_button_step_3_finish).performClick();
        idle();
        assertTrue(shown(activity) instanceof MainMenuFragment);
        // Finishing returns to the menu and keeps the customer stored under the email used to sign
        // in.
        assertEquals("ana@example.com", new CustomerStorage(activity).load().getString("customer_email"));
    }

    @Test
    public void signUpTakesCredentialsThenProfile () throws Exception {
        open(1);
        submit(R.id.upurchase_button_step_sign_up, R.id.upurchase_step_sign_up_login_data_form);
        type(R.id.upurchase_edit_text_sign_up_email, "ana@example.com");
        type(R.id.upurchase_edit_text_sign_up_password, "secret2");
        type(R.id.upurchase_edit_text_sign_up_password_confirmation, "secret2");
        activity.findViewById(R.id.upurchase_button_step_sign_up_login_data).performClick();
        // The stub already knows the first email, so its message is set as the field's error. A
        // fresh email then moves on to the profile form.
        waitFor(() -> input(R.id.upurchase_edit_text_sign_up_email).getError() != null);
        assertEquals("has already been taken", input(R.id.upurchase_edit_text_sign_up_email).getError().toString());
        type(R.id.upurchase_edit_text_sign_up_email, "bruno@example.com");
        submit(R.id.upurchase_button_step_sign_up_login_data, R.id.upurchase_step_sign_up_customer_data_form);
        type(R.id.upurchase_edit_text_sign_up_name, "Bruno Costa");
        assertEquals("(11)91234-5678", type(R.id.upurchase_edit_text_sign_up_phone, "11912345678"));
        assertEquals("987.654.321-00", type(R.id.upurchase_edit_text_sign_up_document_number, "98765432100"));
        assertEquals("15/08/1990", type(R.id.upurchase_edit_text_sign_up_birth_date, "15081990"));
        // Completing the profile goes straight to the address step for item 1.
        submit(R.id.upurchase_button_step_sign_up_customer_data, R.id.upurchase_first_step_form);
        assertEquals("Moka pot, 6 cups", text(R.id.ucell_title));
    }

    @Test
    public void aStoredSessionOpensTheAddressWhereServerErrorsShow () throws Exception {
        // A stored token skips sign-in, so the checkout opens on the address form.
        new CustomerStorage(RuntimeEnvironment.getApplication()).save("{\"authentication_token\": \"t1\", \"customer_name\": \"Ana Lima\","
                + " \"customer_email\": \"ana@example.com\", \"customer_phone_number\": \"11987654321\","
                + " \"customer_document_number\": \"12345678909\", \"customer_id\": \"1\"}");
        open(2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.upurchase_first_step_form).getVisibility());
        type(R.id.upurchase_edit_text_street, "Rua das Flores");
        type(R.id.upurchase_edit_text_number, "12");
        type(R.id.upurchase_edit_text_zip_code, "0123");
        activity.findViewById(R.id.upurchase_button_step_1).performClick();
        // A short zip still reaches the stub, which rejects it, and its message shows on the zip
        // field.
        waitFor(() -> input(R.id.upurchase_edit_text_zip_code).getError() != null);
        assertEquals("is invalid", input(R.id.upurchase_edit_text_zip_code).getError().toString());
    }

    @Test
    public void blankFieldsAreFlaggedWithoutARequestAndAWrongPasswordShows () throws Exception {
        open(0);
        activity.findViewById(R.id.upurchase_button_step_login).performClick();
        idle();
        // Blank fields are flagged on the spot, with no fragment tagged "p" added.
        assertEquals("Please fill in this field", input(R.id.upurchase_edit_text_login_email).getError().toString());
        assertNotNull(input(R.id.upurchase_edit_text_login_password).getError());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("p"));
        type(R.id.upurchase_edit_text_login_email, "ana@example.com");
        type(R.id.upurchase_edit_text_login_password, "wrong-password");
        activity.findViewById(R.id.upurchase_button_step_login).performClick();
        // A wrong password is sent, and the server's message lands on the password field, not the
        // email.
        waitFor(() -> "Invalid email or password".equals(String.valueOf(input(R.id.upurchase_edit_text_login_password).getError())));
    }
}
