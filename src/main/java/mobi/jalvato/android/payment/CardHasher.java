/*
 * Collects the card's number, CVV, expiry month and year and a PEM public key through setters, and
 * generateHash turns them into one RSA-encrypted Base64 text. The key must be set before
 * generateHash, or the replace throws. Unset card fields go into the plaintext as "null".
 */
package mobi.jalvato.android.payment;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts the card's fields with the payment processor's public key, so that only the
 * processor reads them.
 */
public class CardHasher {
    private String number;
    private String cvv;
    private String expirationMonth;
    private String expirationYear;
    private String publicKey;

    public void setNumber (String number) {
        this.number = number;
    }

    public void setCvv (String cvv) {
        this.cvv = cvv;
    }

    public void setExpirationMonth (String expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public void setExpirationYear (String expirationYear) {
        this.expirationYear = expirationYear;
    }

    /**
     * @param publicKey an RSA key in PEM form
     */
    public void setPublicKey (String publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * RSA/ECB/PKCS1Padding over the card's fields, in Base64 with line breaks.
     */
    public String generateHash () throws Exception {
        // Strips the BEGIN and END marker lines, and DEFAULT decoding ignores the newlines left
        // behind. The remaining bytes must form an X.509 SubjectPublicKeyInfo for generatePublic
        // to accept them.
        String pem = publicKey.replaceAll("-----[A-Z ]+-----", "");
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(pem, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        String card = "number=" + number + "&cvc=" + cvv + "&expirationMonth=" + expirationMonth + "&expirationYear=" + expirationYear;
        return Base64.encodeToString(cipher.doFinal(card.getBytes("UTF-8")), Base64.DEFAULT);
    }
}
