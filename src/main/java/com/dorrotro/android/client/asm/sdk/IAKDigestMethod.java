package com.dorrotro.android.client.asm.sdk;

/**
 * Interface representing an authenticator digest method.
 */
public interface IAKDigestMethod {
	/**
	 * Update the internal digest method state.
	 * @param data Data buffer used for updating digest method internal state.
	 */
	public void update(byte[] data);

	/**
	 * Perform a digest operation and zeroes the internal digest state.
	 * @param data This buffer should be concatenated to the content of others buffers that were previously
	 * provided by {@link IAKDigestMethod#update(byte[])} method invocations.
	 * @return Digest value.
	 */
	public byte[] digest(byte[] data);

	/**
	 * Perform a digest operation and zeroes the internal digest state.
	 * @return Digest value.
	 */
	public byte[] digest();
}
