/*
 * Round-trips a 13-byte text through sendMetadata and BlockDecryptingInputStream. The encrypt
 * helper pads the text and optionally chains the blocks around a lambda that reproduces each
 * stream's block function from the same key. readAll must then return the original bytes. Each
 * case also gives the stream only the first 12 cipher bytes and expects it to reject the partial
 * block.
 */
package o;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Encrypts with each stream's own cipher, then reads the plain text back through the stream. */
public class DecryptingStreamsTest {
    /**
     * Thirteen bytes need three pad bytes (13 % 8 = 5, 8 - 5 = 3), giving two 8-byte blocks whose
     * last byte is 3.
     */
    private static final byte[] PLAIN = "thirteen byte".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = {1, 2, 3, 4, 5, 6, 7, 8};
    private static final int[] KEY = {0x01234567, 0x89abcdef, 0x0f1e2d3c};

    @Test
    public void sendMetadataReadsBlowfishShapedBlocksUnchainedAndChained() throws IOException {
        // Mode 1 is unchained, with the four tables mixed by the key schedule. Mode 2 chains with
        // IV and leaves the tables at their starting values.
        for (int mode = 1; mode <= 2; mode++) {
            boolean withTables = mode == 1;
            getRccStateFromState keyState = new getRccStateFromState(KEY, 12, true, withTables);
            byte[] cipher = encrypt(PLAIN, mode == 2 ? IV : null, block ->
                    sendQueue.ICustomTabsCallback(block[0], block[1], true, 12, keyState.extraCallback, keyState.ICustomTabsCallback, block));
            assertArrayEquals(PLAIN, readAll(new sendMetadata(new ByteArrayInputStream(cipher), KEY, IV, 12, withTables, mode)));
            assertCutStreamThrows(new sendMetadata(new ByteArrayInputStream(cipher, 0, 12), KEY, IV, 12, withTables, mode));
        }
    }

    @Test
    public void blockDecryptingInputStreamReadsItsOwnCipherForBothKeyVariantsUnchainedAndChained() throws IOException {
        for (int keyVariant : new int[] {0, 7}) {
            for (int mode : new int[] {1, 3}) {
                // This stream is built over empty input only so that its derived key words can be
                // read back by reflection.
                BlockDecryptingInputStream keyed = new BlockDecryptingInputStream(new ByteArrayInputStream(new byte[0]), KEY, keyVariant, IV, 8, mode);
                int[] k = {field(keyed, "keyWord0"), field(keyed, "keyWord1"), field(keyed, "keyWord2"), field(keyed, "keyWord3")};
                short delta = ReflectionHelpers.getStaticField(BlockDecryptingInputStream.class, "DELTA");
                byte[] cipher = encrypt(PLAIN, mode == 3 ? IV : null, block -> {
                    // Eight rounds match the rounds argument. The short DELTA is promoted to int,
                    // so delta * step wraps as 32-bit arithmetic.
                    for (int step = 1; step <= 8; step++) {
                        block[0] += (((block[1] << 4) + k[0]) ^ (block[1] + delta * step)) ^ ((block[1] >>> 5) + k[1]);
                        block[1] += (((block[0] << 4) + k[3]) ^ (block[0] + delta * step)) ^ ((block[0] >>> 5) + k[2]);
                    }
                });
                assertArrayEquals(PLAIN, readAll(new BlockDecryptingInputStream(new ByteArrayInputStream(cipher), KEY, keyVariant, IV, 8, mode)));
                assertCutStreamThrows(new BlockDecryptingInputStream(new ByteArrayInputStream(cipher, 0, 12), KEY, keyVariant, IV, 8, mode));
            }
        }
    }

    private static int field(Object target, String name) {
        return ReflectionHelpers.<Integer>getField(target, name);
    }

    /** Pads so that the last byte gives the pad length, then encrypts block by block, chained when iv is given. */
    private static byte[] encrypt(byte[] plain, byte[] iv, Consumer<int[]> cipher) {
        // The pad is always 1 to 8 bytes, a whole extra block when the length is already a
        // multiple of 8, so the last byte always gives a pad length.
        int pad = 8 - plain.length % 8;
        byte[] data = Arrays.copyOf(plain, plain.length + pad);
        data[data.length - 1] = (byte) pad;
        byte[] previous = iv;
        ByteBuffer buffer = ByteBuffer.wrap(data);
        for (int offset = 0; offset < data.length; offset += 8) {
            // When chaining, each plain block is XORed with the previous cipher block, or with iv
            // for the first block.
            if (previous != null) {
                for (int i = 0; i < 8; i++) {
                    data[offset + i] ^= previous[i];
                }
            }
            // ByteBuffer reads big-endian by default. putInt writes the result back into data
            // because the buffer wraps that array.
            int[] block = {buffer.getInt(offset), buffer.getInt(offset + 4)};
            cipher.accept(block);
            buffer.putInt(offset, block[0]).putInt(offset + 4, block[1]);
            previous = previous == null ? null : Arrays.copyOfRange(data, offset, offset + 8);
        }
        return data;
    }

    private static byte[] readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // One single-byte read is followed by 5-byte reads, which cross the 8-byte block edges, so
        // both read methods are exercised.
        out.write(stream.read());
        byte[] buffer = new byte[5];
        for (int n; (n = stream.read(buffer, 0, buffer.length)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void assertCutStreamThrows(InputStream stream) throws IOException {
        try {
            readAll(stream);
            fail("a stream cut inside a block was read");
        } catch (IllegalStateException e) {
            assertEquals("unexpected block size", e.getMessage());
        }
    }
}
