// Stand-in for the app's API server (not available here): a small in-memory implementation of every
// endpoint the Android app calls (accounts, sign-up codes, sessions, device slots, server list, VPN
// configurations, subscriptions, content, FAQs, feedback...). Codes that a real server would e-mail
// go to an outbox (memory + file + stdout). Test-only helpers let tests seed users, grant
// subscriptions and register redeem codes.
package com.galvinix.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.*
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyPairGenerator
import java.security.SecureRandom
import java.security.interfaces.XECPrivateKey
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executors
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

class StubServer private constructor(port: Int, val outboxFile: File, var defaultDeviceSlots: Int) {

    data class Mail(val to: String, val subject: String, val code: String, val sentAt: LocalDateTime)
    data class User(
        val id: Int, val email: String, var name: String, var passwordHash: String?,
        val vpnUsername: String, val vpnPassword: String, var ssoType: String = "",
        var deviceSlots: Int? = null, var subscription: Grant? = null,
    )
    data class Device(
        val id: Int, val userId: Int, val uuid: String, var brand: String, var model: String, var os: String,
        var osVersion: String, var lastLoginFrom: String, var lastLoginAt: LocalDateTime,
        var accessTokenId: Int = 0, var fcmToken: String = "",
    )
    data class Grant(val planId: String, val start: LocalDateTime, val expiry: LocalDateTime)
    /** Something the app sent that the server only stores (feedback, logs, purchases, connects). */
    data class Received(val email: String, val body: JsonObject)
    data class IssuedConfig(val email: String, val configId: String, val vpnType: String, val clientPublicKey: String?)

