/*
 * Moves bytes between a local path and a content Uri through a javax.crypto cipher built from a
 * DES key spec, with encryption on the read side and decryption on the write side, both sharing
 * copyStream. decryptString decodes Base64 and decrypts with an AES key, and wasShownRecently uses
 * it with Config.TokenConfig.token to read a timestamp and test its age. Every public method
 * catches its exceptions and returns false or "" instead.
 */
package app.util;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import app.config.Config;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class FileCrypto {
	
	public static boolean encryptFileToUri(String transformationName, String key, String inputFilePath, Uri outputUri) {
		boolean encr = false;
		try (FileInputStream in = new FileInputStream(inputFilePath);
			ParcelFileDescriptor pfd = Config.appContext.getContentResolver().openFileDescriptor(outputUri, "w");
			FileOutputStream out = new FileOutputStream(pfd.getFileDescriptor())) {
			// DESKeySpec uses the first eight bytes of the key in the platform default charset; a
			// shorter key throws and the method returns false.
			DESKeySpec dks = new DESKeySpec(key.getBytes());
			// transformationName serves as both the key-factory algorithm and the cipher
			// transformation, so it must be a name both accept.
			SecretKeyFactory skf = SecretKeyFactory.getInstance(transformationName);
			SecretKey desKey = skf.generateSecret(dks);
			Cipher cipher = Cipher.getInstance(transformationName);
			cipher.init(Cipher.ENCRYPT_MODE, desKey);
			// Bytes are encrypted as copyStream pulls them from this stream.
			InputStream input = new CipherInputStream(in, cipher);
			copyStream(input, out);
			encr = true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return encr;
	}
	
	public static boolean decryptUriToFile(String skeyName, String key, Uri inputUri, String outputFilePath) {
		boolean encr = false;
		try (InputStream in = Config.appContext.getContentResolver().openInputStream(inputUri);
			FileOutputStream fout = new FileOutputStream(outputFilePath)) {
			DESKeySpec dks = new DESKeySpec(key.getBytes());
			SecretKeyFactory skf = SecretKeyFactory.getInstance(skeyName);
			SecretKey desKey = skf.generateSecret(dks);
			Cipher cipher = Cipher.getInstance(skeyName);
			cipher.init(Cipher.DECRYPT_MODE, desKey);
			// Decryption happens as copyStream writes; the final block only comes out when
			// copyStream closes this stream.
			CipherOutputStream output = new CipherOutputStream(fout, cipher);
			copyStream(in, output);
			encr = true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return encr;
	}
	
	private static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int bytes;
		while ((bytes = input.read(buffer)) != -1)
			output.write(buffer, 0, bytes);
		output.flush();
		// Closing the output is what makes a CipherOutputStream write its final padded block; the
		// try-with-resources close afterwards finds the streams already closed.
		output.close();
		input.close();
	}
	
	public static String decryptString(String input, String key, String secret) {
		try {
			// AES needs a key of 16, 24 or 32 bytes, otherwise init throws and "" is returned.
			SecretKeySpec spec = new SecretKeySpec(key.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES");
			byte[] encrypted = StringUtils.decodeBase64Bytes(input);
			cipher.init(Cipher.DECRYPT_MODE, spec);
			return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}
	
	// The decrypted code holds a time in minutes; true if it lies within the last 96 hours.
	public static boolean wasShownRecently(String adsCode) {
		String code = Config.TokenConfig.token;
		boolean lastShow = false;
		try {
			adsCode = adsCode.replace("ad-", "");
			long show = ValueParser.parseLong(decryptString(adsCode, code, ""));
			// Minutes to milliseconds in long arithmetic.
			show = show * 60 * 1000;
			long now = DateUtils.nowMillis();
			long diff = now - show;
			// diff > 0 rejects times in the future; 96 * 60 * 60 * 1000 is 345,600,000, which fits
			// in an int.
			if (diff > 0 && diff < 96 * 60 * 60 * 1000) {
				lastShow = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return lastShow;
	}
	
}
