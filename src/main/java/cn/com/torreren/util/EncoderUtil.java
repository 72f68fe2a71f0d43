/*
 * Provides text hashing and DES helpers. encodeByMd5 digests the UTF-8 bytes with MD5 and returns
 * uppercase hex through HexUtil. encodeByDES and decodeByDES use DES in CBC mode with PKCS5
 * padding, a key built from the password bytes, and the same fixed 8-byte IV. encodeByDES returns
 * Base64 without line breaks, and decodeByDES takes the raw cipher bytes, so a caller must
 * Base64-decode before decrypting.
 */
package cn.com.torreren.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EncoderUtil {
	/**
	 * 经过MD5加密算法进行加密 并不可逆
	 */
	public final static String encodeByMd5(String str)
			throws NoSuchAlgorithmException {
		StringBuilder md5 = new StringBuilder();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// If UTF-8 encoding fails, b stays empty and the hex of zero bytes is returned.
			byte[] b = new byte[0];
			try {
				b = md.digest(str.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return bytes2hex01(b);
		} catch(NoSuchAlgorithmException e) {
			e.printStackTrace();
			// When MD5 is unavailable, the method returns this fixed string instead of throwing,
			// even though the throws clause allows it.
			return "0000000";
		}
	}

	public static String encodeByDES(String datasource, String password) {

        // If encoding fails, the array stays empty and zero bytes are encrypted, giving one
        // padding block.
        byte [] datasourceByte = new byte [0];
        try {
            datasourceByte = datasource.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String res = "";
        try{
            SecureRandom random = new SecureRandom();
            byte[] passwordByte = password.getBytes("UTF-8");
            // DESKeySpec uses the first 8 password bytes. A password shorter than 8 bytes throws
            // InvalidKeyException, which is rethrown below.
            DESKeySpec desKey = new DESKeySpec(passwordByte);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // The IV must equal the one in decodeByDES, or decryption of the first block will not
            // match.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[]{1,2,3,4,5,6,7,8});
            cipher.init(Cipher.ENCRYPT_MODE, securekey, ivParameterSpec);
            res = Base64.encodeToString(cipher.doFinal(datasourceByte), Base64.NO_WRAP);
        }catch (Throwable e){
            e.printStackTrace();
            // Every failure, including key and cipher setup errors, reaches the caller as an
            // unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }

        return res;
	}
	
	public static String decodeByDES(byte[] src,String password) throws Exception{
		SecureRandom random = new SecureRandom();
		DESKeySpec desKey = new DESKeySpec(password.getBytes());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey securekey = keyFactory.generateSecret(desKey); //新建密钥
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding"); //获得解密对象
		cipher.init(Cipher.DECRYPT_MODE,securekey,new IvParameterSpec(new byte[]{1,2,3,4,5,6,7,8}));//置入设置
		// A wrong key or damaged input usually fails the padding check here and propagates through
		// the throws clause.
		byte[] b=cipher.doFinal(src);// 获得解密结果
		return new String(b);
	}

	public static String bytes2hex01(byte[] bytes) {
		// Uppercases whatever HexUtil.bytes2Hex returns.
		return HexUtil.bytes2Hex(bytes).toUpperCase();
	}
}
