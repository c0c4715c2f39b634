// Stand-in for de.blinkt.openvpn.core.VpnStatus of ics-openvpn (the OpenVPN engine; no Maven
// registry serves it): hands the state and the byte counts OpenVPNService reports to the listeners.
package de.blinkt.openvpn.core

import android.content.Intent
import java.util.concurrent.CopyOnWriteArrayList

object VpnStatus {

    interface StateListener {
        fun updateState(state: String?, logmessage: String?, localizedResId: Int, level: ConnectionStatus, intent: Intent?)
        fun setConnectedVPN(uuid: String)
    }

    /** Totals since the connection started, and the change since the previous report. */
    fun interface ByteCountListener {
        fun updateByteCount(`in`: Long, out: Long, diffIn: Long, diffOut: Long)
    }

    private val stateListeners = CopyOnWriteArrayList<StateListener>()
    private val byteCountListeners = CopyOnWriteArrayList<ByteCountListener>()
    private var lastIn = 0L
    private var lastOut = 0L

    /**
     * There is no replay here; ics-openvpn's addStateListener sends the last state to a new
     * listener at once.
     */
    @JvmStatic
    fun addStateListener(listener: StateListener) {
        stateListeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun removeStateListener(listener: StateListener) {
        stateListeners.remove(listener)
    }

    /**
     * Likewise there is no replay of the last byte counts, which ics-openvpn sends to a new
     * listener at once.
     */
    @JvmStatic
    fun addByteCountListener(listener: ByteCountListener) {
        byteCountListeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun removeByteCountListener(listener: ByteCountListener) {
        byteCountListeners.remove(listener)
    }

    @JvmStatic
    @Synchronized
    fun updateStateString(state: String, message: String, resId: Int, level: ConnectionStatus) {
        // A new connection counts its bytes from zero.
        if (level == ConnectionStatus.LEVEL_START || level == ConnectionStatus.LEVEL_NOTCONNECTED) {
            lastIn = 0L
            lastOut = 0L
        }
        stateListeners.forEach { it.updateState(state, message, resId, level, null) }
    }

    @JvmStatic
    fun setConnectedVPN(uuid: String) {
        stateListeners.forEach { it.setConnectedVPN(uuid) }
    }

    @JvmStatic
    @Synchronized
    fun updateByteCount(totalIn: Long, totalOut: Long) {
        val diffIn = totalIn - lastIn
        val diffOut = totalOut - lastOut
        lastIn = totalIn
        lastOut = totalOut
        byteCountListeners.forEach { it.updateByteCount(totalIn, totalOut, diffIn, diffOut) }
    }
}
