package kr.co.callalin.android.sns;

import android.os.Bundle;

/**
 * Result of a plugin call: 0 or an error code, a message, and the call's data under the
 * NPAuthPlugin KEY_ constants (may be null).
 */
public interface NPAuthListener {
	void onResult(int code, String message, Bundle data);
}
