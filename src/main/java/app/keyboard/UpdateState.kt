package app.keyboard

import android.content.Context
import android.os.Handler
import android.os.Looper
import kotlin.concurrent.thread

/**
 * The update state the update cards show: idle (checking), the latest version (ModeState), an
 * available version (VersionInfo), a download in progress (TaggedString: percent and version) or a
 * failure (LabeledValue). Checks and downloads run on their own threads and post their results to
 * [handler]; each new state notifies [listener], which the settings screen sets while it is shown.
 */
object UpdateState {
    @JvmField
    var state: KeyboardUtils = IdleState.INSTANCE

    @JvmField
    var listener: (() -> Any?)? = null

    @JvmField
    var checking = false

    @JvmField
    val handler = Handler(Looper.getMainLooper())

    /** Makes [newState] current and tells the listener. Runs on the main thread. */
    @JvmStatic
    fun post(newState: KeyboardUtils) {
        state = newState
        listener?.invoke()
    }

    /** Asks the website for its version; [manual] checks also report "latest" and failures. */
    @JvmStatic
    fun checkForUpdate(activity: Context, manual: Boolean) {
        if (checking || state is TaggedString) return
        checking = true
        if (manual) post(IdleState.INSTANCE)
        val context = activity.applicationContext
        thread(name = "update-check") { DictionaryLoadTask(context, manual).invoke() }
    }

    /** Downloads the offered version with progress, then hands it to the installer. */
    @JvmStatic
    fun startUpdate(activity: Context) {
        val version = cachedVersion() ?: return
        if (UpdateManager.downloading.getAndSet(true)) return
        post(TaggedString(0, version))
        val context = activity.applicationContext
        thread(name = "update-download") { MultiTask(context, version, 18).invoke() }
    }

    /** The version the current state is about, or null. */
    @JvmStatic
    fun cachedVersion(): String? = when (val current = state) {
        is VersionInfo -> current.version
        is TaggedString -> current.text
        is LabeledValue -> current.extra
        else -> null
    }
}
