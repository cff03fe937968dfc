/*
 * Base unchecked error for serialization failures; code that catches IllegalArgumentException
 * catches it too.
 */
package serialization;

public class SerializationException extends IllegalArgumentException {
    public SerializationException(String message) {
        super(message);
    }

    public SerializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
