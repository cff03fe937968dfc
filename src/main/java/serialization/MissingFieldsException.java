package serialization;

import java.util.ArrayList;

import o2.m_2;

public final class MissingFieldsException extends SerializationException {
   public final ArrayList missingFields;

   public MissingFieldsException(ArrayList missingFields, String message, MissingFieldsException cause) {
      m_2.e(missingFields, "missingFields");
      super(message, cause);
      this.missingFields = missingFields;
   }
}
