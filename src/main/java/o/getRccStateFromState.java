package o;

/**
 * Key state for sendQueue's Feistel rounds, built in the shape of Blowfish's key schedule: the
 * subkeys and then the four tables start from successive multiples of 0x9E3779B9, the key words
 * are XORed into the subkeys, and the rounds, run from an all-zero block, replace them pair by pair.
 */
public class getRccStateFromState {
    private static final int STEP = 0x9E3779B9;
    /** The subkeys: one a round and the last two applied after the rounds. */
    final int[] extraCallback;
    /** The four tables that sendQueue.feistel reads. */
    final int[][] ICustomTabsCallback = new int[4][256];

    public getRccStateFromState(int[] key, int rounds, boolean encrypt, boolean mixTables) {
        this.extraCallback = new int[rounds + 2];
        int total = this.extraCallback.length + 4 * 256;
        for (int n = 0; n < total; n++) {
            set(n, STEP * (n + 1));
        }
        for (int i = 0; i < this.extraCallback.length; i++) {
            this.extraCallback[i] ^= key[i % key.length];
        }
        int[] block = new int[2];
        int mixed = mixTables ? total : this.extraCallback.length;
        for (int n = 0; n < mixed; n++) {
            if (n % 2 == 0) {
                sendQueue.ICustomTabsCallback(block[0], block[1], encrypt, rounds, this.extraCallback, this.ICustomTabsCallback, block);
            }
            set(n, block[n % 2]);
        }
    }

    /** Sets entry n, counting the subkeys first and then the tables' entries in order. */
    private void set(int n, int value) {
        if (n < this.extraCallback.length) {
            this.extraCallback[n] = value;
        } else {
            int entry = n - this.extraCallback.length;
            this.ICustomTabsCallback[entry >> 8][entry & 255] = value;
        }
    }
}
