/*
 * Builds AES/CBC/PKCS7 ciphers from one Android Keystore key with alias "se_key_name", generating
 * the key on first use. It wraps each cipher in a FingerprintManager or BiometricPrompt crypto
 * object for the two backends. The key requires user authentication, so a cipher made here can
 * only process data after a biometric prompt authorizes it. Encrypt mode lets the keystore pick
 * the IV, while decrypt mode needs the IV from the matching encryption. The two crypto-object
 * factories take mode and IV in opposite orders.
 */
package com.belrazo.mepwl.biometric;

import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;

public class KeyStoreCipherHelper {
    final KeyStore keyStore;

    public KeyStoreCipherHelper() throws Exception {
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The AndroidKeyStore must be loaded, with a null parameter, before any entry can be read
        // or deleted.
        keyStore.load(null);
    }


    public FingerprintManager.CryptoObject createFingerprintCryptoObject(int cipherMode, byte[] iv) throws Exception {

        Cipher cipher = createCipher(cipherMode,iv);
        return new FingerprintManager.CryptoObject(cipher);
    }

    public BiometricPrompt.CryptoObject createBiometricCryptoObject(byte[] iv, int cipherMode) throws Exception{
        Cipher cipher = createCipher(cipherMode, iv);
        return new BiometricPrompt.CryptoObject(cipher);
    }

    public Cipher createCipher(int cipherMode, byte[] iv) throws Exception {

        Key key = getOrCreateKey();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        try {
            if(cipherMode == Cipher.ENCRYPT_MODE){
                // No IV is passed here, so the keystore generates a random one. Cipher.getIV()
                // returns it, and it must be saved for decryption.
                cipher.init(cipherMode, key);
            }else{
                // The IV must be the 16 bytes from the encryption. A null IV makes IvParameterSpec
                // throw NullPointerException.
                cipher.init(cipherMode, key, new IvParameterSpec(iv));
            }

        } catch(KeyPermanentlyInvalidatedException e){
            // The key becomes permanently invalid after biometric or lock-screen changes. Deleting
            // it makes the next getOrCreateKey generate a new key, and data encrypted under the
            // old key can no longer be decrypted. The cipher is not initialized, so the caller
            // gets the exception.
            keyStore.deleteEntry("se_key_name");
            throw e;
        }
        return cipher;
    }


    Key getOrCreateKey() throws Exception {
        // The key is generated only when the alias is absent, so every cipher shares the same key
        // until the entry is deleted.
        if (!keyStore.isKeyEntry("se_key_name")) {
            generateKey();
        }

        // Keystore entries have no password, hence null.
        Key key = keyStore.getKey("se_key_name", null);

        return key;
    }

    void generateKey() throws Exception {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES
                , "AndroidKeyStore");
        keyGenerator.init(new KeyGenParameterSpec.Builder(
                "se_key_name",
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(true)
                .build());
        keyGenerator.generateKey();
    }
}
