/*
 * Builds short hash codes from the app's package name and signing certificates. getAppSignatures
 * reads the signatures from PackageManager and hashes each one with the private hash method. Any
 * code that could not be computed is left out. Errors are logged through CrashUtil instead of
 * being thrown, so the caller always gets a list, which may be empty.
 */
package br.com.evtetix.passenger.drivermachine.servico.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import br.com.evtetix.passenger.drivermachine.util.CrashUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Computes the app's 11-character hash(es) used by SMS verification (package name and signing
 * certificate, SHA-256, Base64), one per signature.
 */
public class AppSigHelper {

	private static final String HASH_TYPE = "SHA-256";
	/**
	 * 9 bytes is 72 bits, which Base64 encodes into exactly 12 characters with no padding; the
	 * first 11 of them are kept.
	 */
	private static final int NUM_HASHED_BYTES = 9;
	private static final int NUM_BASE64_CHAR = 11;

	private final Context ctx;

	public AppSigHelper(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * The loop adds a code per signature, skipping any whose hash is null; if an exception is
	 * thrown partway, the codes already added are still returned.
	 */
	public ArrayList<String> getAppSignatures() {
		ArrayList<String> appCodes = new ArrayList<>();
		try {
			String packageName = ctx.getPackageName();
			PackageManager packageManager = ctx.getPackageManager();
			Signature[] signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
			// No signatures gives an empty list rather than an exception.
			if (signatures == null) {
				return appCodes;
			}
			for (Signature signature : signatures) {
				String hash = hash(packageName, signature.toCharsString());
				if (hash != null) {
					appCodes.add(hash);
				}
			}
		} catch (Exception e) {
			CrashUtil.logException(e);
		}
		return appCodes;
	}

	private static String hash(String packageName, String signature) {
		// The input text is the package name, one space, then the certificate as a hex char
		// string.
		String appInfo = packageName + " " + signature;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance(HASH_TYPE);
			messageDigest.update(appInfo.getBytes(StandardCharsets.UTF_8));
			// Of the 32-byte SHA-256 digest, only the first 9 bytes are encoded.
			byte[] hashSignature = Arrays.copyOfRange(messageDigest.digest(), 0, NUM_HASHED_BYTES);
			// NO_WRAP keeps the encoding on one line, so the substring does not include a line
			// break.
			String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);
			// The 12-character encoding is cut to 11, so the last character is dropped.
			return base64Hash.substring(0, NUM_BASE64_CHAR);
		} catch (Exception e) {
			CrashUtil.logException(e);
			return null;
		}
	}
}
