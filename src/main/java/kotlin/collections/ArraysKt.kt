/*
 * Exposes forwarders to Kotlin array helpers as static methods on a class that cannot be
 * instantiated. Each method passes its arguments straight through and fills in constants. The
 * $default variants also pass a bitmask whose set bits make the matching parameters take their
 * defaults, with bit 0 as the first parameter after the receiver.
 */
package kotlin.collections

import com.appsflyer.internal.`AFc1vSDK$4`
import com.braze.triggers.managers.`a$$ExternalSyntheticLambda10`
import kotlinx.coroutines.internal.Symbol

class ArraysKt private constructor() : ArraysKt___ArraysKt() {
    companion object {
        @JvmStatic
        fun copyInto(destinationOffset: Int, startIndex: Int, endIndex: Int, source: IntArray, destination: IntArray) {
            ArraysKt___ArraysJvmKt.copyInto(source, destination, destinationOffset, startIndex, endIndex)
        }

        @JvmStatic
        fun `copyInto$default`(source: ByteArray, startIndex: Int, endIndex: Int, destination: ByteArray) {
            // Mask 2 sets bit 1, so destinationOffset defaults to 0 and the passed 0 is ignored.
            // The range from startIndex until endIndex is copied to the start of destination.
            ArraysKt___ArraysJvmKt.`copyInto$default`(source, destination, 0, startIndex, endIndex, 2, null)
        }

        @JvmStatic
        fun `fill$default`(array: Array<Any?>, element: Symbol) {
            // Mask 6 defaults fromIndex and toIndex, so every slot of the array is set to element.
            ArraysKt___ArraysJvmKt.`fill$default`(array, element, 0, 0, 6, null)
        }

        @JvmStatic
        fun `joinToString$default`(array: DoubleArray): String {
            // Mask 56 sets bits 3 to 5, so limit, truncated and transform take their defaults
            // while the comma and brackets are used: [1.5, 2.0] renders as "[1.5,2.0]".
            return ArraysKt___ArraysKt.`joinToString$default`(array, ",", "[", "]", 0, null, null, 56, null)
        }

        @JvmStatic
        fun sortedWith(array: Array<Any?>, comparator: `AFc1vSDK$4`): List<Any?> {
            return ArraysKt___ArraysKt.sortedWith(array, comparator)
        }

        @JvmStatic
        fun copyInto(source: LongArray, destination: LongArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
            ArraysKt___ArraysJvmKt.copyInto(source, destination, destinationOffset, startIndex, endIndex)
        }

        @JvmStatic
        fun `copyInto$default`(source: IntArray, destination: IntArray, endIndex: Int) {
            // Mask 6 defaults destinationOffset and startIndex to 0, so elements 0 until endIndex
            // go to the start of destination.
            ArraysKt___ArraysJvmKt.`copyInto$default`(source, destination, 0, 0, endIndex, 6, null)
        }

        @JvmStatic
        fun `joinToString$default`(array: FloatArray): String {
            return ArraysKt___ArraysKt.`joinToString$default`(array, ",", "[", "]", 0, null, null, 56, null)
        }

        @JvmStatic
        fun copyInto(source: Array<Any?>, destinationOffset: Int, destination: Array<Any?>, startIndex: Int, endIndex: Int) {
            ArraysKt___ArraysJvmKt.copyInto(source, destination, destinationOffset, startIndex, endIndex)
        }

        @JvmStatic
        fun `copyInto$default`(source: Array<Any?>, endIndex: Int, mask: Int, destination: Array<Any?>) {
            // The caller's mask decides which of the zero offsets and the endIndex take effect.
            ArraysKt___ArraysJvmKt.`copyInto$default`(source, destination, 0, 0, endIndex, mask, null)
        }

        @JvmStatic
        fun `joinToString$default`(array: IntArray): String {
            return ArraysKt___ArraysKt.`joinToString$default`(array, ",", "[", "]", 0, null, null, 56, null)
        }

        @JvmStatic
        fun copyInto(source: ShortArray, destination: ShortArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
            ArraysKt___ArraysJvmKt.copyInto(source, destination, destinationOffset, startIndex, endIndex)
        }

        @JvmStatic
        fun `joinToString$default`(array: LongArray): String {
            return ArraysKt___ArraysKt.`joinToString$default`(array, ",", "[", "]", 0, null, null, 56, null)
        }

        @JvmStatic
        fun `joinToString$default`(array: Array<Any?>, separator: String, prefix: String, postfix: String,
                transform: `a$$ExternalSyntheticLambda10`, mask: Int): String {
            return ArraysKt___ArraysKt.`joinToString$default`(array, separator, prefix, postfix, 0, null, transform, mask, null)
        }

        @JvmStatic
        fun `joinToString$default`(array: ShortArray): String {
            return ArraysKt___ArraysKt.`joinToString$default`(array, ",", "[", "]", 0, null, null, 56, null)
        }
    }
}
