/*
 * Stores one event in a SQLite event store and returns its new row id. It refuses the event when
 * the database has reached the store's threshold. Otherwise it finds or creates the transport
 * context row, writes the event with its payload inline or split into chunk rows, and then adds
 * one metadata row per entry. The three constructor values are cast to their roles on each apply
 * call.
 */
package transport.storage

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.util.Base64
import o2.m_2
import o2.r_2
import r2.c_2
import transport.storage.y_2
import kotlin.math.ceil
import kotlin.math.min

// The other role of observers.DeviceCardObserver, (event store, event, transport context) as a store function:
// a library's event store internals, left out of the build.
class TransportEventInsert(
    val first: Any,
    val second: Any,
    val third: Any
) :
    y_2.a_2<SQLiteDatabase, Long> {

    override fun apply(db: SQLiteDatabase): Long {
        val database = first as y_2
        val event = second as m_2
        val transportContext = third as r_2
        val pageCount =
            database.l().compileStatement("PRAGMA page_count").simpleQueryForLong()
        val pageSize =
            database.l().compileStatement("PRAGMA page_size").simpleQueryForLong()

        // page_size times page_count gives the database size in bytes: 4096 * 250 = 1024000.
        val currentSize = pageSize * pageCount

        // At or over the threshold nothing is written. The drop is recorded with CACHE_FULL and
        // the event's transport name, and -1 tells the caller no row was stored.
        if (currentSize >= database.r.e()) {
            database.i(1, c_2.a_2.CACHE_FULL, event.g())
            return -1
        }

        // Uses the id of a context row when y_2.m returns one. Otherwise it inserts a new row with
        // next_request_ms 0 and takes the id that insert returns.
        val contextId =
            y_2.m(db, transportContext) ?: kotlin.run {
                val contentValues = ContentValues().also {
                    it.put(
                        "backend_name",
                        transportContext.b()
                    )
                    it.put(
                        "priority",
                        transportContext.d().let { y2.a_2.a(it) })
                    it.put("next_request_ms", 0)
                }
                // Extras are stored as base64 text and left out when null.
                transportContext.c()?.let { contentValues.put("extras", Base64.encodeToString(it, 0)) }
                db.insert("transport_contexts", null, contentValues)
            }

        val payloadLimit = database.r.d()
        val payloadBytes = event.d()
        // A payload exactly at the limit still counts as inline.
        val inline = payloadBytes.b.size <= payloadLimit

        val contentValues = ContentValues().also {
            it.put("context_id", contextId)
            it.put("transport_name", event.g())
            it.put("timestamp_ms", event.e())
            it.put("uptime_ms", event.h())
            it.put("payload_encoding", payloadBytes.a.a)
            it.put("code", event.c())
            it.put("num_attempts", 0)
            it.put("inline", inline)
            // A chunked event keeps an empty payload here, and its bytes go to event_payloads.
            it.put("payload", if (inline) payloadBytes.b else ByteArray(0))
        }

        val eventId = db.insert("events", null, contentValues)

        // Payloads above the row limit are stored as numbered chunks
        if (!inline) {
            // 2500 bytes with a limit of 1000 give 3 chunks: 0-1000, 1000-2000 and 2000-2500,
            // numbered from 1.
            val length = ceil(payloadBytes.b.size.toDouble() / payloadLimit).toInt()
            for (i in 1..length) {
                val start = (i - 1) * payloadLimit
                val end = min(i * payloadLimit, payloadBytes.b.size)
                val parts = payloadBytes.b.copyOfRange(start, end)

                val partitionValues = ContentValues().also {
                    it.put("event_id", eventId)
                    it.put("sequence_num", i)
                    it.put("bytes", parts)
                }

                db.insert("event_payloads", null, partitionValues)

            }
        }

        // Adds one metadata row per map entry, each keyed to the new event id.
        for (entry in event.b()) {
            val metadataValues = ContentValues().also {
                it.put("event_id", eventId)
                it.put("name", entry.key)
                it.put("value", entry.value)
            }
            db.insert("event_metadata", null, metadataValues)
        }

        return eventId
    }
}
