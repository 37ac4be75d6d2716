/*
 * Holds one process-wide RandomProvider, built once when the class loads and returned by
 * getInstance. DEFAULT is a serializable Fallback whose nextSeed forwards to that shared instance.
 */
package app.random;

import java.io.Serializable;

public abstract class RandomProvider {

    public static final Fallback DEFAULT = new Fallback();

    /**
     * Set once in static initialization; getInstance returns this same object on every call.
     */
    private static final RandomProvider instance = q2.b_2.a.b();

    public static final RandomProvider getInstance() {
        return instance;
    }

    public abstract int nextSeed();

    public static final class Fallback extends RandomProvider implements Serializable {
        @Override
        public int nextSeed() {
            // Forwards to the shared provider rather than computing a seed itself.
            return getInstance().nextSeed();
        }

        private Fallback() {
        }
    }
}
