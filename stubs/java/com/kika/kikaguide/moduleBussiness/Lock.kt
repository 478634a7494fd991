// Stand-in for the maker's module model class Lock: how a resource is unlocked (0 free, 2 video).
package com.kika.kikaguide.moduleBussiness

class Lock(val type: Int) {
    override fun equals(other: Any?) = other is Lock && other.type == type
    override fun hashCode() = type

    companion object {
        @JvmField
        val VIDEO = Lock(2)
    }
}
