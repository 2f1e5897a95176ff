package nfc.iso15693;

/**
 * Base of the readers that talk to a tag of one RF technology.
 */
public abstract class TagReader {
}
