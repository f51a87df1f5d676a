package com.prirador.loginpage.service

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Binder
import android.os.Build
import android.os.CountDownTimer
import android.os.IBinder

import com.prirador.loginpage.impl.ConnectControllerService
import com.prirador.loginpage.impl.PriradorCellularNetworkImpl
import com.prirador.loginpage.impl.WhatsappOtpReaderImpl
import com.prirador.loginpage.main.ServiceProvider
import com.prirador.loginpage.repo.ConnectSocketClient
import com.prirador.loginpage.repo.PriradorConnectivityManager
import com.prirador.loginpage.util.Utility
import com.prirador.tesseract.sim.SimDetailProvider

import java.lang.ref.WeakReference
import java.net.URI
import java.net.URISyntaxException
import java.util.Objects

/**
 * Foreground service that holds the socket client and hands out SIM, cellular and WhatsApp OTP
 * helpers.
 */
internal class ConnectService : Service(), ServiceProvider {

    private var channelCreated = false
    private var socketClient: ConnectSocketClient? = null
    // own JVM getter name so it does not clash with getSimDetailProvider()
    @get:JvmName("lazySimDetailProvider")
    private val simDetailProvider by lazy { SimDetailProvider(this) }
    /**
     * Built on first use, since the system service is only reachable once the service has a
     * context.
     */
    private val cellNetwork by lazy {
        val cManager =
            PriradorConnectivityManager(getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        PriradorCellularNetworkImpl(this, cManager)
    }
    private val whatsappOtpReader = WhatsappOtpReaderImpl()

    override fun getSimDetailProvider(): SimDetailProvider {
        return simDetailProvider
    }

    /**
     * Restarts the countdown rather than stopping at once, so work continues for up to ten minutes
     * after close.
     */
    override fun close() {
        timer.cancel()
        timer.start()
    }

    override fun getCellularNetwork(): PriradorCellularNetworkImpl {
        return cellNetwork
    }

    override fun getWhatsappOtpReader(): WhatsappOtpReaderImpl {
        return whatsappOtpReader
    }

    inner class ConnectServiceBinder: Binder() {
        val service: ConnectService get() = this@ConnectService
    }

    private val binder = ConnectServiceBinder()
    /**
     * Set by the bound controller; while it is empty the timer finish and task removal shut down.
     */
    internal var serviceRef = WeakReference<Any?>(null)
    /**
     * Runs for 600 seconds with a tick every 30 seconds, giving 20 ticks before onFinish.
     */
    private val timer = object : CountDownTimer(600_000, 30_000) {
        override fun onTick(millisUntilFinished: Long) {
            if (Utility.debugEnabled) {
                val seconds = millisUntilFinished / 1000
            }
        }

        override fun onFinish() {
            val service = serviceRef.get()
            if (service != null) {
                (service as ConnectControllerService).connect()
            } else {
                shutdown(this@ConnectService)
            }
        }

    }

    /**
     * A null intent means a system restart with nothing to do, so the service does not go
     * foreground.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if(Utility.debugEnabled) {
            Objects.toString(intent)
        }
        if (intent == null) {
            return START_NOT_STICKY
        }
        val notification = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(this@ConnectService, ConnectChannel.connectChannelId)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle("Loginkit Service")
                .setContentText("Loginkit Service is running for data syncing.")
                .build()
        }else{
            @Suppress("DEPRECATION")
            Notification.Builder(this@ConnectService)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle("Loginkit Service")
                .setContentText("Loginkit Service is running for data syncing.")
                .build()
        }
        // Must be called soon after a foreground start, or the system stops the service with an
        // error.
        startForeground(9143, notification)
        return START_NOT_STICKY
    }

    /**
     * Synchronized so two callers cannot each close the old socket and open a new one at the same
     * time.
     */
    @Synchronized
    @Throws(URISyntaxException::class)
    internal fun startClient(roomId: String) {
        val uri = URI("https://connect.loginkit.example/?token=$roomId")
        val oldSocket = socketClient
        // The same room on a live socket is kept as is, so repeated calls do not reconnect.
        if (oldSocket != null && oldSocket.roomId == roomId && oldSocket.socket.connected()) {
            return
        }
        oldSocket?.close()
        socketClient = ConnectSocketClient(uri, applicationContext, roomId) { this }
        // Each new client restarts the ten minute countdown that ends in shutdown.
        timer.start()
        socketClient!!.socket.connect()
    }

    /**
     * When the app task is swiped away, the service shuts down and then ends the whole process.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        val service = serviceRef.get()
        if (service != null) {
            (service as ConnectControllerService).connect()
        } else {
            shutdown(this@ConnectService)
        }
        try {
            System.exit(0)
        } catch (ignored: Throwable) {
            //ignore exceptions
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The flag keeps the channel from being created again within this instance.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !channelCreated){
            ConnectChannel.buildNotificationChannel()
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            if(notificationManager != null){
                notificationManager.createNotificationChannel(ConnectChannel.channel())
                channelCreated = true
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    companion object {
        /**
         * Order matters: the timer is cancelled first so it cannot fire into a half-stopped
         * service.
         */
        fun shutdown(service: ConnectService) {
            service.timer.cancel()
            service.socketClient?.close()
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
            }else{
                @Suppress("DEPRECATION")
                service.stopForeground(true)
            }
            service.stopSelf()
        }
    }
}