    private class Session(val id: Int, val token: String, val userId: Int, var deviceUuid: String?, val limited: Boolean)
    private class Code(val code: String, val expires: LocalDateTime)
    private class RedeemCode(val planId: String, val days: Long, var usesLeft: Int)
    private class Call(val ex: HttpExchange, val method: String, val path: String, val query: Map<String, String>, val body: JsonObject) {
        fun header(name: String): String = ex.requestHeaders.getFirst(name)?.trim() ?: ""
        val bearer get() = header("Authorization").removePrefix("Bearer").trim()
        val deviceId get() = header("x-device-id")
        fun s(key: String): String = (body[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content ?: ""
    }
    private class Reply(val status: Int, val body: String, val type: String = "application/json")

    private val lock = Any()
    private val random = SecureRandom()
    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/api"
    /** When true, POST purchase grants the posted plan (there is no store to verify receipts against). */
    @Volatile var acceptPurchases = false

    private val userList = mutableListOf<User>()
    private val deviceList = mutableListOf<Device>()
    private val sessions = mutableMapOf<String, Session>()
    private val codes = mutableMapOf<String, Code>()            // "purpose|email" -> code
    private val resetTokens = mutableMapOf<String, Pair<String, LocalDateTime>>() // email -> token
    private val pendingLimit = mutableMapOf<String, Int>()      // x-device-id of a refused login -> user id
    private val redeemCodes = mutableMapOf<String, RedeemCode>()
    private val mails = mutableListOf<Mail>()
    private val feedbackList = mutableListOf<Received>()
    private val newsletterList = mutableListOf<String>()
    private val fcm = mutableMapOf<String, String>()
    private val logList = mutableListOf<Received>()
    private val purchaseList = mutableListOf<Received>()
    private val connectList = mutableListOf<Received>()
    private val issued = mutableListOf<IssuedConfig>()
    private val serverKeys = mutableMapOf<String, Pair<String, String>>()
    private var nextId = 1
    private var nextAddress = 2

    private val catalogue = data("servers.json").jsonObject
    private val content = data("content.json")
    private val faqList = data("faqs.json")
    private val plans = data("plans.json").jsonObject
    /**
     * Random bytes inside PEM markers have the shape of a CA certificate but are no valid X.509
     * one, so any parser that reads them fails.
     */
    private val caPem = "-----BEGIN CERTIFICATE-----\n" +
        Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString(ByteArray(192).also { random.nextBytes(it) }) +
        "\n-----END CERTIFICATE-----"

    init {
        http.createContext("/api/") { ex -> handle(ex) }
        http.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        http.start()
    }

    companion object {
        private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        private const val CODE_MINUTES = 15L

        /** Binds 127.0.0.1:[port] (0 = any free port) and returns once listening. */
        fun start(
            port: Int = 0,
            deviceSlots: Int = 2,
            outboxFile: File = File(System.getProperty("stub.outbox") ?: "stubs-outbox.txt"),
        ): StubServer = StubServer(port, outboxFile.absoluteFile, deviceSlots)

        private fun data(name: String): JsonElement {
            val text = StubServer::class.java.getResourceAsStream("/stub-data/$name")?.bufferedReader()?.readText()
                ?: error("missing classpath resource stub-data/$name")
            return stripComments(Json.parseToJsonElement(text))
        }

        private fun stripComments(e: JsonElement): JsonElement = when (e) {
            is JsonObject -> JsonObject(e.filterKeys { it != "_comment" }.mapValues { stripComments(it.value) })
            is JsonArray -> JsonArray(e.map { stripComments(it) })
            else -> e
        }
    }

    // ---------------------------------------------------------------- test API

    val outbox: List<Mail> get() = synchronized(lock) { mails.toList() }
    fun lastCode(email: String): String? = synchronized(lock) { mails.lastOrNull { it.to == norm(email) }?.code }
    val users: List<User> get() = synchronized(lock) { userList.map { it.copy() } }
    val devices: List<Device> get() = synchronized(lock) { deviceList.map { it.copy() } }
    fun devicesOf(email: String): List<Device> = synchronized(lock) {
        val u = userList.find { it.email == norm(email) } ?: return emptyList()
        deviceList.filter { it.userId == u.id }.map { it.copy() }
    }
    val feedback: List<Received> get() = synchronized(lock) { feedbackList.toList() }
    val newsletter: List<String> get() = synchronized(lock) { newsletterList.toList() }
    /** email -> last FCM token posted by that user. */
    val fcmTokens: Map<String, String> get() = synchronized(lock) { fcm.toMap() }
    val deviceLogs: List<Received> get() = synchronized(lock) { logList.toList() }
    val purchases: List<Received> get() = synchronized(lock) { purchaseList.toList() }
    val connections: List<Received> get() = synchronized(lock) { connectList.toList() }
    val issuedConfigs: List<IssuedConfig> get() = synchronized(lock) { issued.toList() }
    fun connectCount(email: String): Int = synchronized(lock) { connectList.count { it.email == norm(email) } }

    /** Seeds an account through the same code path as user/register-user. */
    fun createUser(email: String, password: String, name: String = ""): User = synchronized(lock) {
        require(findUser(email) == null) { "user exists: $email" }
        newUser(email, hash(password), name).copy()
    }

    /** Overrides the number of device slots of one user (null = server default). */
    fun setDeviceSlots(email: String, slots: Int?) = synchronized(lock) { requireUser(email).deviceSlots = slots }

    fun grantSubscription(email: String, planId: String, expiry: LocalDateTime, start: LocalDateTime = LocalDateTime.now()) =
        synchronized(lock) {
            requireNotNull(plan(planId)) { "unknown plan $planId" }
            requireUser(email).subscription = Grant(planId, start, expiry)
        }

    fun addRedeemCode(code: String, planId: String, days: Long = 30, uses: Int = 1) = synchronized(lock) {
        requireNotNull(plan(planId)) { "unknown plan $planId" }
        redeemCodes[code.trim()] = RedeemCode(planId, days, uses)
    }

    fun stop() = http.stop(0)

    // ---------------------------------------------------------------- plumbing

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val text = ex.requestBody.readBytes().decodeToString()
            val body = if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text) as? JsonObject
            val path = ex.requestURI.rawPath.removePrefix("/api/").trimEnd('/')
            val query = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
            }
            if (body == null) fail(400, 400, "The request body must be a JSON object")
            else synchronized(lock) { route(Call(ex, ex.requestMethod.uppercase(), path, query, body)) }
        } catch (e: Exception) {
            fail(500, 500, "Server error: $e")
        }
        val bytes = reply.body.toByteArray()
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(c: Call): Reply = when ("${c.method} ${c.path}") {
        "POST user/temp-signup" -> tempSignup(c)
        "POST user/verify-temp-code" -> verifyTempCode(c)
        "POST user/register-user" -> registerUser(c)
        "POST login" -> login(c)
        "POST thirdparty_login" -> thirdParty(c, signup = false)
        "POST thirdparty_signup" -> thirdParty(c, signup = true)
        "POST auth/get-login-code" -> sendCode(c, "login", "Your sign-in code")
        "POST auth/code-login" -> codeLogin(c)
        "POST auth/forgot-password" -> sendCode(c, "reset", "Your password reset code")
        "GET user/change-password-by-otp" -> withUser(c) { u -> mail(u.email, "reset", "Your password change code"); ok(msg = "Code sent") }
        "POST auth/reset-password-by-code" -> resetByCode(c)
        "POST auth/reset-password" -> resetPassword(c)
        "POST me/change-password", "PUT me/change-password", "PATCH me/change-password" -> withUser(c) { changePassword(c, it) }
        "POST auth/logout" -> logout(c)
        "GET me" -> withUser(c) { ok(userJson(it)) }
        "GET subscription-info" -> withUser(c) { ok(subscriptionInfo(it)) }
        "GET connected-device" -> deviceManager(c, removing = false)?.let { u ->
            ok(JsonArray(listOf(JsonArray(deviceList.filter { it.userId == u.id }.map { deviceJson(it) }))))
        } ?: fail(401, 401, "Unauthenticated")
        "POST remove-device" -> removeDevice(c)
        "GET subscription-plans" -> ok(plans)
        "POST redeem" -> withUser(c) { redeem(c, it) }
        "POST purchase" -> withUser(c) { purchase(c, it) }
        "POST subscribe-newsletter" -> subscribeNewsletter(c)
        "GET faqs" -> ok(faqList)
        "GET content" -> ok(content)
        "POST submit-feedback" -> store(c, feedbackList) { c.body["rating"] != null || c.body["feedback"] != null }
        "POST send-device-logs" -> store(c, logList) { c.body["logs"] is JsonPrimitive }
        "POST update-fcm-token" -> withUser(c) { updateFcm(c, it) }
        "GET client/servers" -> withUser(c) { ok(serverList(it)) }
        "POST user/connect-server" -> withUser(c) { u ->
            if (c.s("server_name").isEmpty()) fail(422, 422, "server_name is required")
            else {
                connectList += Received(u.email, c.body)
                ok(buildJsonObject { put("connection_count", connectList.count { it.email == u.email }) }, "Connection recorded")
            }
        }
        else -> when {
            c.method == "GET" && c.path.startsWith("client/configuration/") -> configuration(c)
            c.method == "GET" && c.path.startsWith("icons/") -> icon(c.path.removePrefix("icons/").removeSuffix(".svg"))
            else -> fail(404, 404, "No route for ${c.method} /api/${c.path}")
        }
    }

    private fun ok(data: JsonElement = JsonObject(emptyMap()), msg: String = "Success") = Reply(200, buildJsonObject {
        put("success", true); put("message", msg); put("data", data)
    }.toString())

    private fun fail(status: Int, code: Int, msg: String, data: JsonElement? = null) = Reply(status, buildJsonObject {
        put("success", false); put("message", msg)
        if (data != null) put("data", data)
        put("error", buildJsonObject { put("code", code); put("message", msg) })
    }.toString())

    /** NewApiData envelope (sign-up endpoints). */
    private fun newReply(ok: Boolean, msg: String, data: JsonElement? = null, token: String? = null) = Reply(if (ok) 200 else 422, buildJsonObject {
        put("status", ok); put("message", msg)
        if (data != null) put("data", data)
        if (token != null) put("token", token)
        if (!ok) put("error", buildJsonObject { put("code", 422); put("message", msg) })
    }.toString())

    private fun session(c: Call): Session? = sessions[c.bearer]?.takeIf { !it.limited }

    private fun withUser(c: Call, block: (User) -> Reply): Reply {
        val s = session(c) ?: return fail(401, 401, "Unauthenticated")
        val u = userList.first { it.id == s.userId }
        // The app makes its own device uuid after sign-up; the session adopts it on first use.
        if (s.deviceUuid == null && c.deviceId.isNotEmpty()) {
            val known = deviceList.any { it.userId == u.id && it.uuid == c.deviceId }
            if (known || deviceList.count { it.userId == u.id } < slotsOf(u)) {
                s.deviceUuid = c.deviceId
                upsertDevice(u, c, c.deviceId, s.id)
            }
        }
        return block(u)
    }

    /**
     * Device-limit screen: the app calls connected-device / remove-device with whatever token it has,
     * which after a refused login is still the old (usually empty) one. Accepted callers: a normal
     * session, the limited token returned with the refusal, or - with no usable token - the user
     * whose login was refused from this same x-device-id (connected-device) or who owns the device
     * being removed and has a pending refusal (remove-device).
     */
    private fun deviceManager(c: Call, removing: Boolean): User? {
        val userId = sessions[c.bearer]?.userId
            ?: if (removing) deviceList.find { it.uuid == c.deviceId && it.userId in pendingLimit.values }?.userId
            else pendingLimit[c.deviceId]
        return userList.find { it.id == userId }
    }

    // ---------------------------------------------------------------- accounts

    private fun norm(email: String) = email.trim().lowercase()
    private fun findUser(email: String) = userList.find { it.email == norm(email) }
    private fun requireUser(email: String) = requireNotNull(findUser(email)) { "no user $email" }
    private fun validEmail(email: String) = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(email.trim())
    private fun randomString(chars: String, n: Int) = (1..n).map { chars[random.nextInt(chars.length)] }.joinToString("")
    private fun hex(bytes: Int) = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    private fun newUser(email: String, passwordHash: String?, name: String, ssoType: String = ""): User {
        val e = norm(email)
        val u = User(nextId++, e, name.ifBlank { e.substringBefore('@') }, passwordHash,
            "vpn_" + randomString("abcdefghijkmnpqrstuvwxyz23456789", 10),
            randomString("ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789", 20), ssoType)
        userList += u
        return u
    }

    private fun hash(password: String, salt: ByteArray = ByteArray(16).also { random.nextBytes(it) }): String {
        val key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(password.toCharArray(), salt, 10_000, 256)).encoded
        val b64 = Base64.getEncoder()
        return "pbkdf2$" + b64.encodeToString(salt) + "$" + b64.encodeToString(key)
    }

    private fun checkPassword(u: User, password: String): Boolean {
        val stored = u.passwordHash ?: return false
        return hash(password, Base64.getDecoder().decode(stored.split('$')[1])) == stored
    }

    private fun passwordProblem(password: String, confirmation: String) = when {
        password.length < 8 -> "The password must be at least 8 characters."
        password != confirmation -> "The password confirmation does not match."
        else -> null
    }

    private fun mail(to: String, purpose: String, subject: String): String {
        val code = "%06d".format(random.nextInt(1_000_000))
        codes["$purpose|${norm(to)}"] = Code(code, LocalDateTime.now().plusMinutes(CODE_MINUTES))
        val m = Mail(norm(to), subject, code, LocalDateTime.now())
        mails += m
        val line = "${TIME.format(m.sentAt)}  to=${m.to}  subject=\"$subject\"  code=$code"
        println("[stub-server outbox] $line")
        try { outboxFile.appendText(line + "\n") } catch (e: Exception) { println("[stub-server] outbox file: $e") }
        return code
    }

    /** Checks a mailed code; [consume] removes it so it cannot be used again. */
    private fun checkCode(purpose: String, email: String, code: String, consume: Boolean): Boolean {
        val key = "$purpose|${norm(email)}"
        val c = codes[key] ?: return false
        if (c.expires.isBefore(LocalDateTime.now())) { codes.remove(key); return false }
        if (c.code != code.trim()) return false
        if (consume) codes.remove(key)
        return true
    }

    private fun userJson(u: User) = buildJsonObject {
        put("id", u.id); put("name", u.name); put("email", u.email); put("photo", "")
        put("sso_used", if (u.ssoType.isEmpty()) "0" else "1"); put("sso_type", u.ssoType)
        put("roles", buildJsonArray { add(buildJsonObject { put("id", 2); put("name", "Customer"); put("slug", "customer") }) })
    }

    private fun tempSignup(c: Call): Reply {
        val email = c.s("email")
        return when {
            !validEmail(email) -> newReply(false, "Please enter a valid email address.")
            findUser(email) != null -> newReply(false, "The email has already been taken.")
            else -> { mail(email, "signup", "Your sign-up verification code"); newReply(true, "Verification code sent to ${norm(email)}") }
        }
    }

    private fun verifyTempCode(c: Call): Reply =
        if (checkCode("signup", c.s("email"), c.s("verification_code"), consume = false)) newReply(true, "Email verified")
        else newReply(false, "The verification code is invalid or has expired.")

    private fun registerUser(c: Call): Reply {
        val email = c.s("email")
        val problem = passwordProblem(c.s("password"), c.s("password_confirmation"))
        return when {
            findUser(email) != null -> newReply(false, "The email has already been taken.")
            !checkCode("signup", email, c.s("verification_code"), consume = false) ->
                newReply(false, "The verification code is invalid or has expired.")
            problem != null -> newReply(false, problem)
            else -> {
                codes.remove("signup|${norm(email)}")
                val u = newUser(email, hash(c.s("password")), "")
                val s = newSession(u, null, limited = false)
                newReply(true, "Registration successful", userJson(u), s.token)
            }
        }
    }

    private fun newSession(u: User, deviceUuid: String?, limited: Boolean): Session {
        val token = "${nextId}|" + Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(30).also { random.nextBytes(it) })
        return Session(nextId++, token, u.id, deviceUuid, limited).also { sessions[it.token] = it }
    }

    private fun slotsOf(u: User): Int {
        val base = u.deviceSlots ?: defaultDeviceSlots
        val g = u.subscription?.takeIf { it.expiry.isAfter(LocalDateTime.now()) } ?: return base
        return maxOf(base, plan(g.planId)?.get("device_count")?.jsonPrimitive?.intOrNull ?: 0)
    }

    private fun upsertDevice(u: User, c: Call, uuid: String, sessionId: Int): Device {
        val d = deviceList.find { it.userId == u.id && it.uuid == uuid }
            ?: Device(nextId++, u.id, uuid, "", "", "", "", "", LocalDateTime.now()).also { deviceList += it }
        if (c.s("device_brand").isNotEmpty()) d.brand = c.s("device_brand")
        if (c.s("device_model").isNotEmpty()) d.model = c.s("device_model")
        if (c.s("device_os").isNotEmpty()) d.os = c.s("device_os")
        if (c.s("device_os_version").isNotEmpty()) d.osVersion = c.s("device_os_version")
        d.lastLoginFrom = c.ex.remoteAddress.address.hostAddress
        d.lastLoginAt = LocalDateTime.now()
        d.accessTokenId = sessionId
        return d
    }

    /** Shared end of login, code-login and third-party login: device-slot check, session, device record. */
    private fun logIn(c: Call, u: User): Reply {
        val header = c.deviceId
        val known = header.isNotEmpty() && deviceList.any { it.userId == u.id && it.uuid == header }
        if (!known && deviceList.count { it.userId == u.id } >= slotsOf(u)) {
            val limited = newSession(u, null, limited = true)
            pendingLimit[header] = u.id
            return fail(403, 99999, "Device limit exceeded", buildJsonObject {
                put("user", userJson(u)); put("token", limited.token); put("device_limit", slotsOf(u))
            })
        }
        val uuid = header.ifEmpty { UUID.randomUUID().toString() }
        val s = newSession(u, uuid, limited = false)
        upsertDevice(u, c, uuid, s.id)
        pendingLimit.values.removeAll { it == u.id }
        sessions.values.removeAll { it.userId == u.id && it.limited }
        return ok(buildJsonObject { put("user", userJson(u)); put("token", s.token); put("device_uuid", uuid) }, "Login successful")
    }

    private fun login(c: Call): Reply {
        val u = findUser(c.s("email"))
        return if (u == null || !checkPassword(u, c.s("password"))) fail(401, 401, "Invalid credentials") else logIn(c, u)
    }

    private fun thirdParty(c: Call, signup: Boolean): Reply {
        val email = c.s("email")
        val method = c.s("auth_method").uppercase()
        if (!validEmail(email)) return fail(422, 422, "A valid email is required.")
        // No identity provider exists here: any non-empty token is taken as proof of the e-mail.
        if (c.s("firebase_id_token").isEmpty()) return fail(401, 401, "The identity token is missing.")
        if (method !in setOf("GOOGLE", "APPLE")) return fail(422, 422, "Unsupported sign-in method.")
        val u = findUser(email) ?: if (signup) newUser(email, null, "", method)
            else return fail(404, 404, "No account found for this email. Please sign up first.")
        return logIn(c, u)
    }

    private fun sendCode(c: Call, purpose: String, subject: String): Reply {
        val u = findUser(c.s("email")) ?: return fail(404, 404, "No account found for this email.")
        mail(u.email, purpose, subject)
        return ok(msg = "Code sent to ${u.email}")
    }

    private fun codeLogin(c: Call): Reply {
        val u = findUser(c.s("email"))
        return if (u == null || !checkCode("login", u.email, c.s("code"), consume = true)) fail(401, 401, "Invalid or expired code")
        else logIn(c, u)
    }

    private fun resetByCode(c: Call): Reply {
        val u = findUser(c.s("email"))
        if (u == null || !checkCode("reset", u.email, c.s("code"), consume = true)) return fail(422, 422, "Invalid or expired code")
        val token = hex(32)
        resetTokens[u.email] = token to LocalDateTime.now().plusMinutes(CODE_MINUTES)
        return ok(buildJsonObject { put("reset_token", token) }, "Code accepted")
    }

    private fun resetPassword(c: Call): Reply {
        val u = findUser(c.s("email")) ?: return fail(422, 422, "Invalid reset token")
        val t = resetTokens[u.email]
        if (t == null || t.first != c.s("token") || t.second.isBefore(LocalDateTime.now())) return fail(422, 422, "Invalid reset token")
        passwordProblem(c.s("password"), c.s("password_confirmation"))?.let { return fail(422, 422, it) }
        resetTokens.remove(u.email)
        u.passwordHash = hash(c.s("password"))
        return ok(msg = "Password has been reset")
    }

    private fun changePassword(c: Call, u: User): Reply {
        if (!checkPassword(u, c.s("current_password"))) return fail(422, 422, "The current password is incorrect.")
        passwordProblem(c.s("new_password"), c.s("new_password_confirmation"))?.let { return fail(422, 422, it) }
        u.passwordHash = hash(c.s("new_password"))
        return ok(msg = "Password changed")
    }

    /** Ends the token and frees the slot of the device it was signed in on. */
    private fun logout(c: Call): Reply {
        val s = sessions.remove(c.bearer) ?: return fail(401, 401, "Unauthenticated")
        if (!s.limited && s.deviceUuid != null) {
            deviceList.removeAll { it.userId == s.userId && it.uuid == s.deviceUuid && it.accessTokenId == s.id }
        }
        return ok(msg = "Logged out")
    }

    // ---------------------------------------------------------------- devices

    private fun deviceJson(d: Device) = buildJsonObject {
        put("id", d.id); put("user_id", d.userId); put("last_login_from", d.lastLoginFrom)
        put("last_login_at", TIME.format(d.lastLoginAt)); put("device_os", d.os); put("device_brand", d.brand)
        put("device_model", d.model)
        val kind = listOf("android", "ios", "iphone", "windows", "mac").firstOrNull { (d.os + d.osVersion).lowercase().contains(it) } ?: "device"
        put("device_icon", "$baseUrl/icons/$kind.svg")
        put("device_os_version", d.osVersion); put("access_token_id", d.accessTokenId)
        put("device_uuid", d.uuid); put("fcm_token", d.fcmToken)
    }

    private fun icon(name: String) = Reply(200, """<svg xmlns="http://www.w3.org/2000/svg" width="48" height="48" viewBox="0 0 48 48">""" +
        """<rect width="48" height="48" rx="10" fill="#2E6BE6"/><text x="24" y="31" font-size="20" text-anchor="middle" fill="#fff">""" +
        name.take(2).uppercase().filter { it.isLetterOrDigit() } + "</text></svg>", "image/svg+xml")

    /** x-device-id names the device to remove; its sessions end and the slot is free again. */
    private fun removeDevice(c: Call): Reply {
        val u = deviceManager(c, removing = true) ?: return fail(401, 401, "Unauthenticated")
        val d = deviceList.find { it.userId == u.id && it.uuid == c.deviceId } ?: return fail(404, 404, "Device not found")
        deviceList.remove(d)
        sessions.values.removeAll { it.userId == u.id && !it.limited && it.deviceUuid == d.uuid }
        pendingLimit.values.removeAll { it == u.id }
        return ok(msg = "Device removed")
    }

    private fun updateFcm(c: Call, u: User): Reply {
        val token = c.s("fcm_token").ifEmpty { return fail(422, 422, "fcm_token is required") }
        fcm[u.email] = token
        session(c)?.deviceUuid?.let { uuid -> deviceList.find { it.userId == u.id && it.uuid == uuid }?.fcmToken = token }
        return ok(msg = "FCM token updated")
    }

    // ---------------------------------------------------------------- misc stored posts

    private fun store(c: Call, into: MutableList<Received>, valid: () -> Boolean): Reply = withUser(c) { u ->
        if (!valid()) fail(422, 422, "Missing fields") else { into += Received(u.email, c.body); ok(msg = "Received") }
    }

    private fun subscribeNewsletter(c: Call): Reply {
        val email = norm(c.s("email"))
        if (!validEmail(email)) return fail(422, 422, "Please enter a valid email address.")
        if (email in newsletterList) return fail(422, 422, "This email is already subscribed.")
        newsletterList += email
        return ok(msg = "Subscribed")
    }

    // ---------------------------------------------------------------- subscriptions

    private fun plan(planId: String): JsonObject? {
        val all = plans["subscription_plans"]!!.jsonArray + plans["slot_subscriptions"]!!.jsonObject.values
            .flatMap { it.jsonObject["slots"]!!.jsonArray }
        return all.map { it.jsonObject }.find { it["plan_id"]?.jsonPrimitive?.content == planId }
    }

    private fun subscriptionInfo(u: User): JsonObject = buildJsonObject {
        val g = u.subscription
        if (g == null) {
            put("subscription_status", "free"); put("subscribed_plan", ""); put("renewal_date", "")
            put("purchases_date", ""); put("paid", "0")
            return@buildJsonObject
        }
        val p = plan(g.planId)!!
        put("subscription_status", if (g.expiry.isAfter(LocalDateTime.now())) "active" else "expired")
        put("subscribed_plan", p["title"]!!); put("renewal_date", TIME.format(g.expiry))
        put("purchases_date", TIME.format(g.start)); put("paid", "1"); put("purchased_plan", p)
        put("subscription", buildJsonObject { put("sub_start_date", TIME.format(g.start)); put("sub_exp_date", TIME.format(g.expiry)) })
    }

    private fun redeem(c: Call, u: User): Reply {
        val r = redeemCodes[c.s("code").trim()] ?: return fail(404, 404, "Invalid redeem code")
        if (r.usesLeft <= 0) return fail(422, 422, "This code has already been used")
        r.usesLeft--
        val now = LocalDateTime.now()
        u.subscription = Grant(r.planId, now, now.plusDays(r.days))
        return ok(subscriptionInfo(u), "Code redeemed")
    }

    private fun purchase(c: Call, u: User): Reply {
        purchaseList += Received(u.email, c.body)
        val p = plan(c.s("plan_id"))
        if (!acceptPurchases) return fail(402, 402, "The purchase could not be verified")
        if (p == null) return fail(404, 404, "Unknown plan")
        val now = LocalDateTime.now()
        val exp = runCatching { LocalDateTime.parse(c.s("expiration_date"), TIME) }.getOrElse { now.plusDays(30) }
        u.subscription = Grant(c.s("plan_id"), now, exp)
        return ok(subscriptionInfo(u), "Purchase recorded")
    }

    // ---------------------------------------------------------------- VPN servers

    private fun allServers(): List<JsonObject> = catalogue["sections"]!!.jsonArray.flatMap { sec ->
        sec.jsonObject["countries"]!!.jsonArray.flatMap { it.jsonObject["vpn_servers"]!!.jsonArray.map { s -> s.jsonObject } }
    }

    private fun serverList(u: User): JsonObject = buildJsonObject {
        put("vpn_credentials", buildJsonObject { put("vpn_username", u.vpnUsername); put("vpn_password", u.vpnPassword) })
        val defId = catalogue["default_server_id"]!!.jsonPrimitive.int
        allServers().find { it["id"]!!.jsonPrimitive.int == defId }?.let { put("default_server", it) }
        put("user_location", catalogue["user_location"]!!)
        put("vpn_servers", JsonArray(catalogue["sections"]!!.jsonArray.map { sec ->
            buildJsonObject {
                put("name", sec.jsonObject["name"]!!)
                put("countries", JsonArray(sec.jsonObject["countries"]!!.jsonArray.map { country ->
                    val cc = country.jsonObject["country_code"]!!.jsonPrimitive.content
                    JsonObject(country.jsonObject + ("flag_url" to JsonPrimitive("$baseUrl/icons/${cc.lowercase()}.svg")))
                }))
            }
        }))
    }

    private fun b64(bytes: ByteArray) = Base64.getEncoder().encodeToString(bytes)

    /** Fresh X25519 key pair as WireGuard base64 (private, public). */
    private fun x25519(): Pair<String, String> {
        val kp = KeyPairGenerator.getInstance("X25519").generateKeyPair()
        val priv = (kp.private as XECPrivateKey).scalar.get()
        return b64(priv) to b64(kp.public.encoded.takeLast(32).toByteArray())
    }

    private fun configuration(c: Call): Reply = withUser(c) { u ->
        val configId = URLDecoder.decode(c.path.removePrefix("client/configuration/"), "UTF-8")
        val srv = allServers().find { it["config_id"]?.jsonPrimitive?.content == configId }
            ?: return@withUser fail(404, 404, "Unknown configuration $configId")
        val supported = srv["vpn_type"]!!.jsonArray.map { it.jsonPrimitive.content }
        val asked = (c.query["vpn_type"] ?: "").ifBlank { srv["recommended_vpn"]!!.jsonPrimitive.content }
        val type = supported.find { it.equals(asked, ignoreCase = true) }
            ?: return@withUser fail(400, 400, "Server $configId does not support vpn_type '$asked'")
        val locked = srv["is_locked"]!!.jsonPrimitive.boolean
        if (locked && u.subscription?.expiry?.isAfter(LocalDateTime.now()) != true) {
            return@withUser fail(403, 403, "A premium subscription is required for this server")
        }
        val ip = srv["ip_address"]!!.jsonPrimitive.content
        var clientPub: String? = null
        val text = if (type == "WireGuard") {
            val (priv, pub) = x25519()
            clientPub = pub
            // The server key pair is made here and its private half dropped, so no WireGuard
            // endpoint holds it and a handshake against this peer cannot complete.
            val serverPub = serverKeys.getOrPut(configId) { x25519() }.second
            val n = nextAddress++
            """
            |[Interface]
            |PrivateKey = $priv
            |Address = 10.66.${n / 250}.${n % 250 + 2}/32
            |DNS = 10.66.0.1
            |
            |[Peer]
            |PublicKey = $serverPub
            |AllowedIPs = 0.0.0.0/0
            |Endpoint = $ip:51820
            |PersistentKeepalive = 25
            |""".trimMargin()
        } else {
            listOf("client", "dev tun", "proto udp", "remote $ip 1194", "resolv-retry infinite", "nobind",
                "persist-key", "persist-tun", "remote-cert-tls server", "auth-user-pass", "cipher AES-256-GCM",
                "auth SHA256", "verb 3", "<ca>", caPem, "</ca>").joinToString("\n", postfix = "\n")
        }
        issued += IssuedConfig(u.email, configId, type, clientPub)
        Reply(200, buildJsonObject {
            put("name", srv["name"]!!); put("server_ip", ip); put("protocol", "udp"); put("vpn_type", type)
            put("speed_score", srv["speed_score"]!!.jsonPrimitive.int); put("configuration", text)
        }.toString())
    }
}

/** Runs the stand-in server alone: port from args[0], -Dstub.port or 8080; slots from -Dstub.slots. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: System.getProperty("stub.port")?.toIntOrNull() ?: 8080
    val server = StubServer.start(port = port, deviceSlots = System.getProperty("stub.slots")?.toIntOrNull() ?: 2)
    // Optional seed accounts: -Dstub.users=a@b.c:password1,x@y.z:password2
    System.getProperty("stub.users")?.split(',')?.filter { ':' in it }?.forEach {
        server.createUser(it.substringBefore(':'), it.substringAfter(':'))
    }
    println("Stub API server listening: ${server.baseUrl}")
    println("Outbox file (e-mailed codes): ${server.outboxFile}")
    Thread.currentThread().join()
}
