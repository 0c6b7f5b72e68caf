/*
 * Keeps strings in the "prefstatuses" preferences, encrypted with an RSA key pair held in the
 * Android keystore under one alias. put encrypts with the pair's public key and saves the result
 * as Base64 text. get reads that text back and decrypts it with the private key. getPrivateKey
 * loads the entry and, on first use, creates the pair through createKeys before looking it up
 * again. Every failure is logged and becomes a null result rather than an exception.
 */
package com.jalnenor.dnote.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.KeyPairGeneratorSpec;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

public class DnoteKeyStore {

    private static final String ALIAS = "key0";// The alias to be associated with the key pair in the Android keystore
    private static final String TAG = "TAG";// logging tag
    private static final String CYPHER = "RSA/ECB/PKCS1Padding";
    private static final String ENCODING = "UTF-8";
    private static final String KEYSTORE = "AndroidKeyStore";
    private static final String TYPE_RSA = "RSA";

    /**
     * Null data stores null, and putString with null acts as a remove.
     */
    public void put(Context context, String strKey, String data) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("prefstatuses", Context.MODE_PRIVATE);
        if (data == null) {
            sharedPreferences.edit().putString(strKey, null).apply();
        } else {
            try {
                // encryptString runs twice, once for the log and once for storage. PKCS#1
                // encryption padding is randomised, so the logged text differs from the stored
                // text.
                Log.d(TAG, "put: " + strKey + ", value" + encryptString(context, data));
                // A failed encryption returns null, which also removes the key.
                sharedPreferences.edit().putString(strKey, encryptString(context, data)).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the preference is missing or empty, strKey itself is decrypted as Base64 ciphertext.
     * Input that is neither a stored name nor valid ciphertext yields null.
     */
    public String get(Context context, String strKey) {
        SharedPreferences sh = context.getSharedPreferences("prefstatuses", Context.MODE_PRIVATE);
        String value = sh.getString(strKey, "");
        if(!TextUtils.isEmpty(value))
            return decryptString(context, value);
        else {
            // to retrieve and 'strKey' contains encrypted data
            return decryptString(context, strKey);
        }
    }

    private String encryptString(Context context, String plainText) {
        String cipherText = null;
        try {
            KeyStore.PrivateKeyEntry keyEntry = getPrivateKey(context);
            if (keyEntry != null) {
                PublicKey publicKey = keyEntry.getCertificate().getPublicKey();
                Cipher cipher = Cipher.getInstance(CYPHER);
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);

                cipherOutputStream.write(plainText.getBytes(ENCODING));
                cipherOutputStream.close();

                byte[] bytes = outputStream.toByteArray();

                // Base64.DEFAULT adds line breaks, and decryptString decodes with the same flag,
                // so the two round-trip.
                cipherText = Base64.encodeToString(bytes, Base64.DEFAULT);
            }
        } catch (Exception e) {
            Log.e(TAG, android.util.Log.getStackTraceString(e));
        }

        return cipherText;
    }

    public String decryptString(Context context, String cipherText) {
        String decrypted = null;
        try {
            KeyStore.PrivateKeyEntry keyEntry = getPrivateKey(context);
            if (keyEntry != null) {
                PrivateKey privateKey = keyEntry.getPrivateKey();
                Cipher cipher = Cipher.getInstance(CYPHER);

                cipher.init(Cipher.DECRYPT_MODE, privateKey);

                // The plaintext length is not known in advance, so bytes are collected in a list
                // and then copied into an array of the final size.
                CipherInputStream cipherInputStream = new CipherInputStream(
                        new ByteArrayInputStream(Base64.decode(cipherText, Base64.DEFAULT)), cipher);
                ArrayList<Byte> values = new ArrayList<>();
                int nextByte;
                while ((nextByte = cipherInputStream.read()) != -1) {
                    values.add((byte) nextByte);
                }

                byte[] bytes = new byte[values.size()];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = values.get(i);
                }

                decrypted = new String(bytes, 0, bytes.length, ENCODING);
            }
        } catch (Exception e) {
            Log.e(TAG, android.util.Log.getStackTraceString(e));
        }

        return decrypted;
    }

    private KeyStore.PrivateKeyEntry getPrivateKey(Context context) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException, UnrecoverableEntryException {
        KeyStore keyStore = KeyStore.getInstance(KEYSTORE);
        // The AndroidKeyStore provider is loaded with null because it has no backing file or
        // password.
        keyStore.load(null);

        KeyStore.Entry entry = keyStore.getEntry(ALIAS, null);
        if (entry == null) {
            Log.w(TAG, "No key found under alias: " + ALIAS);
            Log.w(TAG, "Generating new key...");

            try {
                createKeys(context);
                // The store is reloaded after generation so the lookup sees the new entry. If the
                // entry is still missing, null is returned.
                keyStore = KeyStore.getInstance(KEYSTORE);
                keyStore.load(null);
                entry = keyStore.getEntry(ALIAS, null);
                if (entry == null) {
                    Log.w(TAG, "Generating new key failed...");
                    return null;
                }
            } catch (NoSuchProviderException e) {
                Log.w(TAG, "Generating new key failed...");
                e.printStackTrace();
                return null;
            } catch (InvalidAlgorithmParameterException e) {
                Log.w(TAG, "Generating new key failed...");
                e.printStackTrace();
                return null;
            }
        }

        // An entry under the alias that is not a private key entry also yields null.
        if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
            Log.w(TAG, "Not an instance of a PrivateKeyEntry");
            Log.w(TAG, "Exiting signData()...");
            return null;
        }

        return (KeyStore.PrivateKeyEntry) entry;
    }

    private void createKeys(Context context) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        // Create a new RSA key pair valid for 25 years
        Calendar start = new GregorianCalendar();
        Calendar end = new GregorianCalendar();
        end.add(Calendar.YEAR, 25);
        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(ALIAS)
                .setSubject(new X500Principal("CN=" + ALIAS))
                .setSerialNumber(BigInteger.valueOf(1337))
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();
        KeyPairGenerator generator = KeyPairGenerator.getInstance(TYPE_RSA, KEYSTORE);
        generator.initialize(spec);
        // generateKeyPair saves the pair in the keystore under ALIAS as a side effect, so its
        // return value is not needed and getPrivateKey reads the pair from the store.
        generator.generateKeyPair();
    }


}
