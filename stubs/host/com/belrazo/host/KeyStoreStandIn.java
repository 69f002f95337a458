/*
 * Stand-in for the device's Android Keystore: a java.security provider named "AndroidKeyStore"
 * (Robolectric has none) with a KeyStore, an AES KeyGenerator taking a KeyGenParameterSpec, and
 * the AES Cipher for its keys. Keys never leave the provider (getEncoded() is null, as on a
 * device) and the cipher honours the key spec: purposes, block modes, paddings and randomized
 * encryption (no caller-chosen IV when encrypting). Installed by the host side only (StartApp,
 * tests), through FingerprintStandIn.install.
 */
package com.belrazo.host;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public final class KeyStoreStandIn extends Provider {
    /** The keystore's entries: one per alias, kept while the provider is installed. */
    static final Map<String, DeviceKey> ENTRIES = new ConcurrentHashMap<>();

    private KeyStoreStandIn() {
        super("AndroidKeyStore", "1.0", "Stand-in for the device's Android Keystore");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
        put("Cipher.AES", AesCipher.class.getName());
        put("Cipher.AES SupportedKeyClasses", DeviceKey.class.getName());
    }

    /** Installs an empty keystore (as on a freshly set-up device). */
    public static void install() {
        Security.removeProvider("AndroidKeyStore");
        ENTRIES.clear();
        Security.addProvider(new KeyStoreStandIn());
    }

    /** A secret key held inside the keystore, with the spec it was generated under. */
    public static final class DeviceKey implements SecretKey {
        final SecretKeySpec material;
        final KeyGenParameterSpec spec;

        DeviceKey(SecretKeySpec material, KeyGenParameterSpec spec) {
            this.material = material;
            this.spec = spec;
        }

        @Override public String getAlgorithm() { return KeyProperties.KEY_ALGORITHM_AES; }
        @Override public String getFormat() { return null; }
        @Override public byte[] getEncoded() { return null; }
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("a KeyGenParameterSpec is required");
            }
            // The spec is taken as given, while the device's generator also rejects combinations
            // such as ECB encryption when randomized encryption is required.
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec is required");
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec is required");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // With no key size in the spec this makes a 256-bit key, while the device's AES
            // generator defaults to 128 bits.
            byte[] material = new byte[(spec.getKeySize() > 0 ? spec.getKeySize() : 256) / 8];
            new SecureRandom().nextBytes(material);
            DeviceKey key = new DeviceKey(new SecretKeySpec(material, "AES"), spec);
            ENTRIES.put(spec.getKeystoreAlias(), key);
            return key;
        }
    }

    public static final class AesCipher extends CipherSpi {
        private String mode = "ECB";
        private String padding = "NoPadding";
        private Cipher inner;

        @Override
        protected void engineSetMode(String mode) {
            this.mode = mode.toUpperCase();
        }

        @Override
        protected void engineSetPadding(String padding) throws NoSuchPaddingException {
            this.padding = padding;
        }

        private void init(int opmode, Key key, AlgorithmParameterSpec iv, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            if (!(key instanceof DeviceKey)) {
                throw new InvalidKeyException("not a key of this keystore");
            }
            // The spec's user-authentication settings are never checked, so the cipher works
            // without any fingerprint. On a device, a key that requires authentication only works
            // once the user has authenticated, for example through a BiometricPrompt holding this
            // cipher.
            KeyGenParameterSpec spec = ((DeviceKey) key).spec;
            int purpose = opmode == Cipher.ENCRYPT_MODE ? KeyProperties.PURPOSE_ENCRYPT : KeyProperties.PURPOSE_DECRYPT;
            if ((spec.getPurposes() & purpose) == 0) {
                throw new InvalidKeyException("key not authorized for this purpose");
            }
            if (!containsIgnoreCase(spec.getBlockModes(), mode)) {
                throw new InvalidKeyException("block mode " + mode + " not authorized by the key");
            }
            if (!containsIgnoreCase(spec.getEncryptionPaddings(), padding)) {
                throw new InvalidKeyException("padding " + padding + " not authorized by the key");
            }
            if (opmode == Cipher.ENCRYPT_MODE && iv != null && spec.isRandomizedEncryptionRequired()) {
                throw new InvalidAlgorithmParameterException("caller-provided IV not permitted");
            }
            // PKCS#7 on 16-byte blocks is what the JDK calls PKCS5Padding.
            String jdkPadding = padding.equalsIgnoreCase(KeyProperties.ENCRYPTION_PADDING_PKCS7) ? "PKCS5Padding" : padding;
            try {
                inner = Cipher.getInstance("AES/" + mode + "/" + jdkPadding);
            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                throw new InvalidAlgorithmParameterException(e);
            }
            inner.init(opmode, ((DeviceKey) key).material, iv, random);
        }

        private static boolean containsIgnoreCase(String[] values, String value) {
            return Arrays.stream(values).anyMatch(value::equalsIgnoreCase);
        }

        @Override
        protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
            try {
                init(opmode, key, null, random);
            } catch (InvalidAlgorithmParameterException e) {
                throw new InvalidKeyException(e);
            }
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            init(opmode, key, params, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) {
            throw new UnsupportedOperationException("pass an IvParameterSpec");
        }

        @Override protected int engineGetBlockSize() { return 16; }
        @Override protected int engineGetOutputSize(int inputLen) { return inner.getOutputSize(inputLen); }
        @Override protected byte[] engineGetIV() { return inner == null ? null : inner.getIV(); }
        @Override protected AlgorithmParameters engineGetParameters() { return inner == null ? null : inner.getParameters(); }

        @Override
        protected byte[] engineUpdate(byte[] input, int offset, int len) {
            return inner.update(input, offset, len);
        }

        @Override
        protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outputOffset) throws ShortBufferException {
            return inner.update(input, offset, len, output, outputOffset);
        }

        @Override
        protected byte[] engineDoFinal(byte[] input, int offset, int len) throws IllegalBlockSizeException, BadPaddingException {
            return inner.doFinal(input, offset, len);
        }

        @Override
        protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outputOffset)
                throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
            return inner.doFinal(input, offset, len, output, outputOffset);
        }
    }

    public static final class Store extends KeyStoreSpi {
        /**
         * Accepts any stream and password, while the device's keystore throws
         * IllegalArgumentException unless both are null.
         */
        @Override public void engineLoad(InputStream stream, char[] password) { }
        @Override public Key engineGetKey(String alias, char[] password) { return ENTRIES.get(alias); }
        @Override public boolean engineIsKeyEntry(String alias) { return ENTRIES.containsKey(alias); }
        @Override public boolean engineContainsAlias(String alias) { return ENTRIES.containsKey(alias); }
        @Override public void engineDeleteEntry(String alias) { ENTRIES.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(ENTRIES.keySet()); }
        @Override public int engineSize() { return ENTRIES.size(); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        /**
         * Always null, while the device's keystore reports when the entry was made.
         */
        @Override public Date engineGetCreationDate(String alias) { return null; }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException("keys are made by this keystore's KeyGenerator");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("keys are made by this keystore's KeyGenerator");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("no certificates here");
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the keystore is not exported");
        }
    }
}
