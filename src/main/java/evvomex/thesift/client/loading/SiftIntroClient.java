package evvomex.thesift.client.loading;

/** The portal transition's intro step; the Sift has no intro yet, so each tick does nothing. */
public final class SiftIntroClient {
    private SiftIntroClient() {}

    public static void tick() {}
}
