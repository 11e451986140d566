/*
 * Holds the name of the app's own C2D_MESSAGE permission as a constant; neither class can be
 * instantiated.
 */
package calvator.musicgarden;

public final class Manifest {
    private Manifest() {
    }

    public static final class permission {
        private permission() {
        }

        public static final String C2D_MESSAGE = "calvator.musicgarden.permission.C2D_MESSAGE";
    }
}
