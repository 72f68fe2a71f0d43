/*
 * Checks only the shape of an ID-card number and returns true when it is invalid. Null or any
 * length other than 15 or 18 is invalid. A 15-character value must be all digits. An 18-character
 * value needs 17 digits followed by a digit, x or X. For example, "12345678901234567X" gives
 * false. No checksum or date check is made.
 */
package cn.com.torreren.util;

public class IdCardUtil {
	public final static int ID_CARD_LEN = 18;
	public final static int ID_CARD_CLASS_LEN = 15;
	
	public static final boolean isInValid(String idcard) {
		boolean flag = true;

		if (idcard != null && (idcard.length() == ID_CARD_LEN || idcard.length() == ID_CARD_CLASS_LEN)) {
			if(idcard.length() == ID_CARD_CLASS_LEN) {
				for (int index = 0; index < idcard.length(); index++) {
					if(idcard.charAt(index) >= '0' && idcard.charAt(index) <= '9') {
					} else {
						return true;
					}
				}
			}
			
			if(idcard.length() == ID_CARD_LEN) {
				for (int index = 0; index < idcard.length() - 1; index++) {
					if(idcard.charAt(index) >= '0' && idcard.charAt(index) <= '9') {
					} else {
						return true;
					}
				}
				
				char endChar = idcard.charAt(idcard.length() - 1);
				if(endChar >= '0' && endChar <= '9') {
				} else if(endChar == 'x' || endChar == 'X'){
				}else{
					return true;
				}
			}
			
			
			flag = false;
        }

		return flag;
	}

}
