/*
 * Supplies a Random by reading it from a Storage field and casting the stored object, after
 * checking it with g_2.c.
 */
package app.random;

import java.util.Random;

import w2.g_2;

public final class ThreadLocalRandomSource extends RandomSource {
    private final Storage randomStorage = new Storage();

    @Override
    public Random getRandom() {
        // The stored value is typed as Object, so the cast below is what turns it into a Random.
        Object o = randomStorage.get();
        g_2.c(o, "implStorage.get()");
        return (Random) o;
    }
}
