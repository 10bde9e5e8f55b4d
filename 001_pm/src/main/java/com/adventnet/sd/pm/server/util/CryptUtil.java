/*
 * Decrypts Base64 text with the PC1 stream cipher and a string key, and returns the decrypted
 * bytes as a string.
 */
package com.adventnet.sd.pm.server.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import java.util.Base64;

public class CryptUtil {
	
	public static String decryptString(String encrypted,String key) throws Exception{
        int length = encrypted.length();
            
        // MIME decoding skips line breaks, so wrapped Base64 text is accepted.
        byte[] encryptedBytes = Base64.getMimeDecoder().decode(encrypted);
        
        ByteArrayOutputStream bos = new ByteArrayOutputStream(length*2);
        
        ByteArrayInputStream bis = new ByteArrayInputStream(encryptedBytes);
        
        // Key bytes use the platform default charset, and the cipher reads only the first 16.
        PC1_InputStream enc_in = new PC1_InputStream(bis,key.getBytes()); 
        
        // Bytes are pulled one at a time because each decrypted byte also changes the cipher key.
        for(int c=enc_in.read();c!=-1;c=enc_in.read())
        {          
            bos.write(c);
        }
        
        enc_in.close();
        bis.close();
        bos.close();

        return new String(bos.toByteArray());
		
    }

	public static void main(String[] args) throws Exception {
	}

}
