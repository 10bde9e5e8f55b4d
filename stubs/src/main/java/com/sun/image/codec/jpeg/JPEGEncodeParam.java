// Stand-in for the JDK's com.sun.image.codec.jpeg.JPEGEncodeParam (gone since Java 7); see JPEGCodec.
package com.sun.image.codec.jpeg;

public interface JPEGEncodeParam
{
	void setQuality(float quality, boolean forceBaseline);

	float getQuality();
}
