/*
 * Runs one 64-bit block through a Feistel network whose round function looks up each byte of its
 * input in one of four tables.
 */
package o;

public class sendQueue {
    /** Runs the Feistel rounds on one block; when not encrypting the subkeys are applied in reverse order. */
    public static void ICustomTabsCallback(int leftIn, int rightIn, boolean encrypt, int rounds, int[] subKeys, int[][] sBoxes, int[] output) {
        if (!encrypt) {
            // Reverses the caller's subkey array in place for decryption, then reverses it back
            // before returning, so the array is changed only during the call.
            reverseKey(subKeys);
        }
        int left = leftIn;
        int right = rightIn;
        for (int round = 0; round < rounds; round++) {
            int mixed = left ^ subKeys[round];
            left = right ^ feistel(mixed, sBoxes);
            right = mixed;
        }
        int outLeft = right ^ subKeys[subKeys.length - 1];
        right = left ^ subKeys[subKeys.length - 2];
        if (!encrypt) {
            reverseKey(subKeys);
        }
        output[0] = outLeft;
        output[1] = right;
    }

    private static void reverseKey(int[] subKeys) {
        for (int i = 0; i < subKeys.length / 2; i++) {
            int tmp = subKeys[i];
            subKeys[i] = subKeys[(subKeys.length - i) - 1];
            subKeys[(subKeys.length - i) - 1] = tmp;
        }
    }

    private static int feistel(int value, int[][] sBoxes) {
        // Combines the four lookups as first plus second, XOR third, plus fourth, and the int
        // additions wrap modulo 2^32.
        return ((sBoxes[0][value >>> 24] + sBoxes[1][(value >>> 16) & 255]) ^ sBoxes[2][(value >>> 8) & 255]) + sBoxes[3][value & 255];
    }
}
