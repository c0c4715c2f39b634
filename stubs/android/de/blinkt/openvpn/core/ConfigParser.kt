// Stand-in for de.blinkt.openvpn.core.ConfigParser of ics-openvpn (the OpenVPN engine; no Maven
// registry serves it). Reads an .ovpn text: directives one per line, inline <tag>...</tag> blocks,
// comments (#, ;); convertProfile takes remote/port/proto, auth-user-pass, <ca> and cipher.
package de.blinkt.openvpn.core

import de.blinkt.openvpn.VpnProfile
import java.io.BufferedReader
import java.io.IOException
import java.io.Reader

class ConfigParser {

    class ConfigParseError(message: String) : Exception(message)

    private val options = LinkedHashMap<String, MutableList<List<String>>>()
    private val inlineBlocks = HashMap<String, String>()

    @Throws(IOException::class, ConfigParseError::class)
    fun parseConfig(reader: Reader) {
        val lines = BufferedReader(reader).readLines()
        var i = 0
        while (i < lines.size) {
            val line = lines[i++].trim()
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) continue
            if (line.startsWith("<") && line.endsWith(">")) {
                val tag = line.substring(1, line.length - 1)
                if (tag.startsWith("/")) throw ConfigParseError("Closing tag $line without opening tag")
                val body = StringBuilder()
                while (true) {
                    if (i >= lines.size) throw ConfigParseError("Inline block <$tag> is not closed")
                    val inner = lines[i++]
                    if (inner.trim() == "</$tag>") break
                    body.append(inner).append('\n')
                }
                inlineBlocks[tag] = body.toString()
                continue
            }
            // Splits on whitespace alone, so quoted or backslash-escaped arguments come apart
            // here; ics-openvpn's parser joins them.
            val words = line.split(Regex("\\s+"))
            options.getOrPut(words[0]) { mutableListOf() }.add(words.drop(1))
        }
    }

    @Throws(ConfigParseError::class)
    fun convertProfile(): VpnProfile {
        val profile = VpnProfile("converted Profile")
        // Only the first remote counts; ics-openvpn makes a connection entry of each one.
        val remote = options["remote"]?.first()
        if (remote != null && remote.isEmpty()) throw ConfigParseError("remote needs a host")
        profile.mServerName = remote?.getOrNull(0) ?: ""
        profile.mServerPort = remote?.getOrNull(1) ?: options["port"]?.first()?.firstOrNull() ?: "1194"
        if (profile.mServerPort.toIntOrNull() !in 1..65535) {
            throw ConfigParseError("Invalid port ${profile.mServerPort}")
        }
        val proto = remote?.getOrNull(2) ?: options["proto"]?.first()?.firstOrNull() ?: "udp"
        profile.mUseUdp = when {
            proto.startsWith("udp") -> true
            proto.startsWith("tcp") -> false
            else -> throw ConfigParseError("Unsupported protocol $proto")
        }
        profile.mUseUserPass = options.containsKey("auth-user-pass")
        profile.mCaCert = inlineBlocks["ca"]
        profile.mCipher = options["cipher"]?.first()?.firstOrNull() ?: ""
        return profile
    }
}
