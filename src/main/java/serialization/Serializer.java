package serialization;

import I2.f_2;

public interface Serializer {
    Object deserialize(J2.c_2 decoder);

    f_2 getDescriptor();

    void serialize(J2.d encoder, Object value);
}
