/*
 * Schedules a one-off WorkManager job that asks Google Play services to install or update the
 * device's security provider. startSslPatch enqueues the worker under one fixed unique name with
 * REPLACE, so a pending or running request is swapped for the new one. The worker reports success
 * only when installIfNeeded returns normally, and failure for any exception, which WorkManager
 * does not retry.
 */
package com.dorravio.android.talrotia.util

import android.content.Context
import androidx.annotation.Keep
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import timber.log.Timber

@Keep
object GoogleSslPatchUtil {
    /**
     * Shared unique-work name, so repeated calls collapse into a single job.
     */
    private const val WORK_NAME = "google_synchronous_ssl_patching"

    class GoogleSslPatchWorker(
        private val appContext: Context,
        workerParams: WorkerParameters
    ) : Worker(appContext, workerParams) {
        override fun doWork(): Result {

            try {
                Timber.i("start SSL Patching")
                ProviderInstaller.installIfNeeded (appContext);
            } catch (e: GooglePlayServicesRepairableException){
                // For a repairable error, Play services also posts a notification, built from the
                // exception's status code, that lets the user resolve it.
                GoogleApiAvailability.getInstance().showErrorNotification(appContext, e.getConnectionStatusCode());
                Timber.w(e, "failed GooglePlayServicesRepairableException")
                return Result.failure()
            } catch (e: GooglePlayServicesNotAvailableException) {
                Timber.w(e, "failed GooglePlayServicesNotAvailableException")
                return Result.failure()
            } catch (e:Exception){
                Timber.w(e, "failed Other Exception")
                return Result.failure()
            }
            return Result.success()
        }
    }

    @JvmStatic
    fun startSslPatch(context: Context) {
        WorkManager.getInstance(context)
            .beginUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, OneTimeWorkRequest
                .from (GoogleSslPatchWorker::class.java))
            .enqueue()
    }
}
