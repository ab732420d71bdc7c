/*
 * Offers static forwarders to Kotlin collection helpers on a class that cannot be instantiated,
 * and several of them pin arguments to constants. Empty input changes the result: minOrNull gives
 * null, removeFirstOrNull returns quietly, and removeLast and random throw.
 */
package kotlin.collections

import com.braze.ui.`UserJavascriptInterfaceBase$$ExternalSyntheticLambda18`
import com.unity3d.services.core.extensions.`CoroutineExtensionsKt$memoize$2$1$1`
import kotlin.random.Random
import kotlin.ranges.CharRange
import kotlin.ranges.IntRange
import kotlin.text.`MatcherMatchResult$groups$1`
import okio.ByteString

class CollectionsKt private constructor() : CollectionsKt___CollectionsKt() {
    companion object {
        @JvmStatic
        fun addAll(collection: MutableCollection<Any?>, elements: Iterable<Any?>) {
            CollectionsKt__MutableCollectionsKt.addAll(collection, elements)
        }

        @JvmStatic
        fun `binarySearch$default`(list: List<ByteString>, element: ByteString): Int {
            // Mask 6 makes the search span the whole list. The list must already be sorted, and a
            // miss returns minus the insertion point minus one.
            return CollectionsKt__CollectionsKt.`binarySearch$default`(list, element, 0, 0, 6, null)
        }

        @JvmStatic
        fun collectionSizeOrDefault(iterable: Iterable<Any?>): Int {
            // Returns the size when the iterable is a Collection, and otherwise the guess 10.
            return CollectionsKt__IterablesKt.collectionSizeOrDefault(iterable, 10)
        }

        @JvmStatic
        fun dropLast(list: List<Any?>): List<Any?> {
            // Drops exactly one trailing element; an empty list gives an empty list.
            return CollectionsKt___CollectionsKt.dropLast(list, 1)
        }

        @JvmStatic
        fun flatten(list: ArrayList<Iterable<Any?>>): List<Any?> {
            return CollectionsKt__IterablesKt.flatten(list)
        }

        @JvmStatic
        fun getIndices(groups: `MatcherMatchResult$groups$1`): IntRange {
            return CollectionsKt__CollectionsKt.getIndices(groups)
        }

        @JvmStatic
        fun `joinTo$default`(list: ArrayList<Any?>, builder: StringBuilder): Appendable {
            // Mask 124 defaults prefix through transform, so elements are appended one per line
            // with no brackets: [a, b] appends "a\nb".
            return CollectionsKt___CollectionsKt.`joinTo$default`(list, builder, "\n", null, null, 0, null, null, 124, null)
        }

        @JvmStatic
        fun `joinToString$default`(iterable: Iterable<Any?>, separator: CharSequence, prefix: String, postfix: String,
                transform: ((Any?) -> CharSequence)?, mask: Int): String {
            return CollectionsKt___CollectionsKt.`joinToString$default`(iterable, separator, prefix, postfix, 0, null, transform, mask, null)
        }

        @JvmStatic
        fun minOrNull(list: ArrayList<Comparable<Any>>): Comparable<Any>? {
            return CollectionsKt___CollectionsKt.minOrNull(list)
        }

        @JvmStatic
        fun minus(iterable: Iterable<Any?>, element: Function1<*, *>): List<Any?> {
            // Removes only the first element equal to element: [f, g, f] minus f gives [g, f].
            return CollectionsKt___CollectionsKt.minus(iterable, element)
        }

        @JvmStatic
        fun plus(range: CharRange, other: CharRange): List<Char> {
            // Concatenates both ranges into one list: 'a'..'b' plus 'x'..'y' gives [a, b, x, y].
            return CollectionsKt___CollectionsKt.plus(range, other)
        }

        @JvmStatic
        fun random(collection: Collection<Any?>, random: Random.Default): Any? {
            return CollectionsKt___CollectionsKt.random(collection, random)
        }

        @JvmStatic
        fun removeAll(iterable: MutableIterable<Any?>, predicate: `CoroutineExtensionsKt$memoize$2$1$1`) {
            CollectionsKt__MutableCollectionsKt.removeAll(iterable, predicate)
        }

        @JvmStatic
        fun removeFirstOrNull(list: MutableList<Any?>) {
            // The removed element, or null for an empty list, is discarded.
            CollectionsKt__MutableCollectionsKt.removeFirstOrNull(list)
        }

        @JvmStatic
        fun removeLast(list: MutableList<Any?>) {
            CollectionsKt__MutableCollectionsKt.removeLast(list)
        }

        @JvmStatic
        fun shuffled(list: ArrayList<Any?>): List<Any?> {
            // Returns a shuffled copy; the input list keeps its order.
            return CollectionsKt__CollectionsJVMKt.shuffled(list)
        }

        @JvmStatic
        fun singleOrNull(list: ArrayList<Any?>): Any? {
            // Returns null when the list has zero elements or more than one.
            return CollectionsKt___CollectionsKt.singleOrNull(list)
        }

        @JvmStatic
        fun sortWith(list: ArrayList<Any?>, comparator: Comparator<Any?>) {
            // Sorts the list in place, and elements the comparator calls equal keep their relative
            // order.
            CollectionsKt__MutableCollectionsJVMKt.sortWith(list, comparator)
        }

        @JvmStatic
        fun sorted(list: ArrayList<Comparable<Any>>): List<Comparable<Any>> {
            return CollectionsKt___CollectionsKt.sorted(list)
        }

        @JvmStatic
        fun toBooleanArray(list: ArrayList<Boolean>): BooleanArray {
            return CollectionsKt___CollectionsKt.toBooleanArray(list)
        }

        @JvmStatic
        fun toByteArray(list: ArrayList<Byte>): ByteArray {
            return CollectionsKt___CollectionsKt.toByteArray(list)
        }

        @JvmStatic
        fun toHashSet(list: List<Any?>): HashSet<Any?> {
            // Duplicates collapse, so [1, 1, 2] becomes {1, 2}.
            return CollectionsKt___CollectionsKt.toHashSet(list)
        }

        @JvmStatic
        fun toIntArray(list: ArrayList<Int>): IntArray {
            return CollectionsKt___CollectionsKt.toIntArray(list)
        }

        @JvmStatic
        fun toLongArray(list: List<Long>): LongArray {
            return CollectionsKt___CollectionsKt.toLongArray(list)
        }

        @JvmStatic
        fun windowed(list: List<Any?>): List<List<Any?>> {
            // Makes chunks of 20 with a step of 20 and keeps the short tail: 45 items give windows
            // of 20, 20 and 5.
            return CollectionsKt___CollectionsKt.windowed(list, 20, 20, true)
        }

        @JvmStatic
        fun zip(iterable: Iterable<Any?>, other: ArrayList<Any?>): List<Pair<Any?, Any?>> {
            // Pairs elements by index and stops at the shorter input: three elements and two
            // elements give two pairs.
            return CollectionsKt___CollectionsKt.zip(iterable, other)
        }

        @JvmStatic
        fun addAll(collection: MutableCollection<Any?>, elements: Array<Any?>) {
            CollectionsKt__MutableCollectionsKt.addAll(collection, elements)
        }

        @JvmStatic
        fun removeAll(list: MutableList<Any?>, predicate: `UserJavascriptInterfaceBase$$ExternalSyntheticLambda18`) {
            CollectionsKt__MutableCollectionsKt.removeAll(list, predicate)
        }
    }
}
