/*
 * Decrypts a configuration string with an RSA public key that is hidden in the lowest bits of an
 * image's pixels. Subclasses supply that image through openImageStream. The input text is first
 * turned into bytes pair by pair in base 62. The hidden key text is then read bit by bit from the
 * red, blue and green channels and parsed as an X.509 key. Finally the bytes are decrypted in
 * blocks as long as the key's modulus. The pixel cursor is instance state that each read resets,
 * so one instance should not decrypt on two threads at once.
 */
package com.syvitia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public abstract class IGGMetaConfigDecryptor {
	
	private static final String TAG = "IGGMetaConfigParser";
	
	private int pixelX;
	private int pixelY;
	
	/**
	 * The context argument is not kept.
	 */
	public IGGMetaConfigDecryptor(Context context){		
	
	}
	
	/**
	 * The result is an empty string when any step throws, and null when the hidden key text cannot
	 * be parsed into a key.
	 */
	public String decrypt(String data){
		return this.decryptData(data);
	}

	private String decryptData(String config) {
		String data = "";
		try {
			byte[] configBytes = this.base62ToBytes(config);

			String pubKey = this.readHiddenMessage();

			data = rsaDecrypt(configBytes,
					loadPublicKey(pubKey));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	// reads the public key hidden in the lowest bits of the image's pixels
	private String readHiddenMessage() {
		String msg = "";
		// Resetting the cursor makes every call start reading at the top-left pixel.
		this.pixelX = 0;
		this.pixelY = 0;
		try {
			InputStream input = openImageStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// decodeStream returns null for data it cannot decode. The copy call then throws, and
			// the method returns an empty message.
			Bitmap bmp = BitmapFactory.decodeStream(input).copy(Bitmap.Config.ARGB_8888, true);

			long numBytes = 0;
			// The first 64 hidden bits encode the message length in bytes. Each pixel gives three
			// of them (red, blue, green), so this header spans 22 pixels, and the last pixel
			// carries only one bit.
			for (int i = 0; i < 64; i++) {
				if (i % 3 == 0) {
					if ((Color.red(bmp.getPixel(this.pixelX, this.pixelY)) & 0x01) == 1) {
						numBytes = numBytes |= 1 << (63 - i);
					}
				} else if (i % 3 == 1) {
					if ((Color.blue(bmp.getPixel(this.pixelX, this.pixelY)) & 0x01) == 1) {
						numBytes = numBytes |= 1 << (63 - i);
					}
				} else {
					if ((Color.green(bmp.getPixel(this.pixelX, this.pixelY)) & 0x01) == 1) {
						numBytes = numBytes |= 1 << (63 - i);
					}
					advancePixel(bmp.getWidth());
				}
			}
			Log.v(TAG, "numBytes:" + numBytes);
			Log.v(TAG, "got number of bytes from overhead");
			// This skips the rest of the pixel that holds the final header bit, so the message
			// starts on a fresh pixel.
			advancePixel(bmp.getWidth());

			int numBits = 0;

			// Each byte is built most significant bit first. numBits keeps the channel rotation
			// going across byte boundaries, so a byte can start in any channel; three bytes use
			// exactly eight pixels.
			for (int i = 0; i < numBytes; i++) {
				int foundByte = 0;
				for (int bit = 7; bit >= 0; --bit) {
					
					if (numBits % 3 == 0) {
						if ((Color.red(bmp.getPixel(this.pixelX, this.pixelY)) & 0x01) == 1) {
							foundByte = foundByte |= 1 << bit;
						}
					} else if (numBits % 3 == 1) {
						if ((Color.blue(bmp.getPixel(this.pixelX, this.pixelY)) & 0x01) == 1) {
							foundByte = foundByte |= 1 << bit;
						}
					} else {
						if ((Color.green(bmp.getPixel(this.pixelX, this.pixelY)) & 0x01) == 1) {
							foundByte = foundByte |= 1 << bit;
						}
						advancePixel(bmp.getWidth());
					}
					numBits++;
				}
				bos.write(foundByte);
			}
			// The bytes become text in the platform's default charset.
			msg = bos.toString();
		} catch (Exception e) {
			Log.e(TAG, "exception", e);
		}
		return msg;

	}

	/**
	 * The cursor wraps to column 0 of the next row at the image width. Reading past the last row
	 * makes getPixel throw, and readHiddenMessage then returns an empty string.
	 */
	private void advancePixel(int width) {
		this.pixelX++;
		if (pixelX == width) {
			this.pixelX = 0;
			this.pixelY++;
		}
	}
	
	protected abstract InputStream openImageStream();

	// converts pairs of base-62 characters to a byte array
	private byte[] base62ToBytes(String str) {
		// A string of odd length has its last character ignored, because only whole pairs are
		// read.
		byte[] bytes = new byte[str.length() / 2];
		for (int i = 0; i < str.length() / 2; i++) {
			bytes[i] = combineBase62Digits(str.charAt(i * 2), str.charAt(i * 2 + 1));
		}
		return bytes;
	}

	private byte combineBase62Digits(char ch1, char ch2) {
		int d1 = base62DigitValue(ch1);
		int d2 = base62DigitValue(ch2);

		// A pair gives d1*62+d2, for example "1a" gives 1*62+10 = 72. Values above 255 wrap when
		// cast to byte: "Z9" gives 61*62+9 = 3791, and (byte)3791 = -49.
		return (byte) (d1 * 62 + d2);
	}

	private int base62DigitValue(char c) { // 自定义的进制转化函数
		// Digits map to 0-9, lowercase letters to 10-35 and uppercase letters to 36-61. Any other
		// character counts as 0 without an error.
		if (c >= '0' && c <= '9') {
			return c - '0';
		} else if (c >= 'a' && c <= ('z')) {
			return c - 'a' + 10;
		} else if (c >= 'A' && c <= 'Z') {
			return c - 'A' + 36;
		} else {
			return 0;
		}
	}

	private RSAPublicKey loadPublicKey(String key) {
		try {
			// Any failure while parsing is printed and returns null, which rsaDecrypt turns into a
			// null result.
			byte[] keyBytes = Base64.decode(key);
			X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
			KeyFactory kf = KeyFactory.getInstance("RSA");
			return (RSAPublicKey) kf.generatePublic(spec);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private String rsaDecrypt(byte[] text, RSAPublicKey key) throws Exception {
		if (key == null)
			return null;
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key); // 设置解密模式
		// The modulus length is passed in bits; decryptBlocks converts it to bytes.
		byte[] cipherText = this.decryptBlocks(cipher,text,key.getModulus().bitLength());
		
		return new String(cipherText);
	}
	
	private static void printHex(byte[] bytes){
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<bytes.length; i++){
			String str = Integer.toHexString(bytes[i] & 0xff);
			if(str.length() == 1){
				str = "0" + str;
			}
			sb.append(str.toUpperCase() + " ");			
		}
	}
	
	private byte[] decryptBlocks(Cipher cipher, byte[] ciphertext, int keysize) {
		// Each block is one modulus in bytes, for example 128 for a 1024-bit key. An input of 256
		// bytes is then decrypted as two blocks, at offsets 0 and 128.
		int maxDecryptBlock = keysize / 8;
		byte[] buf = null;
		int from = 0;
		int blockIndex = 0;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try {
			while (ciphertext.length > from) {
				if (ciphertext.length - from > maxDecryptBlock) {
					buf = cipher.doFinal(ciphertext, from, maxDecryptBlock);
				} else {
					buf = cipher.doFinal(ciphertext, from,
							ciphertext.length - from);
				}
				bout.write(buf, 0, buf.length);
				blockIndex++;
				// The next offset is recomputed from the block count, not added up from each
				// block's length.
				from = blockIndex * maxDecryptBlock;
			}
		} catch (Exception e) {
			// Any cipher failure stops the whole decryption. decryptData catches this exception
			// and returns an empty string.
			throw new RuntimeException("加解密阀值为[" + maxDecryptBlock + "]的数据时发生异常", e);
		}
		byte[] plantext = bout.toByteArray();
		try {
			bout.close();
		} catch (IOException e) {}
		return plantext;
	}

}
