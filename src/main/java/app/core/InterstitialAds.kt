/*
 * Packs four unrelated roles into one mutable holder, told apart by kind and sharing the value and
 * ref fields. The companion decides whether interstitials may appear, caching the interval and the
 * load permission in shared preferences and refreshing both from update info. Kind 0 instances
 * load ads with reloadAd and show them with showAd. Kind 1 instances form a growable bit set of
 * 64-bit words linked through ref. Kind 2 acts as HTTP content that copies a length-limited
 * stream, and kind 3 parses header lines under a byte budget.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.cylenex.autosync.app.AppHelper
import com.cylenex.drivesync.R
import com.google.api.client.http.HttpContent
import okhttp3.Headers
import okhttp3.internal.addHeaderLenient
import okio.BufferedSource
import java.io.EOFException
import java.io.IOException
import java.io.OutputStream
import java.util.Date
import kotlin.jvm.internal.Ref

/**
 * Shared holder whose fields are used according to [kind]:
 * 0 - interstitial ad, [value] is the load time and [ref] the loaded ad;
 * 1 - bit set chained in 64-bit words, [ref] is the next word;
 * 2 - streamed content of [value] bytes read from [ref];
 * 3 - header reader, [value] is the remaining byte limit and [ref] the source.
 */
class InterstitialAds : HttpContent {
    companion object {
        @JvmField
        var sInstance: InterstitialAds? = null

        /**
         * Ads are allowed only when the interval is positive, loading is permitted and the app
         * state allows ads. Loading is permitted when there is no consent information and refused
         * when consent forbids requests. Otherwise it comes from the cached canLoadAds flag, which
         * is rewritten whenever fresh update info disagrees with it.
         */
        @JvmStatic
        fun canShowAds(): Boolean {
            if (secondsBetweenAds() <= 0) {
                return false
            }

            val consent = AdConsent.consentInformation
            val canLoadAds = if (consent == null) {
                true
            } else if (consent.canRequestAds()) {
                val ctx = AppContext.context ?: run {
                    AppLog.error("AppContext.get() should never return null")
                    return false
                }
                val prefs = ctx.getSharedPreferences("adcfg", Context.MODE_PRIVATE)
                val storedCanLoadAds = prefs.getBoolean("canLoadAds", false)
                val updateInfo = UpdateInfoProvider.get()
                if (updateInfo != null && storedCanLoadAds != updateInfo.isAdTracking) {
                    val adTracking = updateInfo.isAdTracking
                    prefs.edit().putBoolean("canLoadAds", adTracking).apply()
                    adTracking
                } else {
                    storedCanLoadAds
                }
            } else {
                false
            }
            return if (canLoadAds) {
                AppState.current().allowsAds()
            } else {
                false
            }
        }

        /** The request for any ad: non-personalised ads ("npa") while there is no consent information. */
        @JvmStatic
        fun adRequest(): AdRequest {
            val builder = AdRequest.Builder()
            if (AdConsent.consentInformation == null) {
                val extras = Bundle()
                extras.putString("npa", "1")
                builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            }
            return builder.build()
        }

        @JvmStatic
        fun secondsBetweenAds(): Long {
            val ctx = AppContext.context ?: run {
                AppLog.error("AppContext.get() should never return null")
                return 0L
            }
            val prefs = ctx.getSharedPreferences("interstitial_ads", Context.MODE_PRIVATE)
            val storedInterval = prefs.getLong("seconds_between_ads", -1L)
            val updateInfo = UpdateInfoProvider.get()
            // The cached interval follows secondsBetweenAds the same way; until update info is available
            // the default of -1 keeps ads off.
            if (updateInfo != null && storedInterval != updateInfo.secondsBetweenAds) {
                val interval = updateInfo.secondsBetweenAds
                prefs.edit().putLong("seconds_between_ads", interval).apply()
                return interval
            }
            return storedInterval
        }
    }

    /**
     * The Int constructor serves kinds 0 and 1, the length constructor gives 2 and the source
     * constructor gives 3.
     */
    @JvmField
    val kind: Int

    /**
     * Holds the load time in ms, the 64 bits of this word, the content length or the remaining
     * header byte budget, depending on kind.
     */
    @JvmField
    var value: Long = 0L

