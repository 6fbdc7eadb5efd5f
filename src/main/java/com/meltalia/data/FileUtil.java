package com.meltalia.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class FileUtil {
	
	
	public static void writeString(DataOutputStream out,String str) throws IOException
	{
		// The bytes use the platform default charset, and the length is written before them. A
		// null string throws here.
		byte[] b=str.getBytes();
		writeInt(out,b.length);
		out.write(b);
		
	}
	
	public static String readString(DataInputStream in) throws IOException
	{
		String str="";
		int n=readInt(in);
		// A zero length is an empty string; a negative length, or one past the data left, means
		// the file is cut short or corrupt, and the load fails.
		if(n>0 && n<=in.available())
		{
			byte[] b=new byte[n];
			in.readFully(b,0,n);
			str=new String(b);
		}
		else if(n!=0)
		{
			throw new EOFException();
		}
		return str;
	}
	
	
    /**
     * Integers are stored little-endian. For example, 1 is written as 01 00 00 00, whereas
     * DataOutputStream would write 00 00 00 01.
     */
    public static void writeInt( DataOutputStream  out,int n) throws IOException
    {
    	ByteArrayOutputStream bos=new ByteArrayOutputStream();
    	DataOutputStream dout=new DataOutputStream(bos);
    	dout.writeInt(n);
      
        byte[] b=bos.toByteArray();
        byte[] b2=new byte[4];
        for(int i=0;i<4;i++)
        {
        	b2[i]=b[3-i];
        }
        
        out.write(b2, 0, 4);
    }

    public static int readInt(DataInputStream  in) throws IOException
    {
    	byte[] b=new byte[4];
        // Throws EOFException at the end of the file, so a cut-short file fails to load.
        in.readFully(b);
        
        byte[] b2=new byte[4];
        for(int i=0;i<4;i++)
        {
        	b2[i]=b[3-i];
        }
        
        ByteArrayInputStream bis=new ByteArrayInputStream(b2);
        DataInputStream din=new DataInputStream(bis);
        int n=din.readInt();
        return n;
    }
}
