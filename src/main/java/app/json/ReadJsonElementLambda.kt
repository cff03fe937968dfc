package app.json

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.internal.JsonTreeReader

internal class ReadJsonElementLambda(
    private val scope: DeepRecursiveScope<Unit, JsonElement>,
    private val reader: JsonTreeReader,
) {
    /**
     * Reads one element; objects are read through the DeepRecursiveScope. Any token not listed
     * fails through the lexer.
     */
    suspend operator fun invoke(): JsonElement {
        val lexer = reader.lexer
        // Dispatch on the next token: string, other literal, object start, array start
        return when (lexer.peekNextToken()) {
            1.toByte() -> reader.readValue(true)
            0.toByte() -> reader.readValue(false)
            6.toByte() -> with(reader) { scope.readObject() }
            8.toByte() -> reader.readArray()
            else -> lexer.fail("Can't begin reading element, unexpected token")
        }
    }
}
