/*
 * Gives access to the SiftMapLayer attached to an implementing object.
 */
package evvomex.thesift.map;

public interface SiftMapStorage {
    SiftMapLayer theSift$colors();
}
