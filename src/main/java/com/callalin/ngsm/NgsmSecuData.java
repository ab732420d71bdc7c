/*
 * Holds a handle to secure data created natively for one of three value kinds, with subclasses
 * supplying the typed operations. releaseData frees the handle and resets it to the sentinel, so
 * finalize will not free it again.
 */
package com.callalin.ngsm;

public abstract class NgsmSecuData<T> {

	public enum EJavaDataType {
		J_NORMAL(1),
		J_FLOAT(2),
		J_DOUBLE(3);
		
		private int secuData;
		EJavaDataType(int secuData) { this.secuData = secuData; }
		public final int getSecuData() { return this.secuData; }
	}

	public abstract boolean addData(T data);
	public abstract T getData();
	public abstract boolean subData(T data);
	public abstract boolean setData(T data);
	public void releaseData() {
		Ngsm.getInst().ngsmNativeReleaseSecuData(this.m_shandle);
		this.m_shandle = this.INVALID_SECU_KEY;
	}
	
	protected void finalize() throws Throwable {
		if(this.m_shandle != this.INVALID_SECU_KEY)
			Ngsm.getInst().ngsmNativeReleaseSecuData(this.m_shandle);
		super.finalize();
	}
	
	protected NgsmSecuData(EJavaDataType type) {
		this.INVALID_SECU_KEY = 0;
		// Assigned first so that if native creation throws, finalize sees the sentinel and skips
		// the release.
		this.m_shandle = this.INVALID_SECU_KEY;
		this.m_shandle = Ngsm.getInst().ngsmNativeCreateSecuData(type.getSecuData());
	}
	
	protected final long INVALID_SECU_KEY;
	protected long m_shandle;
}
