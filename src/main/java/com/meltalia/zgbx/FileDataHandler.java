/*
 * Writes downloaded bytes into an app-private file and keeps a copy of the file's earlier contents
 * so that a failed download can be undone. The constructor snapshots the old file before opening
 * it for writing, dealData appends chunks, and close ends writing. rollback deletes the partial
 * file and writes the snapshot back.
 */
package com.meltalia.zgbx;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileDataHandler implements DataHandler
{	
	private Context context;
	private String filename;
	private byte [] primevalData = null;
	
	private FileOutputStream os;
	
	public FileDataHandler(Context context, String filename)
	{
		this.context = context;
		this.filename = filename;
		try 
		{
			// Must come before openFileOutput, because opening with MODE_PRIVATE truncates an
			// existing file.
			savePrimevalData();
			os = this.context.openFileOutput(this.filename, Context.MODE_PRIVATE);
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
	}

	public int dealData(byte[] dealData, int dealOffset, int dealLength) 
	{
		try 
		{
			os.write(dealData, dealOffset, dealLength);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			return 1;
		}
		// Returns 0 for success and 1 when the write fails, as the DataHandler contract describes.
		return 0;
	}

	public Object getDealedData() {
		
		return null;
	}
	
	public void clearData()
	{
		context.deleteFile(filename);
	}

	public void close() 
	{
		try 
		{
			// os is null once closed, or when the constructor could not open the file.
			if (os != null)
			{
				os.close();
				os = null;
			}
		} 
		catch (IOException e) 
		{
		}
	}
	
	private void savePrimevalData()
	{
		try
		{
			FileInputStream is = this.context.openFileInput(this.filename);
			primevalData = new byte[is.available()];
			is.read(primevalData);
			is.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}

	public void rollback()
	{
		close();
		clearData();
		
		// When no earlier file existed the snapshot is null, so rollback just leaves the file
		// deleted.
		if(primevalData != null)
		{
			try 
			{
				os = context.openFileOutput(this.filename, Context.MODE_PRIVATE);
				os.write(primevalData);
				os.flush();
				os.close();
				os = null;
				primevalData = null;
			}
			catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}
}
