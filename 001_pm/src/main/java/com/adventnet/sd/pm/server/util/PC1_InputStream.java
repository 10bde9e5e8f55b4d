/*
 * Decrypts an underlying stream byte by byte with a 16-byte key that changes as it goes. For each
 * byte, assemble runs eight rounds of code over words built from the key, XORs their results into
 * combined, and its two halves mask the input byte; the plaintext byte is then XORed into every
 * key byte. Because state, carry and the key carry over between bytes, bytes must be read strictly
 * in order, which is why array reads and skip go through the single-byte read.
 */
package com.adventnet.sd.pm.server.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

// Decrypting InputStream for the PC1 cipher

public class PC1_InputStream extends FilterInputStream
{
    /**
     * Working values are 16-bit chars, so every sum and product wraps modulo 65536; state and
     * carry persist from byte to byte.
     */
    char                          accumulator, multiplier, addend, data,
                                  state, temp, carry, result, index,
                                  combined, highByte, lowByte, keyIndex;

    char[]                        words = new char[8];
    /**
     * Password bytes past 16 are ignored and a shorter password leaves zero bytes; the seventeenth
     * slot is never read.
     */
    byte[]                        key = new byte[16 + 1]; 
        
    public                        PC1_InputStream(InputStream in, byte[] password)
    {
        super(in);
        System.arraycopy(password, 0, key, 0, Math.min(16, password.length));
    }
    
    private void                  assemble()
    {
        // Key bytes are signed, so a pair of -1 and 2 gives -254, which the char cast turns into
        // 0xFF02; each later word XORs the next pair into the previous word.
        words[0] = (char)(key[0] * 256 + key[1]);
        code();
        combined = result;
        words[1] = (char)(words[0] ^ (key[2] * 256 + key[3]));
        code();
        combined ^= result;
        words[2] = (char)(words[1] ^ (key[4] * 256 + key[5]));
        code();
        combined ^= result;
        words[3] = (char)(words[2] ^ (key[6] * 256 + key[7]));
        code();
        combined ^= result;
        words[4] = (char)(words[3] ^ (key[8] * 256 + key[9]));
        code();
        combined ^= result;
        words[5] = (char)(words[4] ^ (key[10] * 256 + key[11]));
        code();
        combined ^= result;
        words[6] = (char)(words[5] ^ (key[12] * 256 + key[13]));
        code();
        combined ^= result;
        words[7] = (char)(words[6] ^ (key[14] * 256 + key[15]));
        code();
        combined ^= result;
        // code reads words[index] and increments index, so the eight calls above use slots 0 to 7
        // and this reset prepares the next byte.
        index = 0;
    }
    
    void                          code()
    {
        // Net effect of the swaps: the new word is word*0x4e35+1, state becomes word*0x015a, carry
        // becomes old state + (carry+index)*0x4e35 + word*0x015a, and result is the new word XOR
        // carry.
        data = (char)(carry + index);
        accumulator = (char)words[index];
        addend = (char)0x015a;
        multiplier = (char)0x4e35;
        temp = accumulator;
        accumulator = state;
        state = temp;
        temp = accumulator;
        accumulator = data;
        data = temp;
        if (accumulator != 0)
            accumulator *= multiplier;
        temp = accumulator;
        accumulator = addend;
        addend = temp;
        if (accumulator != 0)
        {
            accumulator *= state;
            addend += accumulator;
        }
        temp = accumulator;
        accumulator = state;
        state = temp;
        accumulator *= multiplier;
        data += addend;
        accumulator += 1;
        carry = data;
        words[index] = accumulator;
        result = (char)(accumulator ^ data);
        index += 1;
    }
    
    @Override
    public int                       read() throws IOException
    {
        int                                         c = in.read();

        if (c == -1)
            return -1;
        assemble();
        highByte = (char)(combined >> 8);
        lowByte = (char)(combined & 0xff);
        // The mask is the XOR of combined's high and low bytes, so combined 0x12F0 gives 0x12^0xF0
        // = 0xE2.
        c ^= (highByte ^ lowByte);
        keyIndex = 0;
        // The decrypted byte, not the input byte, is XORed into all 16 key bytes.
        while (keyIndex <= 15)
            key[keyIndex ++] ^= c;
        return c;
    }

    @Override
    public int                       read(byte[] b, int off, int len) throws IOException
    {
        int                                         count = 0;

        while (count < len)
        {
            int                                     c = read();

            if (c == -1)
                return count == 0 ? -1 : count;
            b[off + count ++] = (byte)c;
        }
        return count;
    }

    @Override
    public long                      skip(long n) throws IOException
    {
        long                                        skipped = 0;

        // Skipping reads through each byte so the key and state stay in step with the stream.
        while (skipped < n && read() != -1)
            skipped ++;
        return skipped;
    }
}
