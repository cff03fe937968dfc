package serialization;

public class UnknownFieldException extends SerializationException {
    public UnknownFieldException(int index) {
        super(E.a_2.h(index, "An unknown field for index "));
    }

    public UnknownFieldException(String message) {
        super(message);
    }
}
