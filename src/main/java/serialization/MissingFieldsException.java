/*
 * Serialization error that carries the list of missing fields alongside a message and an optional
 * cause.
 */
package serialization;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class MissingFieldsException extends SerializationException {
   public final ArrayList missingFields;

   public MissingFieldsException(ArrayList missingFields, String message, MissingFieldsException cause) {
      super(message, cause);
      // A null list is rejected here, after the base exception has been built.
      Intrinsics.checkNotNullParameter(missingFields, "missingFields");
      this.missingFields = missingFields;
   }
}
