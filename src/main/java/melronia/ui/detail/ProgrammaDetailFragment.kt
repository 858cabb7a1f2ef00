/*
 * Shows the detail page of one TV programme that arrives in the fragment arguments under
 * "programmaTV". onCreateView stores it in programma and inflates the layout, and
 * onActivityCreated then fills every view from it: header image and poster, channel name, logo and
 * number, rating icon, genre, ratings, description, HTML credits, web link, action buttons and the
 * airing progress. Both images are fetched asynchronously with Volley, and their callbacks later
 * resize or collapse the header. Most buttons use the same touch listener pattern: a tint while
 * pressed, the action on release, and the tint cleared on release or cancel.
 */
package melronia.ui.detail

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Patterns
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.Space
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment

import com.android.volley.Response
import com.android.volley.VolleyError
import com.dalleren.melronia.CanalePalinsestoActivity
import com.dalleren.melronia.PuntateActivity
import com.dalleren.melronia.R
import com.dalleren.melronia.biz.AdBannerHelper
import com.dalleren.melronia.biz.AdConfig
import com.dalleren.melronia.biz.Analytics
import com.dalleren.melronia.biz.AppUtils
import com.dalleren.melronia.biz.CalendarIntents
import com.dalleren.melronia.biz.ChannelLogoLoader
import com.dalleren.melronia.biz.ChannelNumbers
import com.dalleren.melronia.biz.ChannelRepository
import com.dalleren.melronia.biz.GoogleLinks
import com.dalleren.melronia.biz.ImdbLinks
import com.dalleren.melronia.biz.LiveLinks
import com.dalleren.melronia.biz.MyMoviesLinks
import com.dalleren.melronia.biz.NetworkChecker
import com.dalleren.melronia.biz.NotificationScheduler
import com.dalleren.melronia.biz.ShareIntents
import com.dalleren.melronia.biz.TimeSlotUtils
import com.dalleren.melronia.biz.WikipediaLinks
import com.dalleren.melronia.entities.ProgrammaTV
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

import network.BillingManager
import config.AppSettings
import logging.AppLogger
import preferences.PreferencesUtils
import com.android.volley.toolbox.ImageRequest

import java.net.MalformedURLException
import java.net.URL
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Every handler reads programma with !!, so each one relies on onCreateView having set it and on
 * onActivityCreated having run only when a view exists.
 */
class ProgrammaDetailFragment : Fragment() {

    /**
     * Set only in onCreateView from the "programmaTV" parcelable. It stays null when the arguments
     * or the channel map are missing, and then no view is created either.
     */
    private var programma: ProgrammaTV? = null
    /**
     * Created and initialised only when the inflated layout contains banner_container, so it stays
     * null for layouts without that container.
     */
    private var adBanner: AdBannerHelper? = null
    /**
     * Request code passed with the POST_NOTIFICATIONS permission request in
     * requestNotificationPermission.
     */
    private val notificationPermissionRequestCode = 1

    /**
     * Collapses the header by setting the CollapsingToolbarLayout height to zero. It is called
     * from Volley callbacks, which can arrive after the view is gone; requireView then throws
     * IllegalStateException, which the catch logs instead of crashing.
     */
    private fun hideHeaderImage() {
        try {
            val params = requireView().findViewById<CollapsingToolbarLayout>(R.id.collapstoolbarlayout).layoutParams
            params.height = 0
            // Reassigning the layout params, rather than only mutating them, makes the view
            // request a new layout so the zero height takes effect.
            requireView().findViewById<CollapsingToolbarLayout>(R.id.collapstoolbarlayout).layoutParams =
                params
        } catch (e: Exception) {
            AppLogger.logger.w(e.message)
        }
    }

    /**
     * Registered only when linkTrailer is non-null and non-empty, so the !! and the URL passed to
     * openUrl always come from a real trailer link.
     */
    private fun onTrailerClicked(v: View) {
        openUrl(programma!!.linkTrailer)
    }

    private fun onTrailerButtonClicked(v: View) {
        openUrl(programma!!.linkTrailer)
    }

    /**
     * Opens the channel schedule screen, passing the programme's channel id under the extra key
     * "idCanale"; onLogoClicked sends the same intent.
     */
    private fun onChannelClicked(v: View) {
        val i = Intent(activity, CanalePalinsestoActivity::class.java)
        i.putExtra("idCanale", programma!!.channelId)
        startActivity(i)
    }

