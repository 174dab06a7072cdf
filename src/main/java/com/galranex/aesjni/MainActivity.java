/*
 * Runs an AesCipher round trip on a four-byte array when the activity is created. It shows the
 * decrypted bytes in a toast on success, or a fixed failure message for whichever step failed.
 */
package com.galranex.aesjni;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import java.util.Arrays;

import com.galranex.crypto.AesCipher;
import com.galranex.crypto.AesCipher.CipherResult;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		byte[] test = new byte[] { 0x01, 0x02, 0x03, 0x04 };
		CipherResult result = AesCipher.getInstance().encrypt(test);
		if (result.isSuccess()) {
			// Decryption runs only on data that encrypted successfully, and the same result
			// variable is reused for it.
			result = AesCipher.getInstance().decrypt(result.getData());
			if (result.isSuccess()) {
				// Shows the decrypted bytes, e.g. [1, 2, 3, 4].
				Toast.makeText(MainActivity.this, Arrays.toString(result.getData()),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MainActivity.this, "解密失败", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(MainActivity.this, "加密失败", Toast.LENGTH_SHORT).show();
		}
	}
}
