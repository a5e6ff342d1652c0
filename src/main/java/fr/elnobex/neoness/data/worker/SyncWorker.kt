/*
 * Runs as a WorkManager coroutine worker that downloads offline data model by model while it keeps
 * a foreground notification showing percentage progress. Construction wires a Retrofit OfflineApi,
 * using a Gson with custom type adapters and the shared HTTP client, into an OfflineRepository.
 * doWork reads a stored last-sync string to choose between fetching every model and fetching only
 * those flagged in the input data. After each fetch, updateProgress posts the notification and
 * progress data again. The notification id is picked once and reused, so updates replace one
 * notification, which cancelNotification removes at the end.
 */
package fr.elnobex.neoness.data.worker

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import com.google.gson.GsonBuilder

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.clearDownloadMap
import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.model.Coach
import fr.elnobex.neoness.data.model.StepType
import fr.elnobex.neoness.data.model.TrainingCategory
import fr.elnobex.neoness.data.model.TrainingRepetition
import fr.elnobex.neoness.data.model.User
import fr.elnobex.neoness.data.network.api.OfflineApi
import fr.elnobex.neoness.data.network.http.HttpClientManager
import fr.elnobex.neoness.data.repository.OfflineRepository

import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.random.Random

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SyncWorker(appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params){

    /**
     * Keys shared with whoever enqueues or observes the work: TOTAL_COUNT is read from input data
     * and PROGRESS is written to progress data. NEED_UPDATE is appended to a model name to form
     * per-model flags such as "goals_need_update".
     */
    companion object {
        const val PROGRESS = "progress"
        const val TOTAL_COUNT = "total_count"
        const val COUNT = "count"
        const val NEED_UPDATE = "need_update"
    }

    private var mContext : Context

    private val database: NeonessDatabase = NeonessDatabase.get(appContext)
    private val api: OfflineApi
    private val repository: OfflineRepository
    /**
     * Zero means no id has been chosen yet; createForegroundInfo replaces it with a random int on
     * its first call.
     */
    private var notificationId : Int = 0
    /**
     * Denominator for the percentage in updateProgress, read from input data at the start of
     * doWork.
     */
    private var totalSyncCount : Int = 0
    private val CHANNEL_ID = "My NeoCoach"
    val dateAPIFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE)
    private val preferences : SharedPreferences = appContext.getSharedPreferences(
        "user_shared_preference",
        Context.MODE_PRIVATE
    )
    /**
     * Number of models handled so far; updateProgress adds one on each call.
     */
    private var syncedElementsCount = 0

    init {
        mContext = appContext
        val httpClientManager = HttpClientManager.get(
            database.getOAuthTokenDao(),
            database.getInstallationDao(),
            database.getUserDao(),
            database.getFilterDao(),
            database.getTrainingFilterDao()
        )
        // Retrofit can only create implementations of interfaces, so this fails before any builder
        // work is done.
        if (!OfflineApi::class.java.isInterface) {
            throw IllegalArgumentException()
        }
        // As a value, each model name refers to its companion object, which serves as the Gson
        // adapter. Every primitive boolean field in responses is decoded through User's adapter.
        api = Retrofit.Builder()
            .baseUrl("https://app.neoness.io/api/")
            .addConverterFactory(
                GsonConverterFactory.create(
                    GsonBuilder()
                        .registerTypeAdapter(TrainingCategory::class.java, TrainingCategory)
                        .registerTypeAdapter(StepType::class.java, StepType)
                        .registerTypeAdapter(java.lang.Boolean.TYPE, User)
                        .registerTypeAdapter(Coach::class.java, Coach)
                        .registerTypeAdapter(TrainingRepetition::class.java, TrainingRepetition)
                        .create()
                )
            )
            .client(httpClientManager.client)
            .build()
            .create(OfflineApi::class.java)
        // Built last because it needs the api created just above.
        repository = OfflineRepository.get(database, api, appContext)
    }


    override suspend fun doWork(): Result {
        mContext.clearDownloadMap()
        // Progress starts at 0 and the worker becomes foreground before any network call, so the
        // notification shows at once.
        setProgressAsync(workDataOf(PROGRESS to 0 ))
        setForeground(createForegroundInfo(0))

        totalSyncCount = inputData.getInt(TOTAL_COUNT, 0)
        // An empty stored value means no earlier sync is recorded. All models are then fetched
        // without checking their need-update flag.
        val lastSyncAtString = preferences.getString("arg_last_sync_at", "")
        // A null value makes this check false, so it takes the flagged-only branch like a recorded
        // sync would.
        if(lastSyncAtString?.isEmpty() == true) {
            syncModelNeeded("training_places")
            syncModelNeeded("goals")
            syncModelNeeded("sports")
            syncModelNeeded("levels")
            syncModelNeeded("clubs")
            syncModelNeeded("body_areas")
            syncModelNeeded("durations")
            syncModelNeeded(model = "machines")
            syncModelNeeded(model = "exercises")
            syncModelNeeded(model = "trainings")
        }
        else {
            syncModelIfNeeded("training_places")
            syncModelIfNeeded("goals")
            syncModelIfNeeded("sports")
            syncModelIfNeeded("levels")
            syncModelIfNeeded("clubs")
            syncModelIfNeeded("body_areas")
            syncModelIfNeeded("durations")
            syncModelIfNeeded(model = "machines")
            syncModelIfNeeded(model = "exercises")
            syncModelIfNeeded(model = "trainings")
        }

        // This is set to 100 whatever the last computed percentage was, then the notification is
        // removed.
        setProgress(workDataOf(PROGRESS to 100 ))
        cancelNotification()
        return Result.success()
    }

    private suspend fun syncModelNeeded(model: String) {
        val total = inputData.getInt("${model}_count", 0)
        // The worker passes itself to the repository along with the model name.
        repository.getUnSyncStatus(model, null, this)
        updateProgress()
    }

    private suspend fun syncModelIfNeeded(model: String) {
        // The flag key is, for example, "clubs_need_update". A missing key reads as false, so that
        // model is skipped and progress is not advanced for it.
        val update = inputData.getBoolean("${model}_${NEED_UPDATE}", false)
        if (!update) {
            return
        }
        val total = inputData.getInt("${model}_count", 0)
        repository.getUnSyncStatus(model, null, this)
        updateProgress()
    }

    /**
     * Integer division truncates. For example, with totalSyncCount 10 the third call gives
     * 3*100/10 = 30; with 3 the first call gives 33.
     */
    suspend fun updateProgress() {
        syncedElementsCount++
        val percentage: Int = syncedElementsCount * 100 / totalSyncCount
        Log.e("updateProgress", percentage.toString())
        setForeground(createForegroundInfo(percentage))
        setProgress(workDataOf(PROGRESS to percentage ))
    }

    /**
     * The notification is rebuilt on every call with the given percentage as both text and a
     * determinate bar out of 100.
     */
    private fun createForegroundInfo(progress: Int): ForegroundInfo {
        val title = applicationContext.getString(R.string.synchro_notification_title)
        val cancel = applicationContext.getString(R.string.cancel_text)
        // This PendingIntent can be used to cancel the worker
        val intent = WorkManager.getInstance(applicationContext)
            .createCancelPendingIntent(getId())

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel()
        }

        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setContentTitle(title)
            .setTicker(title)
            .setContentText("$progress%")
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    mContext.resources,
                    R.mipmap.ic_launcher
                )
            )
            .setOngoing(true)
            .setProgress(100, progress, false)
            // Add the cancel action to the notification which can
            // be used to cancel the worker
            .addAction(R.drawable.ic_cancel, cancel, intent)
            .build()

        // The id is fixed once, so each later ForegroundInfo updates the same notification instead
        // of adding another.
        if(notificationId == 0) {
            notificationId = Random.nextInt()
        }
        return ForegroundInfo(notificationId, notification)
    }

    /**
     * Channels only exist from API 26, so the only caller invokes this behind a version check.
     */
    @TargetApi(26)
    private fun createChannel() {
        val mNotificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


        mNotificationManager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "neoness", NotificationManager.IMPORTANCE_DEFAULT)
                .apply {
                description = "Neoness channel"
            }
        )
    }

    /**
     * Uses the stored id, so it removes the notification that createForegroundInfo last posted.
     */
    private fun cancelNotification() {
        val mNotifyManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNotifyManager.cancel(notificationId)
    }
}