    @JvmField
    var ref: Any? = null

    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            1 -> value = 0L
            else -> {}
        }
    }

    constructor(length: Long, sourceRef: Ref.ObjectRef<*>) {
        this.kind = 2
        this.value = length
        this.ref = sourceRef
    }

    constructor(source: BufferedSource) {
        this.kind = 3
        this.ref = source
        // Header budget of 262144 bytes, reduced by each line that readHeaders reads.
        this.value = 262144L
    }

    @Throws(IOException::class)
    override fun writeTo(stream: OutputStream) {
        val sourceRef = ref as Ref.ObjectRef<*>
        val buffer = ByteArray(4096)
        var remaining = value
        try {
            do {
                // Reads at most 4096 bytes per pass; for a value of 10000 the passes request 4096,
                // 4096 and 1808.
                val toRead = if (remaining > 4096) 4096 else remaining.toInt()
                val read = (sourceRef.element as BufferedSource).read(buffer, 0, toRead)
                // End of the source stops the copy early, so fewer than value bytes may be written;
                // the source and output stream are closed after the loop, also when it throws.
                if (read <= 0) {
                    break
                }
                stream.write(buffer, 0, read)
                remaining -= read.toLong()
            } while (remaining > 0L)
        } finally {
            (sourceRef.element as BufferedSource).close()
            stream.close()
        }
    }

    /**
     * writeTo consumes and closes the source, so the content cannot be written a second time.
     */
    override fun retrySupported(): Boolean {
        return false
    }

    /**
     * Shows the ad only after the gates pass in order: ads allowed, a positive interval, more than
     * the interval since the last show (with 300 seconds, over 300000 ms must have passed) and a
     * version upgrade. An ad loaded more than 90 minutes ago triggers reloadAd instead of being
     * shown, and a missing ad is only logged.
     */
    fun showAd(activity: Activity) {
        if (!canShowAds()) {
            return
        }
        val secondsBetweenAds = secondsBetweenAds()
        if (secondsBetweenAds <= 0) {
            return
        }
        val ctx = AppContext.context
        if (ctx == null) {
            AppLog.error("AppContext.get() should never return null")
            return
        }
        val lastTimestamp = ctx.getSharedPreferences("interstitial_ads", 0).getLong("last_show_timestamp", 0L)
        val now = System.currentTimeMillis()
        if ((now - lastTimestamp) <= (secondsBetweenAds * 1000L)) {
            return
        }
        if (!AppHelper.isVersionUpgraded()) {
            return
        }
        val ad = ref as InterstitialAd?
        if (ad != null) {
            if ((System.currentTimeMillis() - value) <= (90*60*1000)) {
                val currentTimeMillis = System.currentTimeMillis()
                val context = AppContext.context
                if (context == null) {
                    AppLog.error("AppContext.get() should never return null")
                } else {
                    // The timestamp is stored before show is called, so the interval counts from
                    // the attempt to show.
                    context
                        .getSharedPreferences("interstitial_ads", 0)
                        .edit()
                        .putLong("last_show_timestamp", currentTimeMillis)
                        .apply()

                    ad.show(activity)

                    Analytics.logEvent("interstitial-wanted-and-shown", null)
                }
            } else {
                Logger.debug("InterstitialAds: interstitial-wanted-but-ad-too-old, loaded at {}", Date(value))
                reloadAd()

                Analytics.logEvent("interstitial-wanted-but-ad-too-old", null)
            }
        } else {
            Logger.debug("InterstitialAds: interstitial-wanted-but-noad")
            Analytics.logEvent("interstitial-wanted-but-noad", null)
        }
    }

    /**
     * Indexes of 64 or more go down the chain minus 64; a missing next word stays missing, because
     * its bits already read as clear.
     */
    fun clearBit(index: Int) {
        if (index >= 64) {
            val next = ref as InterstitialAds?
            next?.clearBit(index - 64)
            return
        }
        value = value and (1L shl index).inv()
    }

    /**
     * Counts set bits at positions below index across the chain. With value 0b1011 and index 2 the
     * mask is 0b11, which gives 2. At 64 or more, this whole word counts and the rest is asked of
     * the next word.
     */
    fun countBitsBefore(index: Int): Int {
        val next = ref as InterstitialAds?
        if (next == null) {
            val bits = value
            if (index >= 64) {
                return java.lang.Long.bitCount(bits)
            }
            return java.lang.Long.bitCount(((1L shl index) - 1L) and bits)
        }
        if (index < 64) {
            return java.lang.Long.bitCount(value and ((1L shl index) - 1L))
        }
        val countInNext = next.countBitsBefore(index - 64)
        return java.lang.Long.bitCount(value) + countInNext
    }

    /**
     * Appends an empty kind 1 word so callers can recurse into ref without a null check.
     */
    fun ensureNext() {
        if ((ref as InterstitialAds?) == null) {
            ref = InterstitialAds(1)
        }
    }

    override fun getType(): String {
        return "application/octet-stream"
    }

    override fun getLength(): Long {
        return value
    }

    /**
     * Reading past the first word creates the missing words, so a read can lengthen the chain; new
     * words read as false.
     */
    fun getBit(index: Int): Boolean {
        if (index >= 64) {
            ensureNext()
            return (ref as InterstitialAds).getBit(index - 64)
        }
        return (value and (1L shl index)) != 0L
    }

    /**
     * Inserts flag at index and moves higher bits up by one. For value 0b101 and insertBit(1,
     * true), the high part 0b100 becomes 0b1000 and the low bit stays, giving 0b1001, then
     * setBit(1) gives 0b1011. Bit 63, saved before the shift, is pushed into position 0 of the
     * next word.
     */
    fun insertBit(index: Int, flag: Boolean) {
        if (index >= 64) {
            ensureNext()
            (ref as InterstitialAds).insertBit(index - 64, flag)
            return
        }
        val bits = value
        val lastBitSet = (bits and Long.MIN_VALUE) != 0L
        val mask = (1L shl index) - 1L
        value = ((bits and mask.inv()) shl 1) or (bits and mask)
        if (flag) {
            setBit(index)
        } else {
            clearBit(index)
        }
        // Nothing carries when bit 63 was clear and there is no next word, so the chain grows only
        // when needed.
        if (!lastBitSet && (ref as InterstitialAds?) == null) {
            return
        }
        // carry the bit shifted out of this word into the next one
        ensureNext()
        (ref as InterstitialAds).insertBit(0, lastBitSet)
    }

    /**
     * Requests a new ad when ads are allowed and either no ad is held or the held one is older
     * than 90 minutes (5400000 ms), the same limit showAd uses.
     */
    fun checkExpiry() {
        if (!canShowAds()) {
            return
        }
        if ((ref as InterstitialAd?) == null) {
            reloadAd()
        } else if ((System.currentTimeMillis() - value) > 90*60*1000) {
            reloadAd()
        }
    }

    @Throws(EOFException::class)
    fun readHeaders(): Headers {
        val headers = Headers.Builder()
        while (true) {
            // Okio's readUtf8LineStrict throws EOFException when no line break appears within
            // value bytes, so the shrinking budget limits each line and the whole block.
            val line: String = (ref as BufferedSource).readUtf8LineStrict(value)
            value -= line.length.toLong()

            // An empty line ends the header block.
            if (line.length == 0) {
                break
            }

            // Searching from index 1 lets a name keep its leading colon: ":path:/" splits into
            // ":path" and "/".
            val index = line.indexOf(':', 1)
            if (index != -1) {
                addHeaderLenient(headers, line.substring(0, index), line.substring(index + 1))
            } else if (line[0] == ':') {
                // Header name that starts with a colon.
                addHeaderLenient(headers, "", line.substring(1)) // Empty header name.
            } else {
                addHeaderLenient(headers, "", line) // Single value header.
            }
        }
        return headers.build()
    }

    fun reloadAd() {
        Logger.debug("InterstitialAds: reloadAd, previous ad loaded at {}", Date(value))
        // Resetting the load time makes the held ad count as expired; ref keeps the previous ad
        // until onAdLoaded replaces it.
        value = 0

        val ctx = AppContext.context
        if (ctx == null) {
            AppLog.error("AppContext.get() should never return null")
            return
        }

        val requestId = ctx.getString(R.string.admob_interstitial_unit_id)
        val adRequest = adRequest()
        // The callback overrides only onAdLoaded, so after a failed load value stays 0 and the
        // next showAd or checkExpiry calls reloadAd again.
        InterstitialAd.load(
            ctx,
            requestId,
            adRequest,
            object : InterstitialAdLoadCallback() {
                // Stores the ad and its load time, which showAd and checkExpiry compare with the
                // 90 minute limit.
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    ref = interstitialAd
                    value = System.currentTimeMillis()
                }
            },
        )
    }

    /**
     * Removes the bit at index, moves higher bits down and returns whether the bit was set. For
     * value 0b1011 and removeBit(1), cleared is 0b1001, the low part 0b1 stays and the high part
     * 0b1000 rotates to 0b100, giving 0b101 and true. The rotation never wraps, because the bit at
     * index is cleared first.
     */
    fun removeBit(index: Int): Boolean {
        if (index >= 64) {
            ensureNext()
            return (ref as InterstitialAds).removeBit(index - 64)
        }
        val mask = 1L shl index
        val bits = value
        val wasSet = (bits and mask) != 0L
        val cleared = bits and mask.inv()
        value = cleared
        val lowMask = mask - 1L
        value = (cleared and lowMask) or java.lang.Long.rotateRight(lowMask.inv() and cleared, 1)
        val next = ref as InterstitialAds?
        if (next != null) {
            // pull the first bit of the next word into the top of this one
            if (next.getBit(0)) {
                setBit(63)
            }
            (ref as InterstitialAds).removeBit(0)
        }
        return wasSet
    }

    /**
     * Clears every word in the chain but keeps the words themselves.
     */
    fun resetBits() {
        value = 0L
        val next = ref as InterstitialAds?
        next?.resetBits()
    }

    fun setBit(index: Int) {
        if (index >= 64) {
            ensureNext()
            (ref as InterstitialAds).setBit(index - 64)
            return
        }
        value = value or (1L shl index)
    }

    /**
     * Kind 1 prints the next words first, then "xx" and this word in binary without leading zeros,
     * so the highest positions come leftmost.
     */
    override fun toString(): String {
        return when (kind) {
            1 -> if ((ref as InterstitialAds?) == null) {
                java.lang.Long.toBinaryString(value)
            } else {
                (ref as InterstitialAds).toString() + "xx" + java.lang.Long.toBinaryString(value)
            }
            else -> super.toString()
        }
    }
}
