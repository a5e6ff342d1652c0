/*
 * Reacts to a broadcast carrying a download id by querying the system DownloadManager for that
 * single download and reading the first matching row's remote uri, local uri, status and reason
 * columns.
 */
package fr.elnobex.neoness.data.receiver

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Download manager receiver
 *
 */
class DownloadManagerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A missing extra yields -1, so downloadId is null only when the intent itself is null,
        // and -1 still reaches the lookup.
        val downloadId = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
        if (downloadId != null) {
            checkDownloadStatus(downloadId, context)
        }
    }
    /**
     * Looks up the download with the given id and reads its uri, status and reason columns.
     *
     */
    private fun checkDownloadStatus(id: Long, context: Context?) {
        val query = DownloadManager.Query().apply {
            setFilterById(id)
        }
        val status = (context?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
            .query(query).also {
                // moveToFirst returns false when no download matches the id, so no columns are
                // read then.
                if (it.moveToFirst()) {
                    val uriIndex = it.getColumnIndex(DownloadManager.COLUMN_URI)
                    val uriPath = it.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                    val downloadId = it.getInt(it.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    val reason = it.getInt(it.getColumnIndex(DownloadManager.COLUMN_REASON));
                }
            }
    }
}
