/*
 * Gathers every chunk passed to dealData in an in-memory byte buffer; getDealedData returns a copy
 * of all bytes collected so far.
 */
package com.meltalia.zgbx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CacheDataHandler implements DataHandler{
	private ByteArrayOutputStream cache = new ByteArrayOutputStream();

	@Override
	public int dealData(byte[] dealData, int dealOffset, int dealLength) {
		cache.write(dealData, dealOffset, dealLength);
		// Returns 0 for every chunk, whatever its length.
		return 0;
	}

	@Override
	public Object getDealedData() {
		return cache.toByteArray();
	}

	@Override
	public void clearData() {
	}

	@Override
	public void rollback() {
		close();
	}

	@Override
	public void close() {
		try {
			cache.close();
		} catch (IOException e) {
		}

	}

}
