/*
 * Turns bytes into letters and back with a 16-byte key. Each value becomes two letters, and each
 * byte's key index depends on its position and the previous encoded value, chained from a random
 * start value stored as the first two letters.
 */
package com.p2p.push;

import java.util.Arrays;
import java.util.Random;

public class WiPN_StringEncDec
{
	public int iPN_StringEnc(byte[] keystr,byte[] src,byte[] dest,int maxsize)
	{
		int iret = -1;
		int[] Key = new int[17];
		// The output needs two letters per byte, two for the start value and one spare, so 10
		// source bytes need maxsize of at least 23.
		if(maxsize < src.length*2 + 3) 
		{
			return -1;
		}
		for(int i=0;i<16;i++)
			Key[i] = keystr[i];
		int tmp,tmpk;
		Random random = new Random();
		random.setSeed(System.currentTimeMillis());		
		// A fresh start value from 0 to 255 makes the same input encode differently each call.
		tmp = (random.nextInt() & 0x7fffffff) % 256;
		Arrays.fill(dest,(byte)0);
		// each value is written as two letters: high nibble 'A'-based, low nibble 'a'-based
		dest[0] = (byte) (65 + ((tmp & 0xf0)>>4));
		dest[1] = (byte) (97 + (tmp&0xf));
		for(int i=0;i<src.length;i++)
		{
			// Example: i=0 and tmp=30 give (0 + 7*30) % 16 = 2, so Key[2].
			tmpk = Key[( (i + (tmp % 23) * tmp) % 16)];
			tmp = tmpk ^ tmp ^(int) src[i];
			dest[i*2 + 2] =(byte) (65 + ((tmp & 0xf0)>>4));
			dest[i*2 + 3] =(byte) (97 + (tmp & 0xf));
		}
		iret = 0;
		return iret;
	}
	
	public int iPN_StringDnc(byte[] keystr,byte[] src,byte[] dest,int maxsize)
	{
		int iret = -1;
		int[] Key = new int[17];
		int srclen = 0;
		for(int i=0;i<src.length;i++)
		{
			if(src[i]==0) break;
			srclen++;
		}
		// Length stops at the first zero byte, so a zero-padded buffer decodes, but an odd letter
		// count is rejected.
		if(maxsize < srclen/2 || srclen%2 == 1)
		{
			return iret;
		}
		for(int i=0;i<16;i++)
			Key[i] = keystr[i];
		int tmp,tmpk;

		Arrays.fill(dest,(byte)0);
		tmp = ((src[0]- 65) << 4) + ((src[1]-97));	
		for(int i=0;i<srclen/2-1;i++)
		{
			       int  tmp1 = ((src[i*2 + 2]-65) << 4) + ((src[i*2 + 3]-97));
			       
			tmpk = Key[( (i + (tmp % 23) * tmp) % 16)];
			tmp = (byte)(tmpk ^ tmp1 ^ tmp);
			dest[i] =(byte) tmp;
			// decoded text must be printable ASCII
			if(dest[i] > 127 || dest[i] < 32)
			{
				return iret;
			}
			// The chain continues from the encoded value, matching what the encoder used.
			tmp = tmp1;
		}
		iret = 0;
		return iret;
	}
}
