package app.dictionary

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageInstaller
import com.pelrarex.keyboard.InstallReceiver
import com.pelrarex.keyboard.SettingsActivity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

/**
 * Downloads a newer keyboard APK into the cache and installs it through a
 * package-install session. The user still confirms the system install prompt.
 */
class KeyboardUpdater(val activity: SettingsActivity) {

    /** The version name baked into this installed app. */
    val currentVersion: String =
        activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: ""

    /** Whether a previous download of [version] was interrupted partway. */
    fun hasPartialDownload(version: String): Boolean {
        // The version is part of the file name, so bytes from another version are never resumed
        // into this one.
        val keep = partFileFor(version)
        // Drop leftover partial downloads of other versions.
        activity.cacheDir.listFiles()
            ?.filter { it.name.startsWith("keyboard-update-") && it.name.endsWith(".apk.part") && it != keep }
            ?.forEach { it.delete() }
        return keep.length() > 0
    }

    /**
     * Downloads the APK, resuming from the partial file with a Range request
     * when part of it is already on disk, then checks that Android can parse
     * the result. A completed download is renamed to `keyboard-update.apk`;
     * a failed one leaves its partial on disk for the next attempt.
     */
    fun download(version: String, onProgress: ProgressListener): File {
        val part = partFileFor(version)
        val apk = File(activity.cacheDir, "keyboard-update.apk")
        var offset = part.length()
        var connection = openConnection(APK_URL, offset)
        var total: Long
        var resumed: Boolean
        try {
            // 416: the requested range is not satisfiable — start over.
            if (connection.responseCode == 416) {
                connection.disconnect()
                part.delete()
                connection = openConnection(APK_URL, 0)
                offset = 0
            }
            val code = connection.responseCode
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw IOException("HTTP $code")
            }
            if (code == HttpURLConnection.HTTP_OK) offset = 0 // a 200 answer is the whole file, not a tail
            // With a 206 answer the length counts only the tail, so 1,000,000 bytes on disk plus a
            // 3,000,000-byte tail gives a total of 4,000,000.
            total = offset + connection.contentLengthLong
            val input = connection.inputStream
            // Append only after a 206 answer; a 200 answer resets the offset, so the partial file
            // is rewritten from byte zero instead of having the whole file added onto it.
            resumed = offset > 0
            input.use {
                FileOutputStream(part, resumed).use { out ->
                    val buffer = ByteArray(65536)
                    var read: Int
                    var done = offset
                    var lastPercent = -1
                    while (input.read(buffer).also { read = it } >= 0) {
                        out.write(buffer, 0, read)
                        done += read
                        // An unknown length gives a total of zero or less, so progress stays at 0.
                        // For example, 2,000,000 of 4,000,000 bytes gives 50, and each value is
                        // reported once.
                        val percent = if (total > 0) (done * 100 / total).toInt() else 0
                        if (percent != lastPercent) {
                            lastPercent = percent
                            onProgress.onProgress(percent)
                        }
                    }
                }
            }
        } finally {
            connection.disconnect()
        }
        // A damaged-in-transit download must never reach the install
        // prompt: only a file Android can parse is complete data.
        if (activity.packageManager.getPackageArchiveInfo(part.path, 0) == null) {
            // A damaged partial is removed so the next attempt starts fresh instead of resuming
            // onto bad bytes.
            part.delete()
            throw IOException("the file arrived damaged, try again")
        }
        // Clears the previous completed APK so the rename has a free target.
        apk.delete()
        if (!part.renameTo(apk)) throw IOException("could not save the download")
        return apk
    }

    fun partFileFor(version: String) =
        File(activity.cacheDir, "keyboard-update-$version.apk.part")

    /** Streams the APK into an install session and commits it. */
    fun install(apk: File) {
        val installer = activity.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(
            PackageInstaller.SessionParams.MODE_FULL_INSTALL
        ).apply {
            setAppPackageName(activity.packageName)
        }
        val sessionId = installer.createSession(params)
        installer.openSession(sessionId).use { session ->
            try {
                session.openWrite("base.apk", 0, apk.length()).use { out ->
                    apk.inputStream().use { it.copyTo(out) }
                    // Flushes the written bytes to disk before the session is committed.
                    session.fsync(out)
                }
            } catch (e: IOException) {
                session.abandon()
                throw e
            }
            // The session id as request code keeps each session's status intent separate.
            // FLAG_MUTABLE lets the installer add its status extras.
            val status = PendingIntent.getBroadcast(
                activity,
                sessionId,
                Intent(activity, InstallReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            session.commit(status.intentSender)
        }
    }

    companion object {
        private const val VERSION_JSON = "https://keyboard-updates.example/keyboard-version.json"
        private const val APK_URL = "https://keyboard-updates.example/keyboard.apk"

        val updateInProgress = AtomicBoolean(false)

        fun openConnection(url: String, resumeFrom: Long): HttpURLConnection =
            (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 10_000
                readTimeout = 20_000
                // A cached reply could hand back bytes that do not match the Range being asked
                // for.
                useCaches = false
                if (resumeFrom > 0) setRequestProperty("Range", "bytes=$resumeFrom-")
            }

        /** Reads the latest version name published by the update server. */
        fun fetchLatestVersion(): String {
            val connection = openConnection(VERSION_JSON, 0)
            return try {
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    throw IOException("HTTP ${connection.responseCode}")
                }
                val body = connection.inputStream.bufferedReader().use { it.readText() }
                // Throws if the JSON has no "version" string.
                JSONObject(body).getString("version")
            } finally {
                connection.disconnect()
            }
        }
    }
}