    private fun onLogoClicked(v: View) {
        val i = Intent(activity, CanalePalinsestoActivity::class.java)
        i.putExtra("idCanale", programma!!.channelId)
        startActivity(i)
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW. If no such app is installed, the
     * ActivityNotFoundException is logged and nothing else happens.
     */
    private fun openUrl(url: String) {
        val browser = Intent(Intent.ACTION_VIEW).apply {
            // NEW_TASK starts the browser in its own task instead of on top of this activity's
            // back stack.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            data = Uri.parse(url)
        }
        try {
            startActivity(browser)
        } catch (ex: ActivityNotFoundException) {
            AppLogger.logger.e("Exception: %s", ex.message)
        }
    }

    /**
     * Returns null, so no view is created, in two cases: when the channel repository has no
     * channel map yet, or when no arguments were supplied. onActivityCreated checks view for null
     * and skips all setup in both cases.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val mapCanali = ChannelRepository.getInstance(activity).mapCanali
        // Later code looks up channels by id through this repository, so a missing map stops the
        // page before anything is inflated.
        if (mapCanali == null) {
            AppLogger.logger.w("getMapCanali()=null")
            return null
        }
        val bundle = arguments
        return if (bundle != null) {
            // Stored before inflating so that onActivityCreated can read it once the view exists.
            programma = bundle.getParcelable("programmaTV")
            inflater.inflate(R.layout.fragment_programma_detail, container, false)
        } else {
            AppLogger.logger.w("args=null")
            null
        }
    }

    /**
     * Carica l'immagine del programma nell'header (AppBarLayout).
     */
    private fun loadHeaderImage(
        programma: ProgrammaTV,
        imgProgramma: ImageView,
        appBarLayout: AppBarLayout,
        toolbarLayout: CollapsingToolbarLayout
    ) {
        // The header is hidden straight away when the programme has no image link or when AdConfig
        // turns images off, so no request is made.
        var url = programma.linkImmagine
        if (url.isEmpty() || !AdConfig.isImagesEnabled()) {
            appBarLayout.visibility = View.GONE
            return
        }

        val pref = PreferencesUtils.getPreferences(activity!!)
        val dlImg = pref.getString(
            "pref_download_immagini",
            AppSettings.DOWNLOAD_IMAGES_DEFAULT
        )

        // Decides from the download preference whether to skip the image. "wifi" shows it only on
        // Wi-Fi. "sempre", "always", "immer" and "siempre" show it whenever a network is
        // connected. Any other value, including a null preference, hides it. For example, with
        // "wifi" while on mobile data, hideImage is true and the app bar is hidden.
        val hideImage = if (dlImg.equals("wifi", ignoreCase = true)) {
            !AppUtils.isWifi(activity)
        } else if (dlImg.equals("sempre", ignoreCase = true)
            || dlImg.equals("always", ignoreCase = true)
            || dlImg.equals("immer", ignoreCase = true)
            || dlImg.equals("siempre", ignoreCase = true)
        ) {
            !NetworkChecker.isConnected(activity)
        } else {
            true
        }

        if (hideImage) {
            appBarLayout.visibility = View.GONE
            return
        }

        if (!url.lowercase(Locale.getDefault()).startsWith("http://") &&
            !url.lowercase(Locale.getDefault()).startsWith("https://")) {
            url = "http://$url"
        }

        // Only a string that matches the web URL pattern as a whole is fetched. Anything else
        // hides the app bar instead of issuing a request that would fail.
        if (Patterns.WEB_URL.matcher(url).matches()) {
            loadBackgroundImage(url, imgProgramma, appBarLayout)
        } else {
            appBarLayout.visibility = View.GONE
        }
    }

    /**
     * Configura il link web del programma.
     */
    private fun setupWebLink(programma: ProgrammaTV, tvLink: TextView) {
        // An empty web link hides the link text completely. A link that java.net.URL cannot parse
        // is hidden as well, in the catch below.
        val url = programma.linkWeb
        if (url.isEmpty()) {
            tvLink.visibility = View.GONE
            return
        }

        try {
            val u = URL(url)
            // The label depends on the URL path. A path longer than 15 characters, such as
            // "/programmi/serie/abc" with 20, shows the generic vedi_dettaglio string. "/news"
            // shows host + "/news". A path of "/" or an empty path shows only the host.
            val linkText = if (u.path.length > 15) {
                getString(R.string.vedi_dettaglio)
            } else {
                if (u.path != "/") {
                    u.host + u.path
                } else {
                    u.host
                }
            }

            tvLink.text = linkText
            // The underline is OR-ed into the existing paint flags so the other text flags stay
            // set.
            tvLink.paintFlags = tvLink.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            tvLink.setOnClickListener { view ->
                openWebLink(u, programma, view)
            }
        } catch (e: MalformedURLException) {
            tvLink.visibility = View.GONE
            if (AppSettings.DEBUG) {
                e.printStackTrace()
            }
        }
    }

    private fun openWebLink(url: URL, programma: ProgrammaTV, view: View) {
        // The preference is read but not applied: the link always opens in the external browser
        PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(
            "pref_key_use_internal_browser",
            AppSettings.USE_INTERNAL_BROWSER_DEFAULT
        )

        // The parsed URL is turned back into a string for the intent. Any exception while starting
        // the activity is logged, not only ActivityNotFoundException.
        val browser = Intent(Intent.ACTION_VIEW).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            data = Uri.parse(url.toString())
        }
        try {
            requireActivity().startActivity(browser)
        } catch (ex: Exception) {
            AppLogger.logger.e("Exception: %s", ex.message)
        }
    }

