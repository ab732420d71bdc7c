package com.callalin.ngsm;

/**
 * Entry to the native secure storage that NgsmSecuData keeps its values in. The natives are in
 * the game's native library.
 */
public class Ngsm {

	private static Ngsm inst;

	public static synchronized Ngsm getInst() {
		if (inst == null) {
			inst = new Ngsm();
		}
		return inst;
	}

	public native long ngsmNativeCreateSecuData(int type);

	public native void ngsmNativeReleaseSecuData(long handle);
}
