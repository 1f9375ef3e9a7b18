package evrelia.mods.openflares.config

import java.nio.file.Files
import java.nio.file.Path

/**
 * Reads and writes the flat, sectioned TOML files used by the OpenFlares configs.
 */
object OpenFlaresToml {
    /**
     * One `[name]` table. Keys in deprecatedKeys are still read by the caller but never written;
     * the section names them in a comment instead.
     */
    data class Section(
        val name: String,
        val values: List<Pair<String, Any>>,
        val introComment: List<String> = emptyList(),
        val valueComments: Map<String, List<String>> = emptyMap(),
        val blankLineBeforeKeys: Set<String> = emptySet(),
        val deprecatedKeys: Set<String> = emptySet(),
    )

    /**
     * Every `key = value` is flattened as "section.key" with its raw value text: a quoted string
     * is unquoted and a trailing comment dropped. A missing or unreadable file gives an empty map,
     * so callers fall back to their defaults key by key.
     */
    fun read(path: Path): Map<String, String> {
        val lines = try {
            Files.readAllLines(path)
        } catch (exception: Exception) {
            return emptyMap()
        }
        val values = linkedMapOf<String, String>()
        var section = ""
        for (rawLine in lines) {
            val line = rawLine.trim()
            if (line.isEmpty() || line.startsWith("#")) continue
            if (line.startsWith("[")) {
                section = line.substringAfter('[').substringBefore(']').trim()
                continue
            }
            val equalsIndex = line.indexOf('=')
            if (equalsIndex <= 0) continue
            val key = line.substring(0, equalsIndex).trim()
            val fullKey = if (section.isEmpty()) key else "$section.$key"
            values[fullKey] = readValue(line.substring(equalsIndex + 1).trim())
        }
        return values
    }

    /**
     * Creates the folder when needed. A write failure goes to logError and is never thrown.
     */
    fun write(
        path: Path,
        header: String,
        sections: List<Section>,
        logError: (String) -> Unit,
    ) {
        val text = StringBuilder()
        text.append("# ").append(header).append('\n')
        for (section in sections) {
            text.append('\n')
            section.introComment.forEach { text.append("# ").append(it).append('\n') }
            text.append('[').append(section.name).append("]\n")
            if (section.deprecatedKeys.isNotEmpty()) {
                text.append("# Deprecated, still read but no longer written: ")
                    .append(section.deprecatedKeys.joinToString(", ")).append('\n')
            }
            for ((key, value) in section.values) {
                if (key in section.deprecatedKeys) continue
                if (key in section.blankLineBeforeKeys) text.append('\n')
                section.valueComments[key]?.forEach { text.append("# ").append(it).append('\n') }
                text.append(key).append(" = ").append(formatValue(value)).append('\n')
            }
        }
        try {
            path.parent?.let(Files::createDirectories)
            Files.writeString(path, text)
        } catch (exception: Exception) {
            logError("Could not write OpenFlares config $path: $exception")
        }
    }

    private fun readValue(text: String): String {
        if (!text.startsWith("\"")) return text.substringBefore('#').trim()
        val value = StringBuilder()
        var index = 1
        while (index < text.length && text[index] != '"') {
            if (text[index] == '\\' && index + 1 < text.length) {
                index++
                value.append(
                    when (text[index]) {
                        'n' -> '\n'
                        't' -> '\t'
                        'r' -> '\r'
                        else -> text[index]
                    },
                )
            } else {
                value.append(text[index])
            }
            index++
        }
        return value.toString()
    }

    private fun formatValue(value: Any): String =
        when (value) {
            is String -> buildString {
                append('"')
                for (character in value) {
                    when (character) {
                        '"' -> append("\\\"")
                        '\\' -> append("\\\\")
                        '\n' -> append("\\n")
                        '\t' -> append("\\t")
                        '\r' -> append("\\r")
                        else -> append(character)
                    }
                }
                append('"')
            }
            else -> value.toString()
        }
}
