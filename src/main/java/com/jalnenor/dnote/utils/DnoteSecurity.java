/*
 * Decrypts note bytes with AES in CBC mode with PKCS5 padding, using the raw bytes of strings as
 * keys and ivs. In demo mode, taken from the isDemo preference, one key and iv are fetched from
 * DbHelper on every call. Otherwise the constructor fixes two key and iv pairs: from saved
 * preferences when "key" is non-empty, or else built by getValues from four sources, each split
 * into a key part and an iv part. decrypt runs the first pair and feeds its output to the second.
 */
package com.jalnenor.dnote.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnenor.dnote.R;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DnoteSecurity {
    private static final String TAG = "DnoteSecurity";
    private String ivFront1;
    private String ivBack1;
    private String keyFront1;
    private String keyBack1;
    private String ivFront2;
    private String ivBack2;
    private String keyFront2;
    private String keyBack2;
    private String keyString;
    private String ivString;
    private String keyString2;
    private String ivString2;

    byte[] key;
    byte[] iv;
    byte[] key2;
    byte[] iv2;
    byte[] output = null;
    SecretKeySpec keySpec = null;
    SecretKeySpec keySpec1 = null;
    Context context;
    DbHelper dbHelper;
    boolean isDemo;
    SharedPreferences PrefStatus;


    public DnoteSecurity(Context context) {
        this.context = context;
        dbHelper = new DbHelper(context);
        PrefStatus = context.getSharedPreferences("prefstatuses", Context.MODE_PRIVATE);
        isDemo = PrefStatus.getBoolean("isDemo", false);

        if (!isDemo) {
            String demoKey = PrefStatus.getString("key", "");

            // A non-empty "key" preference means all four strings come from preferences, and the
            // other three are not checked.
            if (!Objects.equals(demoKey, "")) {
                keyString = PrefStatus.getString("key", "");
                ivString = PrefStatus.getString("iv", "");
                keyString2 = PrefStatus.getString("key2", "");
                ivString2 = PrefStatus.getString("iv2", "");
            } else {
                getValues(1);
                getValues(2);
                getValues(3);
                getValues(4);
                // Each key and each iv joins parts from two different sources, so all four
                // getValues calls must run before these joins.
                keyString = keyFront1 + keyBack1;
                ivString = ivFront1 + ivBack1;
                keyString2 = keyFront2 + keyBack2;
                ivString2 = ivFront2 + ivBack2;
            }

        }
    }

    public DnoteSecurity(){

    }
    public String getKey(boolean isBack, boolean isDemo) {
        return dbHelper.getKey(isBack, isDemo);
    }

    public String getIv(boolean isBack, boolean isDemo) {
        return dbHelper.getIV(isBack, isDemo);
    }

    /**
     * AES needs a key of 16, 24 or 32 bytes and CBC needs a 16-byte iv, otherwise init throws. For
     * example, two 12-character ASCII key parts make a 24-byte key, which gives AES-192.
     */
    public byte[] decrypt(byte[] note) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, NoSuchAlgorithmException {
        if (isDemo) {
            key = getKey(true, isDemo).getBytes();
            iv = getIv(true, isDemo).getBytes();
            keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
            output = cipher.doFinal(note);
        } else {
            key = keyString.getBytes();
            iv = ivString.getBytes();
            key2 = keyString2.getBytes();
            iv2 = ivString2.getBytes();
            keySpec = new SecretKeySpec(key, "AES");
            keySpec1 = new SecretKeySpec(key2, "AES");
            Cipher cipher1 = Cipher.getInstance("AES/CBC/PKCS5Padding");
            Cipher cipher2 = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher1.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
            // The order of the pairs matters: the first pair removes the outer layer, and the
            // second pair decrypts what remains.
            byte[] firstPass = cipher1.doFinal(note);
            cipher2.init(Cipher.DECRYPT_MODE, keySpec1, new IvParameterSpec(iv2));
            output = cipher2.doFinal(firstPass);
        }

        // The result is also kept in the output field, which is overwritten on every call.
        return output;
    }

    private void getValues(int i) {
        // Each source string holds a 12-character key part followed by an iv part
        switch (i) {
            case 1: {
                String qcString = dbHelper.getQC();
                // A source shorter than 12 characters, or a null one, makes extractPartKey throw,
                // and so the constructor fails.
                keyFront1 = extractPartKey(qcString, 0, 12);
                ivBack2 = extractPartKey(qcString, 12, -1);
                break;
            }
            case 2: {
                // The resource is read through the application instance, not the constructor's
                // context.
                String fkString = DnoteAppllication.getContext().getResources().getString(R.string.red_velvet);
                keyBack1 = extractPartKey(fkString, 0, 12);
                ivFront2 = extractPartKey(fkString, 12, -1);
                break;
            }
            case 3: {
                String keyString1 = new DnoteKeyStore().get(context, "ksfifl");
                keyFront2 = extractPartKey(keyString1, 0, 12);

                ivBack1 = extractPartKey(keyString1, 12, -1);
                break;
            }
            case 4: {
                String keyString1 = new DnoteKeyStore().get(context, "ksliff");
                keyBack2 = extractPartKey(keyString1, 0, 12);
                ivFront1 = extractPartKey(keyString1, 12, -1);
                break;
            }
        }
    }

    // A non-positive end index takes the rest of the string
    private String extractPartKey(String value, int start, int end) {
        if (end > 0) {
            return value.substring(start, end);
        }
        return value.substring(start);
    }



}
