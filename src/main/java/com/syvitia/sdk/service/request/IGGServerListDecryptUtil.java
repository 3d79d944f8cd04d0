/*
 * Turns an encoded server-list string into plain text. The string is read as pairs of base-62
 * digits, each pair giving one byte, and those bytes are RSA-decrypted block by block with a
 * public key. The key is read from the low bits of an image asset's pixel channels, as a 64-bit
 * length followed by that many bytes of Base64 text in X.509 form. column and row form a pixel
 * cursor shared by readEmbeddedKey and incrementPixel and reset at the start of each read, so one
 * instance must not decrypt on two threads at once. Exceptions that reach decrypt give an empty
 * string, while a key that cannot be parsed gives null.
 */
package com.syvitia.sdk.service.request;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.syvitia.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class IGGServerListDecryptUtil {

    /**
     * Pixel cursor, read and advanced only while the key is being extracted.
     */
    private int column;
    private int row;

    private static final String TAG = "ServerListDecrypt";


    public String decrypt(Context context, String serverList) {
        String sal;
        try {
            sal = decryptWithKey(
                    base62ToBytes(serverList),
                    parsePublicKey(readEmbeddedKey(context)));
        } catch (Exception e) {
            e.printStackTrace();
            sal = "";
        }
        return sal;
    }



    /**
     * Moves one pixel right and wraps to the next row at maxWidth: with width 4, column 3 of row 0
     * becomes column 0 of row 1.
     */
    private void incrementPixel(int maxWidth) {
        column++;
        if (column == maxWidth) {
            column -= maxWidth;
            row++;
        }
    }

    private String readEmbeddedKey(Context context) {
        column = row = 0;

        try {
            InputStream inputStream;
            AssetManager assetManager = context.getAssets();
            inputStream = assetManager.open("drarizo_icon.png");
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            // decodeStream returns null for data it cannot decode, and the copy then throws, which
            // gives "". The ARGB_8888 copy fixes the pixel format that the channel reads use.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            long numBytes = 0;
            // Each pixel gives three bits in the order red, blue, green, and the cursor moves only
            // after green: bits 0 to 2 come from pixel 0, bits 3 to 5 from pixel 1, and so on. The
            // 64 length bits use 22 pixels, the last one only for its red bit.
            for (int i = 0; i < Long.SIZE; i++) {
                if (i % 3 == 0) {
                    // pick red bit
                    int redPixel = Color.red(bitmap.getPixel(column, row));
                    int bit = redPixel & 1;
                    if (bit == 1) {
                        numBytes = numBytes | (1 << ((Long.SIZE - 1) - i));
                    }
                } else if (i % 3 == 1) {
                    // pick blue bit
                    int bluePixel = Color.blue(bitmap.getPixel(column, row));
                    int bit = bluePixel & 1;
                    if (bit == 1) {
                        numBytes = numBytes | (1 << ((Long.SIZE - 1) - i));
                    }
                } else {
                    // pick green bit
                    int greenPixel = Color.green(bitmap.getPixel(column, row));
                    int bit = greenPixel & 1;
                    if (bit == 1) {
                        numBytes = numBytes | (1 << ((Long.SIZE - 1) - i));
                    }
                    incrementPixel(bitmap.getWidth());
                }
            }
            Log.v(TAG, "numBytes:" + numBytes);
            Log.v(TAG, "got number of bytes from overhead");
            // The length ends on a red bit partway through a pixel, so this skips that pixel's
            // blue and green bits and the payload starts on a fresh pixel.
            incrementPixel(bitmap.getWidth());
            int bitsRead = 0;
            // Each byte is filled from bit 7 down to bit 0. bitsRead keeps the red, blue, green
            // rotation going across bytes, so the first byte uses two whole pixels plus red and
            // blue of a third, and the second byte starts on that third pixel's green.
            for (int byteCounter = 0; byteCounter < numBytes; byteCounter++) {
                int nextByte = 0;
                for (int bitCounter = 7; bitCounter >= 0; bitCounter--) {
                    if (bitsRead % 3 == 0) {
                        // pick red bit
                        int redPixel = Color.red(bitmap.getPixel(column, row));
                        int bit = redPixel & 1;
                        if (bit == 1) {
                            nextByte = nextByte | (1 << bitCounter);
                        }
                    } else if (bitsRead % 3 == 1) {
                        // pick blue bit
                        int bluePixel = Color.blue(bitmap.getPixel(column, row));
                        int bit = bluePixel & 1;
                        if (bit == 1) {
                            nextByte = nextByte | (1 << bitCounter);
                        }
                    } else {
                        // pick green bit
                        int greenPixel = Color.green(bitmap.getPixel(column, row));
                        int bit = greenPixel & 1;
                        if (bit == 1) {
                            nextByte = nextByte | (1 << bitCounter);
                        }
                        incrementPixel(bitmap.getWidth());
                    }
                    bitsRead++;
                }
                // write keeps only the low 8 bits, which is all nextByte holds.
                output.write(nextByte);
            }

            Log.v(TAG, "RSAPKey:" + output.toString());
            // Decoded with the platform default charset, and parsePublicKey then reads the result
            // as Base64.
            return output.toString();
        } catch (Exception e) {
            Log.e(TAG, "exception", e);
            return "";
        }
    }

    /**
     * Two digits make one byte, and an odd last digit is ignored: "1a2" gives one byte, from "1a".
     */
    private byte[] base62ToBytes(String digits) {
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < (digits.length() / 2); i++) {
            bytes[i] = combineBase62Digits(
                    digits.charAt(i * 2),
                    digits.charAt((i * 2) + 1));
        }
        return bytes;
    }

    private byte combineBase62Digits(char first, char second) {
        // value = first * 62 + second, so "1a" is 1 * 62 + 10 = 72. Sums of 256 or more keep only
        // their low 8 bits: "ZZ" is 3843, which becomes 3.
        return (byte) ((base62DigitValue(first) * 62) + base62DigitValue(second));
    }


    private static void hexDump(byte[]b){
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i]&0xFF);
            if (hex.length() == 1) {
                //如果是十六进制的0f，默认只显示f，此时要补上0
                hex = '0' + hex;
            }
            sb.append(hex.toUpperCase() + " ");
        }
    }


    /**
     * Expects Base64 of an X.509 SubjectPublicKeyInfo structure. Any failure gives null, and
     * decryptWithKey turns that into a null result.
     */
    private RSAPublicKey parsePublicKey(String base64EncodedString) {
        try {
            byte[] decodedPublicKeyBytes =
                    Base64.decode(base64EncodedString);

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec =
                    new X509EncodedKeySpec(decodedPublicKeyBytes);
            return (RSAPublicKey) keyFactory.generatePublic(keySpec);
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }
    }


    /**
     * Decrypting with the public key under PKCS#1 padding recovers data produced with the matching
     * private key. The plain bytes become a String using the platform default charset.
     */
    private  String decryptWithKey(byte[] encoded, RSAPublicKey publicKey) throws Exception {

        if (publicKey == null) {
            return null;
        }

        Cipher cipher;
        cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, publicKey);

        byte[] decoded = doFinalBlocks(cipher,encoded, publicKey.getModulus().bitLength());

        return new String(decoded);
    }

    /**
     * Splits the input into chunks the size of the key modulus and decrypts each with its own
     * doFinal. With a 1024-bit key the block is 128 bytes, so 256 input bytes make two chunks, and
     * a shorter last chunk is given only its remaining length. Empty input gives an empty array.
     */
    private byte[] doFinalBlocks(Cipher cipher, byte[] encoded, int bitLength) {
        int blockSize = bitLength / 8;
        int total = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            while (encoded.length > total * blockSize) {
                byte[] cache;
                if (encoded.length - total * blockSize > blockSize) {
                    cache = cipher.doFinal(encoded, total * blockSize, blockSize);
                } else {
                    cache = cipher.doFinal(encoded, total * blockSize, encoded.length - total * blockSize);
                }
                bos.write(cache, 0, cache.length);
                total++;

            }
        } catch (Exception e) {
            // Any cipher failure is rethrown as one RuntimeException carrying the block size,
            // which decrypt turns into "".
            throw new RuntimeException("加解密阀值为[" + blockSize + "]的数据时发生异常", e);
        }
        byte[] plainText = bos.toByteArray();
        try {
            bos.close();
        } catch (IOException e) {

        }
        return plainText;
    }


    /**
     * '0' to '9' map to 0 to 9, 'a' to 'z' to 10 to 35, and 'A' to 'Z' to 36 to 61. Any other
     * character counts as 0.
     */
    private int base62DigitValue(char c) {
        if ((c >= '0') && (c <= '9'))
            return c - '0';
        if ((c >= 'a') && (c <= 'z'))
            return 10 + (c - 'a');
        if ((c >= 'A') && (c <= 'Z'))
            return 36 + (c - 'A');
        return 0;
    }
}
