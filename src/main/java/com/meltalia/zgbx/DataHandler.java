package com.meltalia.zgbx;

/**
 * A sink for downloaded bytes that can be closed, cleared or rolled back.
 */
public interface DataHandler
{
	/**
	 * 处理数据
	 * @param dealData――传输的数据，dealOffset――数据的偏移量，
	 * dealLength――数据的长度
	 * @return 0――成功，非0――失败
	 */
	public int dealData(byte[] dealData, int dealOffset, int dealLength);
	
	/**
	 * 获取处理后的数据
	 * @return 数据
	 */
	public Object getDealedData();
	
	/**
	 * Ends writing; after it, dealData must not be called.
	 */
	public void close();
	
	public void clearData();
	
	public void rollback();
}
