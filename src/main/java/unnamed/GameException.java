/*
 * An unchecked game error that carries either a numeric code and subcode or a wrapped cause whose
 * message it reuses.
 */
package unnamed;

public class GameException extends RuntimeException {
    private int code;
    private int subcode;

    public GameException(Throwable cause) {
        // The cause's message is read first, so a null cause throws NullPointerException before
        // anything is stored.
        super(cause.getMessage());

        wrappedCause = cause;
    }

    public GameException(String message) {
        super(message);
    }
 
    public GameException(String message, int code, int subcode) {
        super(message);
        this.code = code;
        this.subcode = subcode;
    }

    public GameException() {
        super();
    }

    public final int getCode() {
        return code;
    }

    public final int getSubcode() {
        return subcode;
    }

    private Throwable wrappedCause;

    public final Throwable getWrappedCause() {
        return wrappedCause;
    }
}
