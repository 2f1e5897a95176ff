package nfc.stack.common;

/**
 * Outcome of a tag operation: a readable description and a status (1 success, 0 failure).
 */
public class TagResult {
    protected String description;
    protected int status;

    /**
     * An empty result: no description and status 0.
     */
    public TagResult() {
        this("", 0);
    }

    public TagResult(String description, int status) {
        this.description = description;
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public int getStatus() {
        return status;
    }
}
