package app.keyboard

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import com.pelrarex.keyboard.InstallReceiver
import org.json.JSONObject
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Downloads and installs new versions of Keyboard from the project website.
 */
class UpdateManager(private val appContext: Context) {

    val versionName: String =
        appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName ?: ""

    /** Downloads the APK to cache and returns it for installation. Resumes an interrupted
     * download of the same version where it left off. Throws on network or integrity errors. */
    @Throws(IOException::class)
    fun downloadUpdate(version: String, listener: (Int) -> Unit): File {
        // Per-version partial file: a resumed download is only ever appended to a transfer of
        // that same version.
        val partialFile = partFile(version)
        val apkFile = File(appContext.cacheDir, "keyboard-update.apk")

        val apkUrl = address(appContext, ApkUrl)
        var downloaded = partialFile.length()
        var connection = openConnection(apkUrl, downloaded)
        try {
            if (connection.responseCode == 416) {
                // The partial is past the resource's end: drop it and start over.
                connection.disconnect()
                partialFile.delete()
                downloaded = 0L
                connection = openConnection(apkUrl, 0L)
            }
            val status = connection.responseCode
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
                throw IOException("HTTP $status")
            }
            if (status == HttpURLConnection.HTTP_OK) downloaded = 0L // server ignored the Range
            val total = connection.contentLengthLong + downloaded
            val input = connection.inputStream
            input.use {
                FileOutputStream(partialFile, /* append = */ downloaded > 0).use { output ->
                    val buffer = ByteArray(65536)
                    var lastPercent = -1
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        downloaded += read
                        // Without a known total, report 0 percent.
                        val percent = if (total > 0) (100L * downloaded / total).toInt() else 0
                        if (percent != lastPercent) {
                            lastPercent = percent
                            listener(percent)
                        }
                    }
                }
            }
        } finally {
            connection.disconnect()
        }
        // Reject a file that is not a valid package.
        val archive = appContext.packageManager.getPackageArchiveInfo(partialFile.path, 0)
        if (archive == null) {
            partialFile.delete()
            throw IOException("the file arrived damaged, try again")
        }
        apkFile.delete()
        if (!partialFile.renameTo(apkFile)) throw IOException("could not save the download")
        return apkFile
    }

    /** True when a partial download exists for [version]; also clears partials of other versions. */
    fun hasPartialDownload(version: String): Boolean {
        val keep = partFile(version)
        appContext.cacheDir.listFiles()?.forEach { file ->
            if (file.name.startsWith(PartPrefix) && file.name.endsWith(PartSuffix) && file != keep) {
                file.delete()
            }
        }
        return keep.length() > 0
    }

    /** Installs via PackageInstaller; the result is delivered to [InstallReceiver]. */
    @Throws(IOException::class)
    fun installApk(apkFile: File) {
        val packageInstaller = appContext.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        params.setAppPackageName(appContext.packageName)
        val sessionId = packageInstaller.createSession(params)
        val session = packageInstaller.openSession(sessionId)
        session.use {
            try {
                session.openWrite("base.apk", 0, apkFile.length()).use { packageOut ->
                    FileInputStream(apkFile).use { input -> input.copyTo(packageOut) }
                    session.fsync(packageOut)
                }
                session.commit(
                    PendingIntent.getBroadcast(
                        appContext, sessionId,
                        Intent(appContext, InstallReceiver::class.java),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                    ).intentSender
                )
            } catch (e: Exception) {
                session.abandon()
                throw e
            }
        }
    }

    fun partFile(version: String): File =
        File(appContext.cacheDir, "$PartPrefix$version$PartSuffix")

    companion object {
        // Website
        private const val ApkUrl = "https://updates.example/keyboard.apk"
        private const val VersionUrl = "https://updates.example/keyboard-version.json"

        private const val TimeoutMillis = 10000
        private const val PartPrefix = "keyboard-update-"
        private const val PartSuffix = ".apk.part"

        @JvmField
        val downloading = AtomicBoolean(false)

        /** [url] at the website, or at the address the "update_url" setting holds when one is set
         * (such as a stand-in server, stubs/UpdateServer.java). */
        fun address(context: Context, url: String): String {
            val site = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("update_url", null)
            return if (site == null) url else site + url.substring(url.lastIndexOf('/'))
        }

        /** @return the version name advertised by the website.  */
        @JvmStatic
        @Throws(IOException::class)
        fun fetchLatestVersion(context: Context): String {
            val connection = openConnection(address(context, VersionUrl), 0L)
            try {
                val status = connection.responseCode
                if (status != HttpURLConnection.HTTP_OK) {
                    throw IOException("HTTP $status")
                }
                val text = BufferedReader(InputStreamReader(connection.inputStream, Charsets.UTF_8)).use { reader ->
                    reader.readText()
                }
                return JSONObject(text).getString("version")
            } finally {
                connection.disconnect()
            }
        }

        /** Opens a request for [url]. A nonzero [from] asks for the remainder of an interrupted
         * transfer; servers honoring Range answer 206 plus the bytes still missing. */
        @Throws(IOException::class)
        fun openConnection(url: String, from: Long): HttpURLConnection {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = TimeoutMillis
            connection.readTimeout = TimeoutMillis * 2
            connection.useCaches = false
            if (from > 0L) connection.setRequestProperty("Range", "bytes=$from-")
            return connection
        }
    }
}
