/*
 * Keeps returned byte arrays in a list and lends them out again; both methods synchronize on the
 * pool.
 */
package decode;

import java.util.ArrayList;
import java.util.List;

/** The array pool: lends byte arrays and takes them back for the next loan. */
public class ArrayPool {
    private final List<byte[]> arrays = new ArrayList<>();

    public synchronized byte[] get(int size) {
        for (int i = 0; i < arrays.size(); i++) {
            // First fit, so a lent array can be longer than size.
            if (arrays.get(i).length >= size) {
                return arrays.remove(i);
            }
        }
        return new byte[size];
    }

    public synchronized void put(byte[] array) {
        arrays.add(array);
    }
}
