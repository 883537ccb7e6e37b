@file:JvmName("GroupsClientExample")

package examples

/**
 * J10, J11: the groups client addon over the voice host's addon channel. Starts the server and
 * client addons in one JVM (argument `no-server`: the server runs without the groups addon, so
 * the handshake times out; `proxy`: a voice proxy with the proxy addon; with `groups-line` too, the server announced a "groups" source line),
 * connects Alex, then reads lines from standard input: a service call
 * for Alex (`state`, `browse`, `candidates <query>`, `create`, `join <group> [password]`, `leave`,
 * `kick|ban|unban|transfer|invite|cancel <player>`, `decline`, `delete`,
 * `settings name=.. password=.. permissions=a,b persistent=true`), the same prefixed by `bo ` for
 * the second player, or `status`, `disconnect`, `connect`, `config`. Prints each result, the status
 * and each state pushed to Alex.
 */
fun main(args: Array<String>) {
    val host = GroupsHost(withServerAddon = "no-server" !in args, proxy = "proxy" in args)
    // `groups-line`: the server announced a "groups" source line (its groups side is present).
    if ("groups-line" in args) host.voiceClient.sourceLineManager.register("groups")
    host.connect("Cy")
    println("status: ${host.awaitHandshake()}")
    for (line in generateSequence(::readLine)) {
        if (line.isBlank()) continue
        println("> $line")
        val result = try {
            when {
                line == "status" -> host.service.status
                line == "disconnect" -> host.voiceClient.disconnect().let { "disconnected, status ${host.service.status}, state ${host.service.state}" }
                line == "connect" -> host.reconnect().let { "status ${host.awaitHandshake()}" }
                line == "config" -> host.configFolder.resolve("addons/groups/client.toml").readText().trim()
                line.startsWith("bo ") -> "bo: " + host.call(host.boService, line.removePrefix("bo "))
                else -> host.call(host.service, line)
            }
        } catch (e: Exception) {
            "failed: $e"
        }
        println(result)
        Thread.sleep(100)
    }
    host.voiceClient.addonsLoader.unload(host.addon)
}
