/*
 * Keeps one inner map per descriptor and stores a single value in each under the fixed
 * JsonAlternativeNamesKey. getOrPut reads through get and builds the value only on a miss.
 */
package com.unity3d.scar.adapter.common.signals

import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.json.internal.JsonPath.Tombstone
import kotlinx.serialization.json.internal.WriteModeKt

/**
 * Caches values per descriptor, each descriptor holding its own small map keyed by
 * the alternative-names key.
 */
class SignalsStorage(variant: Int) {
    @JvmField
    val _queryInfoMap: ConcurrentHashMap<Any, Any> = when (variant) {
        1 -> ConcurrentHashMap(1)
        else -> ConcurrentHashMap()
    }

    fun get(descriptor: SerialDescriptor): Any? {
        val key: Tombstone = WriteModeKt.JsonAlternativeNamesKey
        val map = _queryInfoMap[descriptor] as Map<*, *>?
        return map?.get(key)
    }

    @Suppress("UNCHECKED_CAST")
    fun getOrPut(descriptor: SerialDescriptor, defaultValue: () -> Any): Any {
        val key: Tombstone = WriteModeKt.JsonAlternativeNamesKey
        val cached = get(descriptor)
        if (cached != null) {
            return cached
        }
        val value = defaultValue()
        // The inner map is created on the first store for a descriptor, with capacity 1 because it
        // holds one key.
        var map = _queryInfoMap[descriptor]
        if (map == null) {
            map = ConcurrentHashMap<Any, Any>(1)
            _queryInfoMap[descriptor] = map
        }
        (map as MutableMap<Any, Any>)[key] = value
        return value
    }
}
