package com.dalsanex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts files for the file manager's "Encrypted" folder and decrypts them back. AES/CTR with a
 * key derived from a built-in constant; each encrypted file starts with a marker and its own
 * random IV. On success the result is exactly the given output file and the input file is
 * removed (the file manager moves the entry from one list to the other); when input and output
 * are the same file it is replaced in place.
 */
public class EncUtils {

	private static final String SECRET = "com.dalsanex.hideitpro/EncryptedFiles/v1";
	private static final byte[] MAGIC = { 'H', 'I', 'P', 'E', 'N', 'C', '1', 0 };
	private static final int IV_LENGTH = 16;
	private static final int BUFFER = 8192;

	private final SecretKeySpec key;

	public EncUtils() {
		SecretKeySpec k;
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(SECRET.getBytes("UTF-8"));
			k = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		key = k;
	}

	/** Writes the encrypted form of plain to out. */
	public boolean encryptAndCopy(File plain, File out) {
		return transform(plain, out, true);
	}

	/** Writes the decrypted form of enc (made by encryptAndCopy) to out. */
	public boolean decryptAndCopy(File enc, File out) {
		return transform(enc, out, false);
	}

	private boolean transform(File src, File out, boolean encrypt) {
		if (!src.isFile())
			return false;
		File tmp = null;
		InputStream in = null;
		OutputStream os = null;
		try {
			in = new FileInputStream(src);
			byte[] iv = new byte[IV_LENGTH];
			if (encrypt) {
				new SecureRandom().nextBytes(iv);
			} else {
				byte[] magic = new byte[MAGIC.length];
				if (!readFully(in, magic) || !Arrays.equals(magic, MAGIC) || !readFully(in, iv)) {
					// Not a file this class encrypted.
					in.close();
					return false;
				}
			}
			tmp = tempFor(out);
			FileOutputStream fos = new FileOutputStream(tmp);
			os = fos;
			Cipher c = cipher(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, iv);
			if (encrypt) {
				fos.write(MAGIC);
				fos.write(iv);
				os = new CipherOutputStream(fos, c);
			} else {
				in = new CipherInputStream(in, c);
			}
			copy(in, os);
			in.close();
			in = null;
			os.close();
			os = null;
			return finish(src, tmp, out);
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(in);
			closeQuietly(os);
			if (tmp != null)
				tmp.delete();
			return false;
		}
	}

	private Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
		Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
		c.init(mode, key, new IvParameterSpec(iv));
		return c;
	}

	/** A new empty file next to out, so that the final rename stays on one file system. */
	private static File tempFor(File out) throws IOException {
		File dir = out.getAbsoluteFile().getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new IOException("Can't create " + dir);
		return File.createTempFile(".enc", ".tmp", dir);
	}

	/** Puts tmp in place of out, then removes src unless src is out itself. */
	private static boolean finish(File src, File tmp, File out) throws IOException {
		boolean same = src.getCanonicalFile().equals(out.getCanonicalFile());
		if (!tmp.renameTo(out)) {
			tmp.delete();
			return false;
		}
		if (!same)
			src.delete();
		return true;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[BUFFER];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
	}

	private static boolean readFully(InputStream in, byte[] b) throws IOException {
		int off = 0;
		while (off < b.length) {
			int n = in.read(b, off, b.length - off);
			if (n == -1)
				return false;
			off += n;
		}
		return true;
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
		}
	}
}
