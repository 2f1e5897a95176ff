package app.card;

/**
 * Marks the classes that take part in a card's lock handling: the card itself (IsoDepCard) and
 * its lock manager (M24srLockManager).
 */
public interface LockOperations {
}
