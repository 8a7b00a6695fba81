/*
 * Decrypts a byte stream read from the wrapped input in 8-byte blocks, using key material built
 * once in the constructor and the block routine in sendQueue. Every read path goes through
 * fillBlock, which loads a new block into the shared buffer only after all 8 bytes of the previous
 * one have been handed out. It also reads one byte ahead so it can tell which block is the last.
 * In mode 2 each decrypted block is XORed with the previous ciphertext block, starting from the
 * supplied initial vector.
 */
package o;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class sendMetadata extends FilterInputStream {
    private byte[] block;
    private int blockLen;
    private getRccStateFromState keyState;
    private int mode;
    private byte[] iv;
    private byte[] savedIv;
    private int[] work;
    /**
     * Starts at 8 so the first fillBlock call treats the buffer as used up and loads a block.
     */
    private int pos = 8;
    /**
     * Holds the byte read ahead of the current block, or Integer.MAX_VALUE before anything has
     * been read; a negative value marks end of input.
     */
    private int pendingByte = Integer.MAX_VALUE;
    private final int rounds;

    public sendMetadata(InputStream inputStream, int[] key, byte[] initVector, int roundCount, boolean mixTables, int mode) {
        super(inputStream);
        // Clamps the round count to the range 3 to 16, so 1 becomes 3 and 20 becomes 16.
        this.rounds = Math.min(Math.max(roundCount, 3), 16);
        this.block = new byte[8];
        this.iv = new byte[8];
        this.savedIv = new byte[8];
        this.work = new int[2];
        this.blockLen = 8;
        this.mode = mode;
        // Only mode 2 uses the initial vector, and only its first 8 bytes are copied.
        if (mode == 2) {
            System.arraycopy(initVector, 0, this.iv, 0, 8);
        }
        this.keyState = new getRccStateFromState(key, this.rounds, true, mixTables);
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int read() throws IOException {
        fillBlock();
        if (this.pos < this.blockLen) {
            return this.block[this.pos++] & 255;
        }
        return -1;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int end = offset + length;
        for (int index = offset; index < end; index++) {
            fillBlock();
            if (this.pos >= this.blockLen) {
                if (index == offset) {
                    return -1;
                }
                // Returns the number of bytes stored, index - offset; for example, offset 4 and
                // length 10 stopping at index 9 gives 5.
                return length - (end - index);
            }
            buffer[index] = this.block[this.pos++];
        }
        return length;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public long skip(long count) throws IOException {
        long skipped = 0;
        while (skipped < count && read() != -1) {
            skipped++;
        }
        return skipped;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int available() throws IOException {
        fillBlock();
        return this.blockLen - this.pos;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public boolean markSupported() {
        return false;
    }

    /** Decrypts the current 8-byte block in place; mode 2 chains blocks with the previous ciphertext. */
    private void processBlock() {
        byte[] data = this.block;
        if (this.mode == 2) {
            // Keeps the ciphertext before it is overwritten, because it becomes the chaining value
            // for the next block.
            System.arraycopy(data, 0, this.savedIv, 0, data.length);
        }
        // Packs the bytes big-endian into two ints, and the masks drop the sign bits that byte
        // promotion spreads.
        sendQueue.ICustomTabsCallback((data[0] << 24 & 0xff000000) + (data[1] << 16 & 0xff0000) + (data[2] << 8 & 0xff00) + (data[3] & 255), (data[4] << 24 & 0xff000000) + (data[5] << 16 & 0xff0000) + (data[6] << 8 & 0xff00) + (data[7] & 255), false, this.rounds, this.keyState.extraCallback, this.keyState.ICustomTabsCallback, this.work);
        byte[] out = this.block;
        int[] result = this.work;
        out[0] = (byte) (result[0] >> 24);
        out[1] = (byte) (result[0] >> 16);
        out[2] = (byte) (result[0] >> 8);
        out[3] = (byte) result[0];
        out[4] = (byte) (result[1] >> 24);
        out[5] = (byte) (result[1] >> 16);
        out[6] = (byte) (result[1] >> 8);
        out[7] = (byte) result[1];
        if (this.mode == 2) {
            xorIv();
            System.arraycopy(this.savedIv, 0, this.iv, 0, this.savedIv.length);
        }
    }

    private void xorIv() {
        for (int i = 0; i < 8; i++) {
            this.block[i] ^= this.iv[i];
        }
    }

    /** Reads and decrypts the next block once the current one is used up; the last block carries its padding length in its final byte. */
    private int fillBlock() throws IOException {
        if (this.pendingByte == Integer.MAX_VALUE) {
            this.pendingByte = this.in.read();
        }
        if (this.pos == 8) {
            this.block[0] = (byte) this.pendingByte;
            if (this.pendingByte < 0) {
                throw new IllegalStateException("unexpected block size");
            }
            int filled = 1;
            while (true) {
                int read = this.in.read(this.block, filled, 8 - filled);
                if (read <= 0 || (filled = filled + read) >= 8) {
                    break;
                }
            }
            if (filled < 8) {
                throw new IllegalStateException("unexpected block size");
            }
            processBlock();
            // Reads one byte ahead, so end of input here marks this as the last block, and its
            // final byte gives the padding count; for example, a final byte of 3 leaves 5 readable
            // bytes.
            this.pendingByte = this.in.read();
            this.pos = 0;
            if (this.pendingByte < 0) {
                this.blockLen = 8 - (this.block[7] & 255);
            } else {
                this.blockLen = 8;
            }
        }
        return this.blockLen;
    }
}
