/*
 * Backs up the app's default preferences XML file to a document the user picks, and restores
 * settings from such a document. onCreatePreferences ties two preferences to activity-result
 * launchers. One opens a create-document picker with a timestamped name, and the other opens an
 * open-document picker; each resulting URI goes to backupSettings or restoreSettings. Backup
 * copies the raw file byte for byte. Restore parses int, boolean, long and string entries into a
 * preferences editor, turns autosync off, refreshes entitlements and ends the process once the
 * user confirms. Any exception on either path is logged and shown in an alert.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContracts.CreateDocument
import androidx.activity.result.contract.ActivityResultContracts.OpenDocument
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import com.cylenex.autosync.settings.SettingsBaseFragment
import com.cylenex.drivesync.R
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.system.exitProcess
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

class BackupSettingsFragment : SettingsBaseFragment() {
    override fun onCreatePreferences() {
        addPreferencesFromResource(R.xml.settings_backup)
        val prefs = preferenceScreen!!
        // The picker hands the callback a null uri when it is dismissed, and both backupSettings
        // and restoreSettings return at once on null. The !! throws if settings_backup lacks this
        // key.
        prefs.findPreference<Preference>("PREF_BACKUP_SETTINGS")!!
            .onPreferenceClickListener =
            registerForActivityResult(CreateDocument()) { uri: Uri? ->
                backupSettings(this.requireActivity(), uri)
            }
                .let { backupLauncher ->
                    Preference.OnPreferenceClickListener {
                        // The suggested document title comes from createBackupFileName and is null
                        // when AppContext.get() gives no context.
                        backupLauncher.launch(createBackupFileName())
                        true
                    }
                }
        prefs.findPreference<Preference>("PREF_RESTORE_SETTINGS")!!
            .onPreferenceClickListener =
            registerForActivityResult(OpenDocument()) { uri: Uri? ->
                restoreSettings(this.requireActivity(), uri)
            }
                .let { restoreLauncher ->
                    Preference.OnPreferenceClickListener {
                        // Only documents typed text/xml or application/octet-stream can be chosen
                        // in the picker.
                        restoreLauncher.launch(
                            arrayOf("text/xml", "application/octet-stream")
                        )
                        true
                    }
                }


    }

    companion object {
        @JvmStatic
        fun createBackupFileName(): String? {
            // Locale.US keeps the pattern's digits fixed whatever the device locale, giving a
            // 15-character stamp: 8 date digits, an underscore and 6 time digits down to the
            // second.
            val timestamp =
                SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(
                    Date()
                )
            val context = AppContext.get()
            if (context == null) {
                AppLog.logError("AppContext.get() should never return null")
                return null
            }
            val appName = context.getString(R.string.app_name)
            // The name is the app name, an underscore, the stamp and .backup, so two backups
            // started in the same second get the same suggested name.
            return "${appName}_${timestamp}.backup"
        }

        @JvmStatic
        fun backupSettings(activity: Activity, uri: Uri?) {
            if (uri == null) return

            Analytics.logEvent("backup-settings", null)
            // The source is the default preferences XML in the shared_prefs directory beside
            // filesDir, reached through its parent. It is copied as raw bytes, not read through
            // the SharedPreferences API.
            val src = File(activity.filesDir, "../shared_prefs/${activity.packageName}_preferences.xml")
            try {
                val input = FileInputStream(src)
                input.use {
                    // openOutputStream may return null; the !! turns that into an exception
                    // handled by the catch below.
                    val target = activity.contentResolver.openOutputStream(uri)!!
                    target.use {
                        val out = BufferedOutputStream(target)
                        input.copyTo(out)
                        // out is never flushed otherwise, so this close is what writes the last
                        // buffered bytes into target.
                        out.close()
                        target.close()
                    }
                }

            } catch (e: Exception) {
                logger.error("Failed to backup settings: {} => {}", src.path, uri, e)
                val message = activity.getString(R.string.message_settings_backup_fail)
                AlertDialog.Builder(activity).run {
                    setMessage(message)
                    setPositiveButton(R.string.label_ok, null)
                    show()
                }
            }
        }

        @JvmStatic
        fun restoreSettings(activity: Activity, uri: Uri?) {
            if (uri == null) return

            Analytics.logEvent("restore-settings", null)
            try {
                // Entries are only staged in this editor and are committed by apply after the
                // loop. A parse error partway through therefore leaves the stored settings
                // unchanged.
                val editor = activity.getSharedPreferences(
                    SettingsPrefs.getDefaultSharedPreferencesName(activity),
                    Context.MODE_PRIVATE
                ).edit()

                // Read the first bytes to check whether the backup is plain XML
                var stream: InputStream = activity.contentResolver.openInputStream(uri)!!

                // Five bytes is the length of the <?xml prefix compared below.
                val header = ByteArray(5)
                val bytesRead = stream.read(header)
                stream.close()

                // The peek consumed the first bytes, so the document is opened again and the
                // parser reads it from the start.
                stream = activity.contentResolver.openInputStream(uri)!!

                val factory = XmlPullParserFactory.newInstance()
                factory.isNamespaceAware = true
                val parser = factory.newPullParser()
                // A short read counts as not XML, and so does an empty document, where read
                // returns -1. A document starting with <map> is likewise passed through
                // XmlDetectStream.
                val startsWithXml = bytesRead == header.size && String(header, Charsets.UTF_8) == "<?xml"
                stream = if (startsWithXml) stream else XmlDetectStream(stream)
                stream.use {
                    parser.setInput(stream, null)
                    var eventType = parser.eventType

                    // Only the listed tags are restored. The root map tag and any other tag, such
                    // as float or set, is passed over. A value that fails toInt or toLong throws
                    // and ends in the failure dialog.
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG) {
                            val tag = parser.name
                            val key = parser.getAttributeValue(null, "name")

                            when (tag) {
                                "int" -> {
                                    val value = parser.getAttributeValue(null, "value").toInt()
                                    editor.putInt(key, value)
                                }

                                "boolean" -> {
                                    // Any value other than exactly true is stored as false.
                                    val value = parser.getAttributeValue(null, "value").equals("true")
                                    editor.putBoolean(key, value)
                                }

                                "long" -> {
                                    val value = parser.getAttributeValue(null, "value").toLong()
                                    editor.putLong(key, value)
                                }

                                "string" -> {
                                    // nextText returns the element's text and leaves the parser on
                                    // its END_TAG, so next() below moves past the element. An
                                    // empty element yields an empty string.
                                    val text = parser.nextText()
                                    editor.putString(key, text)
                                }
                            }
                        }
                        eventType = parser.next()
                    }
                    // This is written after the loop, so it overrides whatever autosync value the
                    // backup held.
                    editor.putBoolean("PREF_AUTOSYNC_ENABLED", false)  // Disable autosync
                    editor.apply()
                    // the premium flags come from the verified purchases, whatever the backup held
                    BillingManager.refreshEntitlements(PurchaseStore.loadAll())
                }

                AlertDialog.Builder(activity).run {
                    setMessage(R.string.message_settings_restore_success)
                    // Pressing OK ends the process with exit status 2. Dismissing the dialog any
                    // other way leaves the process running.
                    setPositiveButton(R.string.label_ok) { _, _ -> exitProcess(2) }
                    show()
                }

            } catch (e: Exception) {
                // Settings are already applied only when the failure comes after apply, for
                // example from the entitlement refresh or the success dialog.
                logger.error("Failed to restore settings from backup", e)
                val message = activity.getString(R.string.message_settings_restore_fail)
                AlertDialog.Builder(activity).run {
                    setMessage(message)
                    setPositiveButton(R.string.label_ok, null)
                    show()
                }
            }
        }

    }

}
