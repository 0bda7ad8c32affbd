package unnamed;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A keyed digest of a text: HMAC-SHA1 of its UTF-8 bytes under the key, in lower-case hex.
 */
public final class StringCipher {
	private String key;
	private String result;

	public void setKey(String key) {
		this.key = key;
	}

	public void process(String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			byte[] digest = mac.doFinal(text.getBytes("UTF-8"));
			StringBuffer hex = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				hex.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
			}
			result = hex.toString();
		} catch (Exception e) {
			throw new GameException(e);
		}
	}

	public String result() {
		return result;
	}
}
