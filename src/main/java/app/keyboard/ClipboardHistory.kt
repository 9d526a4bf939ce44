package app.keyboard

import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import com.pelrarex.keyboard.KeyboardService
import java.util.ArrayList

/**
 * Recent clipboard entries as a small in-memory most-recent-first list fed by the system's
 * clipboard-changed callback.
 */
class ClipboardHistory(service: KeyboardService) : ClipboardManager.OnPrimaryClipChangedListener {
    private val clipboard = service.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    @JvmField val history = ArrayList<String>()

    /** Notified when a new entry lands in the history. */
    var listener: ClipListener? = null

    /** When false, clipboard changes are not recorded. */
    @JvmField var enabled = true

    override fun onPrimaryClipChanged() {
        if (!paused && enabled) {
            val clip = try {
                clipboard.primaryClip
            } catch (e: SecurityException) {
                // Reading the clipboard may be denied.
                null
            }
            // Skip clips that the source app marked as sensitive.
            val sensitive = clip?.description?.extras
                ?.getBoolean(ClipDescription.EXTRA_IS_SENSITIVE) == true
            if (clip != null && !sensitive && clip.itemCount > 0) {
                val item = clip.getItemAt(0)
                val text = item?.text?.toString()
                if (!text.isNullOrBlank() && text.length <= 4000) {
                    addToHistory(text)
                    listener?.onClipChanged(text)
                }
            }
        }
    }

    /** Moves [text] to the front, deduplicated, keeping at most [MaxHistory] entries.  */
    fun addToHistory(text: String) {
        if (!enabled) return
        with(history) {
            remove(text)
            add(0, text)
            while (size > MaxHistory) removeAt(size - 1)
        }
    }

    var paused = false

    companion object {
        private const val MaxHistory = 8
    }
}

/** Told each text that is copied while the history records. */
fun interface ClipListener {
    fun onClipChanged(text: String)
}
