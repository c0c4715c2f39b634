/*
 * Publishes each inbound byte count as bit text through the view model's formatBits.
 */
package com.galvinix.android.modules.connect

import kotlinx.coroutines.flow.FlowCollector

internal class ByteInCollector(
    private val vm: ConnectVM
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        // Zero or negative counts give "0 bit/s"; 125 bytes goes in as formatBits(1000.0).
        vm.byteIn.value = value.takeIf { it > 0 }
            ?.let { bytes -> vm.formatBits(bytes * 8.0) }
            ?: "0 bit/s"
    }
}
