/*
 * Reversibly encrypts strings with Triple DES under one fixed key, returns them as hex text, and
 * can reverse that. Two ciphers, one per direction, are built once in the static block and shared.
 * Encode and decode are synchronized on the class so no two callers use a cipher at the same time.
 */
package org.lanvitia.manager.base.utils;

import com.northpool.commons.bits.HexUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class PasswordCrypoUtil {

    /**
     * Only the first 24 bytes of this string, in the platform default charset, form the key.
     * Changing it makes every previously encoded value undecodable.
     */
    final static String DESedeKey = "DESEDE_KEY_PLACEHOLDER_CHANGE_ME_0000000000";

    final static Cipher encodeCipher;
    final static Cipher decodeCipher;

    static {
        try {
            DESedeKeySpec desKeySpec = new DESedeKeySpec(DESedeKey.getBytes());
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");
            SecretKey convertSecretKey = factory.generateSecret(desKeySpec);
            encodeCipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            decodeCipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            encodeCipher.init(Cipher.ENCRYPT_MODE, convertSecretKey);
            decodeCipher.init(Cipher.DECRYPT_MODE, convertSecretKey);
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeySpecException e) {
            e.printStackTrace();
            // Any setup failure is rethrown unchecked from the static initializer, so the class
            // fails to load and every later use of it fails.
            throw new RuntimeException(e);
        }
    }

    public static synchronized String encode(String password) {
        byte[] result = null;
        try {
            // ECB with PKCS5 padding rounds the input up to the next multiple of 8 bytes: an
            // 11-byte input becomes 16 bytes, which is 32 hex characters.
            result = encodeCipher.doFinal(password.getBytes());
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return HexUtils.bytesToHexString(result);
    }

    public static synchronized String decode(String passwordEncode) {
        byte[] result = null;
        try {
            // Input whose byte length is not a multiple of 8 fails with IllegalBlockSizeException,
            // rethrown unchecked. The result is read back in the default charset, so a round trip
            // needs the same charset as encode.
            result = decodeCipher.doFinal(HexUtils.hexStringToByteArray(passwordEncode));
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return new String(result);
    }

    /**
     * Prints one encoding and one decoding as a manual check of both directions.
     */
    public static void main(String[] args) {
        System.out.println(encode("exampleuser"));
        System.out.println(decode("3D7CD7CEBA3967CD92773E282C1D69DB"));
    }
}
