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

	/**
	 * As ConvertBitmap(bitmap, bIncludeSize), for printers that take the size in two bytes each:
	 * with bDoubleBytesSize the header holds the width in bytes and the height in 8-dot rows as
	 * low and high bytes (4 bytes), followed by the same column data.
	 */
	public static byte[] ConvertBitmap(Bitmap bitmap, Boolean bIncludeSize, Boolean bDoubleBytesSize)
	{
		byte[] raw = ConvertBitmap(bitmap, bIncludeSize && !bDoubleBytesSize);
		if (raw == null || !bIncludeSize || !bDoubleBytesSize)
			return raw;

		int xSize = (bitmap.getWidth() + 7) / 8;
		int ySize = (bitmap.getHeight() + 7) / 8;
		byte[] sized = new byte[raw.length + 4];
		sized[0] = (byte) (xSize & 0xff);
		sized[1] = (byte) ((xSize & 0xff00) >> 8);
		sized[2] = (byte) (ySize & 0xff);
		sized[3] = (byte) ((ySize & 0xff00) >> 8);
		System.arraycopy(raw, 0, sized, 4, raw.length);
		return sized;
	}

	/**
	 * Raster image, row by row: a header with the width in bytes and the height in dots (low and
	 * high byte each), then each row of dots left to right, 8 dots a byte with the leftmost dot in
	 * the most significant bit. A dot is black under the same test as the other conversions.
	 */
	public static byte[] decodeBitmap(Bitmap bitmap)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int bytesPerRow = (width + 7) / 8;

		byte[] raw = new byte[4 + bytesPerRow * height];
		raw[0] = (byte) (bytesPerRow & 0xff);
		raw[1] = (byte) ((bytesPerRow & 0xff00) >> 8);
		raw[2] = (byte) (height & 0xff);
		raw[3] = (byte) ((height & 0xff00) >> 8);

		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				if (!RGBGreatEgual(bitmap.getPixel(x, y), 255, 255, 128))
					raw[4 + y * bytesPerRow + x / 8] |= (byte) (128 >> (x % 8));
			}
		}
		return raw;
	}

}
