package com.zenvatix.siobase.components.viewlib;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zenvatix.siobase.common.pMessage;

public class ImageRasterHelper
{
	/**
	 * Compares only RGB and ignores alpha.
	 */
	private static Boolean RGBEgual(int c1, int c2)
	{
		return Color.red(c1) == Color.red(c2) && Color.green(c1) == Color.green(c2) && Color.blue(c1) == Color.blue(c2);
	}
	
	private static Boolean RGBGreatEgual(int c1, int R, int G, int B)
	{
		return Color.red(c1) >= R && Color.green(c1) >= G && Color.blue(c1) >= B;
	}
	
	/**
	 * Packs vertical 8-dot columns, with the top pixel in the most significant bit. Each column
	 * takes 1 byte if the height is at most 8, otherwise 3.
	 */
	public static byte[] ConvertShortBitmap(Bitmap bitmap, Boolean bIncludeSize, Boolean bDoubleDensity) 
	{
		byte[] raw;
		
		// Alto de 1 línea
		int ySize = bitmap.getHeight() <= 8 ? 1 : 3;
		int baseIndex = (bIncludeSize ? 3 : 0);
		
		int nBytes = (bitmap.getWidth() * ySize);
		raw = new byte[nBytes + baseIndex];
		for(int index = 0; index < raw.length; index++) raw[index] = 0x00;

		if (bIncludeSize)
		{
			// The header is a mode byte followed by the width as low and high bytes.
			raw[0] = (byte) (ySize == 1 ? (bDoubleDensity ? 0x01 : 0x00) : (bDoubleDensity ? 0x21 : 0x20));
			raw[1] = (byte) (bitmap.getWidth() & 0xff);
			raw[2] = (byte) ((bitmap.getWidth() & 0xff00) >> 8);
		}

		for (int x = 0; x < bitmap.getWidth (); x++) 
		{
			for (int y = 0; y < bitmap.getHeight (); y++)
			{
				// At most 24 rows fit in 3 bytes, so lower rows are dropped.
				if  (y==24){
					break;
				}
				// A pixel counts as dark unless red and green are 255 and blue is at least 128.
				if (!RGBGreatEgual(bitmap.getPixel(x, y), 255, 255, 128))
				{
					// For x=2, y=10 with 3 bytes per column: idx 7, mask 0x20.
					int idx = (x * ySize) + y / 8;
					byte pixelMask = (byte) (128 >> (y % (bIncludeSize ? 8 : 8)));
					raw[idx + baseIndex] |= pixelMask;
				}
			}
		}
		return raw;
	}
	
	public static byte[] ConvertBitmap(Bitmap bitmap, Boolean bIncludeSize) 
	{
		// Alto de *8 puntos
		int baseIndex = (bIncludeSize ? 2 : 0);
		
		// Both dimensions are rounded up to whole bytes of 8 dots. A width of 100 gives 13.
		int xSize=bitmap.getWidth()/8;
		if (xSize*8!=bitmap.getWidth()) xSize++;
		int ySize=bitmap.getHeight()/8;
		if (ySize*8!=bitmap.getHeight()) ySize++;
		
		byte[] raw=null;
		// Out-of-range sizes show a message and return null, not an array.
		if (xSize < 1 || xSize > 255 || ySize < 1 || ySize > 48 * 1 || ySize * xSize > 48 * 32) 
			pMessage.ShowMessage(null, "Error", "El logotipo es demasiado grande para imprimirlo. \n\n" + "Pruebe con una imagen de menor dimensión.");
		else 
		{
			// A 100x50 image gives 13*7*8 = 728 bytes, plus 2 if the size is included.
			raw = new byte[(bIncludeSize ? 2 : 0) + xSize * ySize * 8];
			for(int index = 0; index < raw.length; index++) raw[index] = 0x00;
			
			if (bIncludeSize)
			{
				raw[0] = (byte) (xSize & 0xff);
				raw[1] = (byte) (ySize& 0xff);
			}
			
			for (int x = 0; x < bitmap.getWidth (); x++) 
			{
				for (int y = 0; y < bitmap.getHeight (); y++)
				{
					if (!RGBGreatEgual(bitmap.getPixel(x, y), 255, 255, 128))
					{
						int idx = (x * ySize) + y / 8;
						byte pixelMask = (byte) (128 >> (y % (bIncludeSize ? 8 : 8)));
						raw[idx + baseIndex] |= pixelMask;
					}
				}
			}
		}
		return raw;
	}

}
