/*
 * Checks CardHasher by decrypting its output: a fresh RSA key pair is made, the public half goes
 * to the hasher as PEM text, and the hash, once Base64-decoded and decrypted with the private
 * half, must equal the card fields as a query string.
 */
package mobi.jalvato.android.payment;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CardHasherTest {

    @Test
    public void theHashDecryptsToTheCardFields () throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        CardHasher hasher = new CardHasher();
        // Base64.DEFAULT wraps its output and ends it with a newline, so the END line starts on a
        // line of its own.
        hasher.setPublicKey("-----BEGIN PUBLIC KEY-----\n" + Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT) + "-----END PUBLIC KEY-----");
        hasher.setNumber("4111111111111111");
        hasher.setCvv("123");
        hasher.setExpirationMonth("07");
        hasher.setExpirationYear("2029");
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        String card = new String(cipher.doFinal(Base64.decode(hasher.generateHash(), Base64.DEFAULT)), "UTF-8");
        // The value given to setCvv goes out under the name cvc.
        assertEquals("number=4111111111111111&cvc=123&expirationMonth=07&expirationYear=2029", card);
    }
}
