package evvomex.thesift.particle;

/** The Sift's particle types. */
public final class ModParticles {
    private ModParticles() {}

    /** Loading this class registers the particle types. */
    public static void register() {}
}
