/*
 * Splits one line of TOML-like config text into coloured spans. It first finds where an unquoted #
 * starts a comment, then treats the code before it as either a [section] header or a key = value
 * assignment. commentStart and indexOfUnquoted track quotes and backslashes in the same way, so a
 * # or = inside a double-quoted string is ignored. The index helpers clamp their bounds to the
 * string, and spans are half-open [start, end) ranges.
 */
package evrelia.mods.openflares.config

/** Small TOML-focused highlighter for single OpenFlares config lines. */
object OpenFlaresTomlSyntaxHighlighter {
    fun highlight(line: String): List<Span> {
        if (line.isEmpty()) return emptyList()

        val spans = mutableListOf<Span>()
        // The comment is found first so the code parsing sees only text before it; for `a = "x#y"
        // # c` the quoted # is skipped and the comment starts at index 10.
        val commentStart = commentStart(line)
        val codeEnd = commentStart ?: line.length
        val firstCodeIndex = indexOfFirstBefore(line, codeEnd) { !it.isWhitespace() }

        if (firstCodeIndex != null) {
            if (line[firstCodeIndex] == '[') {
                highlightSection(line, firstCodeIndex, codeEnd, spans)
            } else {
                highlightAssignment(line, codeEnd, spans)
            }
        }

        if (commentStart != null) {
            spans += Span(commentStart, line.length, TokenKind.COMMENT)
        }

        // The comment span is added last, so sorting moves it into place; spans with the same
        // start are ordered by end.
        return spans.sortedWith(compareBy<Span> { it.start }.thenBy { it.end })
    }

    data class Span(
        val start: Int,
        val end: Int,
        val kind: TokenKind,
    )

    enum class TokenKind {
        DEFAULT,
        COMMENT,
        SECTION,
        KEY,
        EQUALS,
        STRING,
        NUMBER,
        BOOLEAN,
    }

    private fun highlightSection(
        line: String,
        sectionStart: Int,
        codeEnd: Int,
        spans: MutableList<Span>,
    ) {
        // The search runs backward from the last code character, so `[a] ]` takes the final
        // bracket; if no ] appears at or after the [, no span is added.
        val sectionEnd = line.lastIndexOf(']', codeEnd - 1)
        if (sectionEnd >= sectionStart) {
            spans += Span(sectionStart, sectionEnd + 1, TokenKind.SECTION)
        }
    }

    private fun highlightAssignment(line: String, codeEnd: Int, spans: MutableList<Span>) {
        val equalsIndex = indexOfUnquoted(line, '=', 0, codeEnd)
        // -1 means there is no unquoted =, and an = at index 0 has no key; either way the line
        // stays unhighlighted.
        if (equalsIndex <= 0) return

        // If only whitespace comes before =, this returns before any span is added, so the = is
        // not marked either; for `  name  = 1` the key covers 2..6.
        val keyStart = indexOfFirstBefore(line, equalsIndex) { !it.isWhitespace() } ?: return
        val keyEnd = (indexOfLastBefore(line, equalsIndex) { !it.isWhitespace() } ?: return) + 1
        if (keyStart < keyEnd) spans += Span(keyStart, keyEnd, TokenKind.KEY)

        spans += Span(equalsIndex, equalsIndex + 1, TokenKind.EQUALS)

        val valueStart = indexOfFirstInRange(line, equalsIndex + 1, codeEnd) { !it.isWhitespace() } ?: return
        // Trailing spaces before a comment are trimmed, so `x = 5   # c` classifies just `5`.
        val valueEnd = (indexOfLastBefore(line, codeEnd) { !it.isWhitespace() } ?: return) + 1
        if (valueStart >= valueEnd) return

        val value = line.substring(valueStart, valueEnd)
        val kind = when {
            // Only the first character is checked, so an unterminated `"abc` is still STRING; the
            // boolean check ignores case, so TRUE counts.
            value.first() == '"' -> TokenKind.STRING
            value.equals("true", ignoreCase = true) || value.equals("false", ignoreCase = true) -> TokenKind.BOOLEAN
            value.toDoubleOrNull() != null -> TokenKind.NUMBER
            else -> TokenKind.DEFAULT
        }

        if (kind != TokenKind.DEFAULT) {
            spans += Span(valueStart, valueEnd, kind)
        }
    }

    /**
     * Inside double quotes, a backslash makes the next character be skipped, so `\"` does not end
     * the string.
     */
    private fun commentStart(line: String): Int? {
        var inString = false
        var escaped = false
        for (index in line.indices) {
            val character = line[index]
            when {
                escaped -> escaped = false
                inString && character == '\\' -> escaped = true
                character == '"' -> inString = !inString
                character == '#' && !inString -> return index
            }
        }
        return null
    }

    /**
     * Uses the same quote tracking as commentStart, limited to [start, end), and returns -1
     * instead of null when the target is absent.
     */
    private fun indexOfUnquoted(line: String, target: Char, start: Int, end: Int): Int {
        var inString = false
        var escaped = false
        for (index in start until end) {
            val character = line[index]
            when {
                escaped -> escaped = false
                inString && character == '\\' -> escaped = true
                character == '"' -> inString = !inString
                character == target && !inString -> return index
            }
        }
        return -1
    }

    /**
     * Always scans from index 0; end is clamped to the string length.
     */
    private inline fun indexOfFirstBefore(s: String, end: Int, predicate: (Char) -> Boolean): Int? {
        val bounded = end.coerceAtMost(s.length)
        for (index in 0 until bounded) if (predicate(s[index])) return index
        return null
    }

    private inline fun indexOfFirstInRange(s: String, start: Int, end: Int, predicate: (Char) -> Boolean): Int? {
        var index = start.coerceAtLeast(0)
        val bounded = end.coerceAtMost(s.length)
        while (index < bounded) {
            if (predicate(s[index])) return index
            index++
        }
        return null
    }

    /**
     * Scans backward from end - 1; an end of zero or less gives an empty range and null.
     */
    private inline fun indexOfLastBefore(s: String, end: Int, predicate: (Char) -> Boolean): Int? {
        for (index in (end.coerceAtMost(s.length) - 1) downTo 0) {
            if (predicate(s[index])) return index
        }
        return null
    }
}
