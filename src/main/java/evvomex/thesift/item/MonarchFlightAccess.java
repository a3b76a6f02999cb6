/*
 * Exposes a MonarchFlight state object through a single accessor method.
 */
package evvomex.thesift.item;

public interface MonarchFlightAccess {
    MonarchFlight theSift$monarchFlight();
}
