/*
 * Declares paired getters and setters for a chunk's generation number, edge profile array and
 * surface revision, plus a setter alone for blending data.
 */
package evvomex.thesift.worldgen;

import net.minecraft.world.level.levelgen.blending.BlendingData;

/** Generation metadata attached to chunks. */
public interface SiftChunkGenerationAccess {
	int theSift$generation();
	void theSift$generation(int value);

	double[] theSift$edgeProfile();
	void theSift$edgeProfile(double[] value);

	int theSift$surfaceRevision();
	void theSift$surfaceRevision(int value);

	void theSift$legacyBlending(BlendingData value);
}