    /**
     * Shows either a live progress bar with separate start and end times, or a static "start -
     * end" range with the date. The choice depends on whether TimeSlotUtils.getProgress returns a
     * value for the current time.
     */
    private fun updateProgressAndTimes(programma: ProgrammaTV) {
        val sdfDateTime = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val calendarNow = Calendar.getInstance()

        try {
            val start = sdfDateTime.parse(programma.startDate + " " + programma.startTime)
            val end = sdfDateTime.parse(programma.endDate + " " + programma.endTime)
            // The current time is formatted and parsed again with the same pattern, which drops
            // seconds and milliseconds. Now is then compared with start and end at minute
            // precision, just as they were parsed.
            val nowDate = sdfDateTime.parse(sdfDateTime.format(calendarNow.time))
            val progress = TimeSlotUtils.getProgress(start, end, nowDate)

            // With no progress value, the bar, the separate start and end labels and the text live
            // button are hidden, and the combined time range and the programme date are shown.
            if (progress == null) {
                requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.orario).visibility = View.VISIBLE
                val time = AppUtils.formatTime(programma.startTime, activity) + " - " + AppUtils.formatTime(programma.endTime, activity)
                requireView().findViewById<TextView>(R.id.orario).text = time
                requireView().findViewById<TextView>(R.id.ora_inizio).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.ora_fine).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.data_programma).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.button_live).visibility = View.GONE
            } else {
                // Worked example: progress 30 with max 120 sets the bar to 30 of 120, and the
                // description becomes 30 / 120 * 100 = 25, so it reads "25 %". The division is
                // done in float before rounding.
                requireView().findViewById<ProgressBar>(R.id.progress_bar).max = progress.max
                requireView().findViewById<ProgressBar>(R.id.progress_bar).setProgress(progress.progress)
                try {
                    // Any exception while building the description is swallowed, so the bar is
                    // still shown without one.
                    requireView().findViewById<ProgressBar>(R.id.progress_bar).contentDescription =
                        (Math.round(progress.progress.toFloat() / progress.max * 100).toString() + " %")
                } catch (e: Exception) { }
                requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.orario).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.ora_inizio).text = AppUtils.formatTime(programma.startTime, activity)
                requireView().findViewById<TextView>(R.id.ora_fine).text = AppUtils.formatTime(programma.endTime, activity)
                requireView().findViewById<TextView>(R.id.ora_inizio).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.ora_fine).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.data_programma).visibility = View.GONE
            }
        } catch (pe: ParseException) {
            if (AppSettings.DEBUG) {
                AppLogger.logger.e("ProgrDettPageFragment", pe.message)
            }
        }
    }

    /**
     * Starts the header download. The toolbar layout is collapsed to zero height first, so nothing
     * shows until applyHeaderImage restores it, and onHeaderImageError keeps it collapsed.
     */
    private fun loadBackgroundImage(url: String, imgProgramma: ImageView, appBarLayout: AppBarLayout) {
        requireView().findViewById<CollapsingToolbarLayout>(R.id.collapstoolbarlayout).layoutParams.height = 0
        // With a max width and height of 0, Volley decodes the bitmap at full size. RGB_565 uses
        // two bytes per pixel and has no alpha channel.
        val request = ImageRequest(
            url,
            Response.Listener { response -> applyHeaderImage(appBarLayout, imgProgramma, response) },
            0, 0, null,
            Bitmap.Config.RGB_565,
            Response.ErrorListener { error -> onHeaderImageError(error) }
        )
        // The request is queued through BillingManager's shared queue under the tag "imgProgDett",
        // the same tag the poster request uses.
        BillingManager.getInstance(context).addToRequestQueue(request, "imgProgDett")
    }

    /**
     * Runs on Volley's response. It restores the header height to WRAP_CONTENT and, in portrait
     * only, scales the bitmap to the view's width. Any failure, including a view that no longer
     * exists, falls back to collapsing the header.
     */
    private fun applyHeaderImage(appBarLayout: AppBarLayout, imgProgramma: ImageView, response: Bitmap) {
        try {
            requireView().findViewById<CollapsingToolbarLayout>(R.id.collapstoolbarlayout).layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
            appBarLayout.invalidate()
            // In landscape the bitmap is set with the ImageView's own scale type and the view
            // height is left unchanged.
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                val bmWidth = response.width.toFloat()
                val bmHeight = response.height.toFloat()
                val destWidth = imgProgramma.width.toFloat()
                val m: Matrix = imgProgramma.imageMatrix
                // The height keeps the bitmap's aspect ratio at the view's width. For example, a
                // 400x300 bitmap in a 1080-pixel-wide view gives 300 * (1080 / 400) = 810 pixels,
                // and that value also becomes the view's layout height.
                val destHeight = bmHeight * (destWidth / bmWidth)
                m.setRectToRect(RectF(0f, 0f, bmWidth, bmHeight), RectF(0f, 0f, destWidth, destHeight), Matrix.ScaleToFit.CENTER)
                imgProgramma.imageMatrix = m
                imgProgramma.scaleType = ImageView.ScaleType.MATRIX
                imgProgramma.layoutParams.height = destHeight.toInt()
            }
            imgProgramma.setImageBitmap(response)
        } catch (ex: Exception) {
            AppLogger.logger.e("image", ex.message)
            hideHeaderImage()
        }
    }

    /**
     * A failed header download leaves the header collapsed, just as loadBackgroundImage left it
     * when the request started.
     */
    private fun onHeaderImageError(error: VolleyError) {
        hideHeaderImage()
    }

    /**
     * Fetches the poster with the same Volley settings and queue tag as the header image. Unlike
     * the header, the poster view is not hidden before the response arrives.
     */
    private fun loadLocandinaImage(url: String, imgProgrammaL: ImageView) {
        val requestLocandina = ImageRequest(
            url,
            Response.Listener { response -> applyLocandinaImage(imgProgrammaL, response) },
            0, 0, null,
            Bitmap.Config.RGB_565,
            Response.ErrorListener { error -> onLocandinaImageError(error) }
        )
        BillingManager.getInstance(context).addToRequestQueue(requestLocandina, "imgProgDett")
    }

    /**
     * Follows the same portrait scaling as applyHeaderImage. On an exception it only logs, so the
     * poster view keeps whatever it showed before.
     */
    private fun applyLocandinaImage(imgProgrammaL: ImageView, response: Bitmap) {
        try {
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                val bmWidth = response.width.toFloat()
                val bmHeight = response.height.toFloat()
                val destWidth = imgProgrammaL.width.toFloat()
                val m: Matrix = imgProgrammaL.imageMatrix
                val destHeight = bmHeight * (destWidth / bmWidth)
                m.setRectToRect(RectF(0f, 0f, bmWidth, bmHeight), RectF(0f, 0f, destWidth, destHeight), Matrix.ScaleToFit.CENTER)
                imgProgrammaL.imageMatrix = m
                imgProgrammaL.scaleType = ImageView.ScaleType.MATRIX
                imgProgrammaL.layoutParams.height = destHeight.toInt()
            }
            imgProgrammaL.setImageBitmap(response)
        } catch (ex: Exception) {
            AppLogger.logger.e("image", ex.message)
        }
    }

    private fun onLocandinaImageError(error: VolleyError) {
        // Cartelloncino mancante -> non facciamo nulla
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onCreateView gave no view: there is nothing to fill
        if (view == null) return

        (activity as AppCompatActivity?)!!.setSupportActionBar(
            requireView().findViewById(R.id.toolbar)
        )
        // The title is blanked after setSupportActionBar so that the activity label is not shown
        // over the header.
        requireView().findViewById<Toolbar>(R.id.toolbar).title = ""

        // Only layouts that declare banner_container get an AdBannerHelper, so adBanner stays null
        // elsewhere.
        if (requireView().findViewById<LinearLayout>(R.id.banner_container) != null) {
            adBanner = AdBannerHelper()
            adBanner!!.init(activity, requireView().findViewById(R.id.banner_container))
        }

        // A local copy of the field is taken once, so the listeners below capture this programme
        // rather than reading the nullable field again.
        val programma = this.programma!!

        // This must run before the trailer setup below, because that code reads the app bar
        // visibility that loadHeaderImage may have set to GONE.
        loadHeaderImage(
            programma,
            requireView().findViewById(R.id.immagine),
            requireView().findViewById(R.id.appbarlayout),
            requireView().findViewById(R.id.collapstoolbarlayout)
        )

        // The poster is requested only when a poster link exists and images are enabled. Otherwise
        // its view is hidden.
        if (programma.posterLink != null && AdConfig.isImagesEnabled()) {
            loadLocandinaImage(programma.posterLink, requireView().findViewById(R.id.locandina))
        } else {
            requireView().findViewById<ImageView>(R.id.locandina).visibility = View.GONE
        }

        val linkTrailer = programma.linkTrailer
        // A trailer gets two entry points. The image button is always wired. The text button stays
        // visible only when the app bar is hidden, so exactly one trailer control shows.
        if (linkTrailer != null && linkTrailer.isNotEmpty()) {
            requireView().findViewById<ImageButton>(R.id.btn_trailer)
                .setOnClickListener { v -> onTrailerClicked(v) }
            requireView().findViewById<Button>(R.id.button_trailer)
                .setOnClickListener { v -> onTrailerButtonClicked(v) }
            // Only the synchronous GONE from loadHeaderImage is seen here. A header collapsed
            // later by a failed download only changes its height, and the app bar visibility stays
            // the same.
            if (requireView().findViewById<AppBarLayout>(R.id.appbarlayout).visibility != View.GONE) {
                requireView().findViewById<Button>(R.id.button_trailer).visibility = View.GONE
            }
        } else {
            requireView().findViewById<ImageButton>(R.id.btn_trailer).visibility = View.GONE
            requireView().findViewById<Button>(R.id.button_trailer).visibility = View.GONE
        }

        val chRepo = ChannelRepository.getInstance(activity)
        // The channel is looked up by the programme's channel id, and its name is shown underlined
        // and opens that channel's schedule when tapped.
        val canale = chRepo.getChannel(programma.channelId)
        requireView().findViewById<TextView>(R.id.nome_canale).text = canale.name
        requireView().findViewById<TextView>(R.id.nome_canale).paintFlags =
            requireView().findViewById<TextView>(R.id.nome_canale).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        requireView().findViewById<TextView>(R.id.nome_canale).setOnClickListener { v -> onChannelClicked(v) }


        // The night mode preference is passed to ChannelLogoLoader, which loads the logo into
        // logo_canale by channel id.
        val prefs = PreferencesUtils.getPreferences(context!!)
        val isNightMode = prefs.getBoolean(
            "pref_key_night_mode",
            AppSettings.defaultNightMode
        )
        if (AdConfig.isImagesEnabled()) {
            val loader = ChannelLogoLoader(
                context, isNightMode
            )
            requireView().findViewById<ImageView>(R.id.logo_canale).visibility = View.VISIBLE
            loader.load(requireView().findViewById(R.id.logo_canale), programma.channelId)
            requireView().findViewById<ImageView>(R.id.logo_canale)
                .setOnClickListener { v -> onLogoClicked(v) }
        } else {
            requireView().findViewById<ImageView>(R.id.logo_canale).visibility = View.GONE
        }

        // The channel number is shown in parentheses, for example "5" becomes "(5)". It is hidden
        // when the number is empty or when AdConfig turns channel numbers off.
        if (AdConfig.isChannelNumberEnabled()) {
            val lcn = ChannelNumbers.getLcn(canale)
            if (lcn.isEmpty()) {
                requireView().findViewById<TextView>(R.id.lcn_canale).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.lcn_canale).text = "($lcn)"
            }
        } else {
            requireView().findViewById<TextView>(R.id.lcn_canale).visibility = View.GONE
        }

        requireView().findViewById<TextView>(R.id.titolo).text = programma.title
        // The rating code selects the icon. ' ' and any code other than 'v', 'g' or 'r' hide it.
        // Each known code sets its own drawable and a matching content description for
        // accessibility.
        if (programma.ratingCode == ' ') {
            requireView().findViewById<ImageView>(R.id.icona_categoria).visibility = View.GONE
        } else {
            when (programma.ratingCode) {
                'v' -> {
                    requireView().findViewById<ImageView>(R.id.icona_categoria)
                        .setImageResource(R.drawable.vm14)
                    requireView().findViewById<ImageView>(R.id.icona_categoria).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.icona_categoria)
                        .contentDescription = getString(R.string.signore_vietato)
                }

                'g' -> {
                    requireView().findViewById<ImageView>(R.id.icona_categoria)
                        .setImageResource(R.drawable.gen)
                    requireView().findViewById<ImageView>(R.id.icona_categoria).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.icona_categoria)
                        .contentDescription = getString(R.string.per_tutti)
                }

                'r' -> {
                    requireView().findViewById<ImageView>(R.id.icona_categoria)
                        .setImageResource(R.drawable.rec)
                    requireView().findViewById<ImageView>(R.id.icona_categoria).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.icona_categoria)
                        .contentDescription = getString(R.string.sense_of_responsibility)
                }

                else -> requireView().findViewById<ImageView>(R.id.icona_categoria).visibility = View.GONE
            }
        }

        // The genre view is hidden only when both genre and episode are empty strings. Otherwise
        // both are joined with a space and trimmed, so "Drama" with an empty episode shows
        // "Drama".
        if (programma.genre == "" && programma.episode == "") {
            requireView().findViewById<TextView>(R.id.genere).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.genere).text = (programma.genre + " " + programma.episode).trim()
        }

        // An unparseable start date leaves giorno empty, so the date view shows no text but keeps
        // its visibility, which updateProgressAndTimes sets later.
        val sdfDate = SimpleDateFormat("yyyy-MM-dd")
        var giorno = ""
        try {
            giorno = TimeSlotUtils.formatDate(sdfDate.parse(programma.startDate))
        } catch (e: ParseException) {
            // Data non valida
        }
        requireView().findViewById<TextView>(R.id.data_programma).text = giorno

        // A rating of exactly 0 hides the rating bar. Any other value shows it and narrows the
        // genre view to make room beside it.
        if (programma.rating == 0f) {
            requireView().findViewById<RatingBar>(R.id.rating_bar).visibility = View.GONE
        } else {
            val density = requireContext().resources.displayMetrics.density
            // Converts 200 dp to pixels, rounding to the nearest pixel. At density 2.0 this gives
            // 200 * 2 + 0.5 = 400.5, which truncates to 400.
            val pixels = (200 * density + 0.5f).toInt()
            requireView().findViewById<TextView>(R.id.genere).layoutParams.width = pixels
            requireView().findViewById<RatingBar>(R.id.rating_bar).rating = programma.rating
            requireView().findViewById<RatingBar>(R.id.rating_bar).visibility = View.VISIBLE
        }

        // Both -1 and 0 hide the score. Any other value is shown in Float's own format, for
        // example 7.5 shows as "7.5".
        if (programma.score != -1f) {
            if (programma.score != 0f) {
                requireView().findViewById<TextView>(R.id.voto).text = programma.score.toString()
            } else {
                requireView().findViewById<TextView>(R.id.voto).visibility = View.GONE
            }
        } else {
            requireView().findViewById<TextView>(R.id.voto).visibility = View.GONE
        }

        // The regex matches a literal backslash followed by n. In the replacement the backslash
        // escapes the newline, so each two-character "\n" sequence in the description becomes a
        // real line break.
        val description = Regex("\\\\n").replace(programma.descrizione, "\\\n")
        requireView().findViewById<TextView>(R.id.descrizione).text = description

        // Builds the credits as HTML. Each present field is added as a bold label and its value.
        // Fields are separated by <br>, except the writer, which follows the director after a
        // space on the same line.
        var htmlString = ""
        if (programma.director != "" && programma.director != null) {
            if (htmlString != "") htmlString += "<br>"
            htmlString += "<b>" + getString(R.string.director) + ":</b> " + programma.director
        }
        if (programma.writer != "" && programma.writer != null) {
            // Example: with a director and a writer set, the result is "<b>Director:</b> X
            // <b>Writer:</b> Y" on one line. Without a director, the writer starts the string with
            // no leading space.
            if (htmlString != "") htmlString += " "
            htmlString += "<b>" + getString(R.string.writter) + ":</b> " + programma.writer
        }
        if (programma.duration != 0) {
            if (htmlString != "") htmlString += "<br>"
            htmlString += "<b>" + getString(R.string.duration) + ":</b> " + programma.duration
        }
        if (programma.country != "" && programma.country != null) {
            if (htmlString != "") htmlString += "<br>"
            htmlString += "<b>" + getString(R.string.country) + ":</b> " + programma.country
        }
        if (programma.year != "" && programma.year != null) {
            if (htmlString != "") htmlString += "<br>"
            htmlString += "<b>" + getString(R.string.year) + ":</b> " + programma.year
        }
        if (programma.cast != "" && programma.cast != null) {
            if (htmlString != "") htmlString += "<br>"
            // Cast names are stored separated by "|" and are shown separated by commas, so "A|B|C"
            // becomes "A, B, C".
            htmlString += "<b>" + getString(R.string.cast) + ":</b> " + programma.cast.replace("|", ", ")
        }
        // When no credit field is present, the details view is hidden instead of showing empty
        // text.
        if (htmlString != "") {
            requireView().findViewById<TextView>(R.id.dettagli).text =
                HtmlCompat.fromHtml(htmlString, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            requireView().findViewById<TextView>(R.id.dettagli).visibility = View.GONE
        }

        setupWebLink(programma, requireView().findViewById<TextView>(R.id.link))

        // The episodes button appears only when the programme has at least one episode, and on
        // release it opens PuntateActivity with the programme's episode id under the extra key
        // "idPuntate".
        if (programma.puntateCount > 0) {
            requireView().findViewById<ImageButton>(R.id.btn_puntate).visibility = View.VISIBLE
            // Every action button below repeats this listener shape. It returns true for every
            // event, so the view's own click handling never runs, and the action fires on
            // ACTION_UP.
            requireView().findViewById<ImageButton>(R.id.btn_puntate).setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            // Tints the button background while it is pressed. The tint is removed
                            // again on ACTION_UP or ACTION_CANCEL, so an interrupted gesture does
                            // not leave it tinted.
                            v.background.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP)
                            v.invalidate()
                        }

                        MotionEvent.ACTION_UP -> {
                            val puntateIntent = Intent(activity, PuntateActivity::class.java)
                            puntateIntent.putExtra("idPuntate", programma.puntateId)
                            startActivity(puntateIntent)
                            v.background.clearColorFilter()
                            v.invalidate()
                        }

                        MotionEvent.ACTION_CANCEL -> {
                            v.background.clearColorFilter()
                            v.invalidate()
                        }
                    }
                    return true
                }
            })
        } else {
            requireView().findViewById<ImageButton>(R.id.btn_puntate).visibility = View.GONE
        }

        // Adds the programme to the device calendar through CalendarIntents on release and logs
        // the action to Analytics.
        requireView().findViewById<ImageButton>(R.id.btn_calendario).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        v.background.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP)
                        v.invalidate()
                    }

                    MotionEvent.ACTION_UP -> {
                        CalendarIntents.addToCalendar(activity, programma)
                        Analytics.logAction("aggiungi_a_calendario", "Aggiungi a Calendario")
                        v.background.clearColorFilter()
                        v.invalidate()
                    }

                    MotionEvent.ACTION_CANCEL -> {
                        v.background.clearColorFilter()
                        v.invalidate()
                    }
                }
                return true
            }
        })

        // On release, shares the programme through ShareIntents and logs a share event.
        requireView().findViewById<ImageButton>(R.id.btn_share).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        v.background.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP)
                        v.invalidate()
                    }
                    MotionEvent.ACTION_UP -> {
                        ShareIntents.share(activity, programma)
                        Analytics.logShare("share", "share_programma_dettaglio")
                        v.background.clearColorFilter()
                        v.invalidate()
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        v.background.clearColorFilter()
                        v.invalidate()
                    }
                }
                return true
            }
        })

        // The Wikipedia and IMDb buttons are always wired. Each hands the programme to its links
        // helper and logs a link click.
        requireView().findViewById<ImageButton>(R.id.btn_wikipedia).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        v.background.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP)
                        v.invalidate()
                    }
                    MotionEvent.ACTION_UP -> {
                        WikipediaLinks.open(activity, programma)
                        Analytics.logLinkClick("link_wikipedia", "Link Wikipedia")
                        v.background.clearColorFilter()
                        v.invalidate()
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        v.background.clearColorFilter()
                        v.invalidate()
                    }
                }
                return true
            }
        })

        requireView().findViewById<ImageButton>(R.id.btn_imdb).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        v.background.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP)
                        v.invalidate()
                    }
                    MotionEvent.ACTION_UP -> {
                        ImdbLinks.open(activity, programma)
                        Analytics.logLinkClick("link_imdb", "Link IMDB")
                        v.background.clearColorFilter()
                        v.invalidate()
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        v.background.clearColorFilter()
                        v.invalidate()
                    }
                }
                return true
            }
        })

        // The search button changes role. With a MyMovies link it shows the "m" drawable and opens
        // MyMoviesLinks. Otherwise it shows the "g" drawable with the cerca_google description and
        // opens GoogleLinks.
        if (programma.linkMymovies != null && programma.linkMymovies.isNotEmpty()) {
            requireView().findViewById<ImageButton>(R.id.btn_ricerca).setBackgroundResource(R.drawable.m)
            requireView().findViewById<ImageButton>(R.id.btn_ricerca).contentDescription = "my movies"
            requireView().findViewById<ImageButton>(R.id.btn_ricerca).setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            v.background.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP)
                            v.invalidate()
                        }
                        MotionEvent.ACTION_UP -> {
                            MyMoviesLinks.open(activity, programma)
                            Analytics.logLinkClick("link_mymovies", "Link MyMovies")
                            v.background.clearColorFilter()
                            v.invalidate()
                        }
                        MotionEvent.ACTION_CANCEL -> {
                            v.background.clearColorFilter()
                            v.invalidate()
                        }
                    }
                    return true
                }
            })
        } else {
            requireView().findViewById<ImageButton>(R.id.btn_ricerca).setBackgroundResource(R.drawable.g)
            requireView().findViewById<ImageButton>(R.id.btn_ricerca).contentDescription = getString(R.string.cerca_google)
            requireView().findViewById<ImageButton>(R.id.btn_ricerca).setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            v.background.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP)
                            v.invalidate()
                        }
                        MotionEvent.ACTION_UP -> {
                            GoogleLinks.open(activity, programma)
                            Analytics.logLinkClick("link_google", "Link Google")
                            v.background.clearColorFilter()
                            v.invalidate()
                        }
                        MotionEvent.ACTION_CANCEL -> {
                            v.background.clearColorFilter()
                            v.invalidate()
                        }
                    }
                    return true
                }
            })
        }

        // On release, asks for notification permission where required and then schedules a
        // notification for this programme right away, without waiting for the answer to the
        // permission request. A short toast confirms the action.
        requireView().findViewById<ImageButton>(R.id.btn_notifica).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        v.background.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP)
                        v.invalidate()
                    }
                    MotionEvent.ACTION_UP -> {
                        requestNotificationPermission()
                        NotificationScheduler(activity).schedule(programma, true)
                        Toast.makeText(activity, getString(R.string.breve_notifica), Toast.LENGTH_SHORT).show()
                        Analytics.logAction("impostata_notifica", "Impostata notifica")
                        v.background.clearColorFilter()
                        v.invalidate()
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        v.background.clearColorFilter()
                        v.invalidate()
                    }
                }
                return true
            }
        })

        // The channel's direct URL controls both live controls. When it is empty, the image
        // button, its spacer and the text button are all hidden.
        val linkLive = ChannelRepository.getInstance(activity).getChannel(programma.channelId).directUrl
        if (linkLive.isEmpty()) {
            requireView().findViewById<ImageButton>(R.id.btn_live).visibility = View.GONE
            requireView().findViewById<Space>(R.id.space_live).visibility = View.GONE
        } else {
            requireView().findViewById<ImageButton>(R.id.btn_live).visibility = View.VISIBLE
            requireView().findViewById<ImageButton>(R.id.btn_live).setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            v.background.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP)
                            v.invalidate()
                        }
                        MotionEvent.ACTION_UP -> {
                            LiveLinks.open(activity, linkLive)
                            Analytics.logLinkClick("link_live", "Link Live")
                            v.background.clearColorFilter()
                            v.invalidate()
                        }
                        MotionEvent.ACTION_CANCEL -> {
                            v.background.clearColorFilter()
                            v.invalidate()
                        }
                    }
                    return true
                }
            })
        }

        // When the URL is present, the text live button is shown and wired here, but
        // updateProgressAndTimes runs afterwards and can hide it again.
        if (linkLive.isEmpty()) {
            requireView().findViewById<Button>(R.id.button_live).visibility = View.GONE
        } else {
            requireView().findViewById<Button>(R.id.button_live).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.button_live).setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            v.background.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP)
                            v.invalidate()
                        }
                        MotionEvent.ACTION_UP -> {
                            LiveLinks.open(activity, linkLive)
                            Analytics.logLinkClick("button_live", "Button Live")
                            v.background.clearColorFilter()
                            v.invalidate()
                        }
                        MotionEvent.ACTION_CANCEL -> {
                            v.background.clearColorFilter()
                            v.invalidate()
                        }
                    }
                    return true
                }
            })
        }

        // Runs last, so its visibility choices for the live button, the time labels and the date
        // override the ones set above.
        updateProgressAndTimes(programma)
    }

    /**
     * The request is made only on API level 33 (TIRAMISU) and later, where POST_NOTIFICATIONS is a
     * runtime permission, and only when that permission has not yet been granted.
     */
    private fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    notificationPermissionRequestCode
                )
            }
        }
    }
}
