/*
 * Turns a Service into a foreground service that shows an ongoing upload notification with a
 * cancel action. Each buildNotification call first makes sure the channel exists, then registers
 * the caller's stop receiver for the stop action, and only then builds the notification and calls
 * startForeground. Pressing cancel sends a broadcast with that action through a PendingIntent, and
 * the registered receiver gets it. What happens next is up to the caller's receiver.
 */
package com.tortavik.lens.helpers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationCompat
import com.tortavik.lens.R

object NotificationHelper {

    const val TAG = "NotificationHelper"
    private const val NOTIFICATION_ID = 31383932
    private const val CHANNEL_ID = "tortavik_channel_id"
    private const val CHANNEL_DESCRIPTION = "tortavik_channel_description"
    private const val STOP = "stop"


    /**
     * The channel name comes from settings, but once a channel with this id exists, later calls
     * leave it untouched, so a changed name is not applied to an existing channel.
     */
    private fun createNotificationChannel(context: Service) {
        val name = TortavikLensHelper.getSettings().notificationChannelName
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel(
            CHANNEL_ID, name, importance
        )
        channel.description = CHANNEL_DESCRIPTION
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {

            notificationManager.createNotificationChannel(channel)
        }

    }

    /**
     * The channel has to exist before startForeground, because the notification is built against
     * CHANNEL_ID. The receiver is registered before the cancel action can be pressed.
     */
    fun buildNotification(uploadId: String, context: Service, stopReceiver: BroadcastReceiver) {
        createNotificationChannel(context)
        registerReceiver(context, stopReceiver)
        val cancelIntent =
            Intent(STOP)
        // Request code 0 with FLAG_UPDATE_CURRENT means both overloads share one PendingIntent for
        // the stop action. FLAG_IMMUTABLE is required for PendingIntents from Android 12 on.
        val cancelPendingIntent = PendingIntent.getBroadcast(context, 0, cancelIntent,PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val cancelAction = NotificationCompat.Action(
            R.drawable.ic_tortavik_lens_close_black,context.getString(R.string.tortavik_lens_cancel),cancelPendingIntent)

        var title = context.getString(R.string.tortavik_lens_upload)
        var subTitle = context.getString(R.string.tortavik_lens_uploading_document_in_process)

        // In credit-card mode the title and text switch to extract wording, while the channel,
        // icon and cancel action stay the same.
        if(TortavikLensHelper.isLensCreditCards){
            title = context.getString(R.string.tortavik_lens_extract)
            subTitle = context.getString(R.string.tortavik_lens_extract_in_process)
        }

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(subTitle)
            .setOngoing(true)
        builder.setSmallIcon(R.drawable.ic_tortavik_lens_file_upload)
        builder.addAction(cancelAction)

        // The startForeground overload that takes a service type exists from Android 10. Here it
        // marks the service as data sync, and older versions use the untyped call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.startForeground(
                NOTIFICATION_ID,
                builder.build(),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            context.startForeground(NOTIFICATION_ID, builder.build())
        }
        LogHelper.d(TAG, "Notify : $uploadId")


    }
    /**
     * Takes the same steps as the overload above, but it always uses the upload texts and has no
     * credit-card switch and no log call.
     */
    fun buildNotification(context: Service,  stopReceiver: BroadcastReceiver) {
        createNotificationChannel(context)
        registerReceiver(context,stopReceiver)
        val cancelIntent =
            Intent(STOP)
        val cancelPendingIntent = PendingIntent.getBroadcast(context, 0, cancelIntent,PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val cancelAction = NotificationCompat.Action(
            R.drawable.ic_tortavik_lens_close_black, context.getString(R.string.tortavik_lens_cancel), cancelPendingIntent)
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(context.getString(R.string.tortavik_lens_upload))
            .setContentText(context.getString(R.string.tortavik_lens_uploading_document_in_process))
            .setOngoing(true)
        builder.setSmallIcon(R.drawable.ic_tortavik_lens_file_upload)
        builder.addAction(cancelAction)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.startForeground(
                NOTIFICATION_ID,
                builder.build(),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            context.startForeground(NOTIFICATION_ID, builder.build())
        }

    }

    private fun registerReceiver(context: Context,stopReceiver: BroadcastReceiver) {
        val filter = IntentFilter().apply {
            addAction(STOP)
        }
        // The cancel action sends an implicit broadcast through this app's own PendingIntent, so
        // here the receiver is registered as not exported and still receives it.
        if(isAndroid13OrHigher()){
            context.registerReceiver(stopReceiver, filter,Context.RECEIVER_NOT_EXPORTED)
        }else{
            context.registerReceiver(stopReceiver, filter)
        }


    }

    /**
     * Level 33 is Android 13, the first level with the RECEIVER_NOT_EXPORTED flag used above.
     */
    private fun isAndroid13OrHigher(): Boolean {
        // Returns True if Android 13
        return Build.VERSION.SDK_INT >= 33
    }
}
