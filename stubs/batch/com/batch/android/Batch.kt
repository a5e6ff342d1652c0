/*
 * Stand-in for the Batch CRM SDK (com.batch.android), which no package registry serves: it keeps
 * the events and the member's identifier and tags in memory instead of sending them to Batch.
 * Only the members the app calls.
 */
package com.batch.android

class BatchEventData {
    val attributes = mutableMapOf<String, String>()

    fun put(key: String, value: String): BatchEventData = apply { attributes[key] = value }
}

object Batch {
    object User {
        @Volatile
        var identifier: String? = null
            private set
        val tags = mutableMapOf<String, MutableSet<String>>()
        val events = mutableListOf<Pair<String, BatchEventData?>>()

        @JvmStatic
        @JvmOverloads
        fun trackEvent(event: String, label: String? = null, data: BatchEventData? = null) {
            // Unlike the Batch SDK, which records the label with the event, this stub drops the
            // label argument and keeps only the event name and data.
            synchronized(events) { events.add(event to data) }
        }

        @JvmStatic
        fun editor() = BatchUserDataEditor()

        internal fun apply(editor: BatchUserDataEditor) = synchronized(tags) {
            if (editor.identifierChanged) identifier = editor.identifier
            editor.cleared.forEach { tags.remove(it) }
            editor.added.forEach { (collection, tag) -> tags.getOrPut(collection) { mutableSetOf() }.add(tag) }
        }
    }
}

class BatchUserDataEditor internal constructor() {
    internal var identifier: String? = null
    internal var identifierChanged = false
    internal val cleared = mutableListOf<String>()
    internal val added = mutableListOf<Pair<String, String>>()

    fun setIdentifier(identifier: String?) = apply { this.identifier = identifier; identifierChanged = true }

    fun clearTagCollection(collection: String) = apply { cleared.add(collection) }

    fun addTag(collection: String, tag: String) = apply { added.add(collection to tag) }

    fun save() = Batch.User.apply(this)
}
