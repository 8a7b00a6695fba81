/*
 * Decrypts a wrapped byte stream in 8-byte blocks with a round function over four 32-bit key
 * words, and in mode 3 also XORs each block with the previous ciphertext block. Every read path
 * goes through fillBlock, which reads one byte ahead to spot the last block, calls decryptBlock
 * and trims that block's padding. The constructor sets the key words before any read, since
 * decryptBlock depends on them.
 */
package o;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BlockDecryptingInputStream extends FilterInputStream {
    /**
     * The double product is about 40503.5; the cast truncates it to int 40503 and then wraps it
     * into a short as -25033, so the round constants built from it are negative.
     */
    private static final short DELTA = (short) ((Math.sqrt(5.0d) - 1.0d) * Math.pow(2.0d, 15.0d));
    private byte[] block;
    private int blockEnd;
    private int blockPos;
    private byte[] chain;
    private int keyWord0;
    private int keyWord1;
    private int keyWord2;
    private int keyWord3;
    private int mode;
    /**
     * Holds the byte read ahead from the wrapped stream; Integer.MAX_VALUE means nothing has been
     * read yet, and a negative value means the wrapped stream has ended.
     */
    private int peekedByte;
    private int rounds;
    private byte[] savedCipher;

    @Override // java.io.InputStream
    public boolean markSupported() {
        return false;
    }

    public BlockDecryptingInputStream(InputStream inputStream, int[] key, int keyVariant, byte[] iv, int rounds, int mode) {
        super(inputStream);
        this.peekedByte = Integer.MAX_VALUE;
        this.block = new byte[8];
        this.chain = new byte[8];
        this.savedCipher = new byte[8];
        // Starting at 8 marks the block as used up, so the first read makes fillBlock load one.
        this.blockPos = 8;
        this.blockEnd = 8;
        // Clamped to the range 5 to 16, so 3 becomes 5 and 20 becomes 16.
        this.rounds = Math.min(Math.max(rounds, 5), 16);
        this.mode = mode;
        if (mode == 3) {
            // Only mode 3 uses the chain, and then iv must hold at least 8 bytes.
            System.arraycopy(iv, 0, this.chain, 0, 8);
        }
        // Masking stops sign extension, so key[0] fills the high 32 bits and key[1] the low 32
        // bits.
        setKey(((key[0] & 0xFFFFFFFFL) << 32) | (key[1] & 0xFFFFFFFFL), keyVariant);
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int read() throws IOException {
        int end = fillBlock();
        if (this.blockPos >= end) {
            return -1;
        }
        return this.block[this.blockPos++] & 0xff;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int limit = length + offset;
        for (int index = offset; index < limit; index++) {
            int end = fillBlock();
            if (this.blockPos >= end) {
                if (index == offset) {
                    return -1;
                }
                // Returns the count copied so far: with offset 0, length 10 and 6 bytes left,
                // index stops at 6 and this gives 10 - (10 - 6) = 6.
                return length - (limit - index);
            }
            buffer[index] = this.block[this.blockPos++];
        }
        return length;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public long skip(long count) throws IOException {
        long skipped = 0;
        // Skips one decrypted byte at a time, so padding bytes are never counted.
        while (skipped < count && read() != -1) {
            skipped++;
        }
        return skipped;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int available() throws IOException {
        // May read from the wrapped stream to load a new block, then reports only what is left of
        // the current decrypted block.
        return fillBlock() - this.blockPos;
    }

    private void setKey(long key, int variant) {
        if (variant == 0) {
            setKeyShifted(key);
            return;
        }
        // keyWord0 and keyWord2 take the low and high halves, while keyWord1 and keyWord3 mix the
        // low half with variant.
        this.keyWord0 = (int) key;
        this.keyWord1 = this.keyWord0 * variant;
        this.keyWord3 = variant ^ this.keyWord0;
        this.keyWord2 = (int) (key >> 32);
    }

    private void setKeyShifted(long key) {
        this.keyWord0 = (int) key;
        long shifted = key >> 3;
        // The shift is arithmetic, so a negative key stays negative; keyWord1 keeps the upper 32
        // bits of the 64-bit product with DELTA.
        this.keyWord1 = (int) ((shifted * DELTA) >> 32);
        this.keyWord3 = (int) (key >> 32);
        this.keyWord2 = (int) (shifted + DELTA);
    }

    // Decrypts the current 8-byte block in place; mode 3 chains it with the previous ciphertext block.
    private void decryptBlock() {
        byte[] data = this.block;
        if (this.mode == 3) {
            // The ciphertext must be saved before the block is overwritten, because it becomes the
            // chain for the next block.
            System.arraycopy(data, 0, this.savedCipher, 0, data.length);
        }
        // Packs the bytes big-endian into two 32-bit halves.
        int left = ((data[0] << 24) & 0xff000000) + ((data[1] << 16) & 0xff0000) + ((data[2] << 8) & 0xff00) + (data[3] & 0xff);
        int right = ((data[4] << 24) & 0xff000000) + ((data[5] << 16) & 0xff0000) + ((data[6] << 8) & 0xff00) + (data[7] & 0xff);
        for (int round = 0; round < this.rounds; round++) {
            // The round sum DELTA * (rounds - round) counts down from rounds * DELTA to DELTA, and
            // each round updates right first, then left.
            right -= (((left << 4) + this.keyWord3) ^ (left + (DELTA * (this.rounds - round)))) ^ ((left >>> 5) + this.keyWord2);
            left -= (((right << 4) + this.keyWord0) ^ (right + (DELTA * (this.rounds - round)))) ^ ((right >>> 5) + this.keyWord1);
        }
        byte[] out = this.block;
        out[0] = (byte) (left >> 24);
        out[1] = (byte) (left >> 16);
        out[2] = (byte) (left >> 8);
        out[3] = (byte) left;
        out[4] = (byte) (right >> 24);
        out[5] = (byte) (right >> 16);
        out[6] = (byte) (right >> 8);
        out[7] = (byte) right;
        if (this.mode == 3) {
            // XORs with the previous ciphertext, or with the iv for the first block, then stores
            // this block's ciphertext as the next chain.
            xorChain();
            System.arraycopy(this.savedCipher, 0, this.chain, 0, this.savedCipher.length);
        }
    }

    private void xorChain() {
        for (int i = 0; i < 8; i++) {
            this.block[i] ^= this.chain[i];
        }
    }

    // Loads the next block once the current one is used up; the last block's final byte gives its padding length.
    private int fillBlock() throws IOException {
        int end;
        if (this.peekedByte == Integer.MAX_VALUE) {
            this.peekedByte = this.in.read();
        }
        if (this.blockPos == 8) {
            this.block[0] = (byte) this.peekedByte;
            if (this.peekedByte >= 0) {
                int filled = 1;
                while (true) {
                    // The wrapped stream may return fewer bytes than asked, so reading repeats
                    // until 8 bytes are in or it returns zero or -1.
                    int read = this.in.read(this.block, filled, 8 - filled);
                    if (read <= 0) {
                        break;
                    }
                    filled += read;
                    if (filled >= 8) {
                        break;
                    }
                }
                if (filled >= 8) {
                    decryptBlock();
                    // Reading one byte ahead shows whether this block is the last one.
                    this.peekedByte = this.in.read();
                    this.blockPos = 0;
                    if (this.peekedByte < 0) {
                        // The last block's final plaintext byte gives the padding count: a value
                        // of 3 gives end 5, so only five bytes are returned.
                        end = 8 - (this.block[7] & 0xff);
                    } else {
                        end = 8;
                    }
                    this.blockEnd = end;
                } else {
                    // Raised for a trailing block shorter than 8 bytes.
                    throw new IllegalStateException("unexpected block size");
                }
            } else {
                // Raised when a new block is needed but the wrapped stream has no byte left, which
                // includes an empty stream.
                throw new IllegalStateException("unexpected block size");
            }
        }
        return this.blockEnd;
    }
}
