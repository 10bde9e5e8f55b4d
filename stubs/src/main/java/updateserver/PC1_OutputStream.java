// Part of the update-server stand-in (UpdateServer): the encrypting side of the PC1 stream cipher whose
// decrypting side is the product's own server.util.PC1_InputStream; same key schedule, the plain byte
// feeds the key as there.
package updateserver;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class PC1_OutputStream extends FilterOutputStream {
    char accumulator, multiplier, addend, data, state, temp, carry, result, index, combined;
    char[] words = new char[8];
    byte[] key = new byte[16 + 1];

    PC1_OutputStream(OutputStream out, byte[] password) {
        super(out);
        System.arraycopy(password, 0, key, 0, Math.min(16, password.length));
    }

    private void assemble() {
        words[0] = (char) (key[0] * 256 + key[1]);
        code();
        combined = result;
        for (int i = 1; i < 8; i++) {
            words[i] = (char) (words[i - 1] ^ (key[2 * i] * 256 + key[2 * i + 1]));
            code();
            combined ^= result;
        }
        index = 0;
    }

    private void code() {
        data = (char) (carry + index);
        accumulator = words[index];
        addend = (char) 0x015a;
        multiplier = (char) 0x4e35;
        temp = accumulator;
        accumulator = state;
        state = temp;
        temp = accumulator;
        accumulator = data;
        data = temp;
        if (accumulator != 0) accumulator *= multiplier;
        temp = accumulator;
        accumulator = addend;
        addend = temp;
        if (accumulator != 0) {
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
        result = (char) (accumulator ^ data);
        index += 1;
    }

    public void write(int c) throws IOException {
        c &= 0xff;
        assemble();
        out.write(c ^ (((combined >> 8) ^ (combined & 0xff)) & 0xff));
        for (int i = 0; i <= 15; i++) {
            key[i] ^= c;
        }
    }

    public void write(byte[] b, int off, int len) throws IOException {
        for (int i = 0; i < len; i++) {
            write(b[off + i]);
        }
    }
}
