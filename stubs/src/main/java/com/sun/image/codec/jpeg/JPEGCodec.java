// Stand-in for the JDK's com.sun.image.codec.jpeg (gone since Java 7), which JFreeChart 1.0.0-rc1's
// SunJPEGEncoderAdapter calls to save charts as JPEG (GraphUtilServlet with savingFileName): writes through ImageIO.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGCodec
{
	public static JPEGImageEncoder createJPEGEncoder(final OutputStream out)
	{
		return new JPEGImageEncoder() {
			public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image)
			{
				return new JPEGEncodeParam() {
					float quality = 0.75f;

					public void setQuality(float q, boolean forceBaseline)
					{
						quality = q;
					}

					public float getQuality()
					{
						return quality;
					}
				};
			}

			public void encode(BufferedImage image, JPEGEncodeParam param) throws IOException
			{
				ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("jpeg").next();
				ImageWriteParam p = writer.getDefaultWriteParam();
				p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				p.setCompressionQuality(param.getQuality());
				ImageOutputStream ios = ImageIO.createImageOutputStream(out);
				writer.setOutput(ios);
				writer.write(null, new IIOImage(image, null, null), p);
				ios.flush();
				writer.dispose();
			}
		};
	}
}
