package app.json

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonDecoder

internal class ReadJsonElementLambda(
    private val scope: DeepRecursiveScope<Unit, JsonElement>,
    private val reader: JsonDecoder,
) {
    /**
     * Reads one element: a string, another literal, an object or an array. Anything else fails.
     */
    suspend operator fun invoke(): JsonElement {
        return reader.decodeJsonElement()
    }
}
