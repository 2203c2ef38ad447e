/*
 * Encrypts bytes to Base64 text and decrypts such text back, using AES in CBC mode with PKCS5
 * padding through the Bouncy Castle provider. Both methods derive the key the same way, hashing
 * the password joined with SALT and IV by SHA-256, so data encrypted with a password decrypts only
 * with that same password.
 */
package util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Base64;

public class PTPkcs5Util
{
	/**
	 * Used both in key derivation and as the CBC IV; its UTF-8 bytes must be 16 long for AES, and
	 * changing it or SALT makes existing ciphertext unreadable.
	 */
	private static final String IV		= "AAAAAAAAAAAAAAAA";
	private static final String SALT	= "AcmeSoftware!@#";
	/**
	 * Halved below, so 32 / 2 = 16 bytes are kept from the 32-byte digest, giving an AES-128 key.
	 */
	private static final int KEY_LENGTH = 32;
	
	public static byte[] decrypt(String base64Data, String password) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException
	{
		// The concatenation order must match encrypt exactly, or the derived keys differ.
		String tempKey = password+SALT+IV;
		System.out.println(tempKey.length());
		
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        messageDigest.update(tempKey.getBytes("UTF-8"));
        byte[] key = messageDigest.digest();
        
        // AES key taken from the first half of the SHA-256 digest
        byte[] byteTempKey = new byte[KEY_LENGTH/2];
        System.arraycopy(key, 0, byteTempKey, 0, byteTempKey.length);

        // Must come before Cipher.getInstance with "BC", or that call throws
        // NoSuchProviderException; adding an already installed provider changes nothing.
        Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());

        byte[] encryptData = Base64.decode(base64Data.getBytes("UTF-8"));
        
        SecretKeySpec keySpec = new SecretKeySpec(byteTempKey, "AES");

        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(IV.getBytes("UTF-8")));

        // A wrong password or altered input usually surfaces here as BadPaddingException.
        return  cipher.doFinal(encryptData);
	}
	/**
	 * The returned Base64 text is what decrypt expects, given the same password.
	 */
	public static String encrypt(byte[] data, String password) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException, InvalidAlgorithmParameterException 
	{
		String tempKey = password+SALT+IV;
		System.out.println(tempKey.length());
		
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        messageDigest.update(tempKey.getBytes("UTF-8"));
        byte[] key = messageDigest.digest();
        
        // AES key taken from the first half of the SHA-256 digest
        byte[] byteTempKey = new byte[KEY_LENGTH/2];
        System.arraycopy(key, 0, byteTempKey, 0, byteTempKey.length);
        
        Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        
        SecretKeySpec keySpec = new SecretKeySpec(byteTempKey, "AES");
        
        System.out.println(key.length);
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(IV.getBytes("UTF-8")));
        
        byte[] temp  = cipher.doFinal(data);
        
        // Base64 output is ASCII, so decoding it as UTF-8 loses nothing.
        String base64EncodeData = new String(Base64.encode(temp), "UTF-8");
        
		return base64EncodeData;
	}
}
