package evvomex.thesift.client.entity;

/**
 * Marks a sniffer render state whose sniffer is infected, so it is drawn shaking.
 */
public interface SnifferInfectionRenderState {
	boolean theSift$isInfected();
}
