/*
 * Shows a launch screen that either goes straight to the next screen or first plays a themed
 * takeover animation. In onCreate the activity observes the TakeoverViewModel's takeover flag.
 * When takeover data is cached and the flag is true, it inflates the takeover layout and waits for
 * the animation settings. It then applies the takeover theme and runs a particle animation
 * alongside a logo cross-fade. Every path ends in transition(), which picks onboarding or the main
 * screen and finishes this activity. A performance trace is started in onCreate and stopped when
 * the animation settings arrive, measuring the delay before the animation starts.
 */
package io.te2.refapp

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.renvodex.te2.core.MessageHolder
import com.renvodex.te2.core.glide.GlideApp
import com.renvodex.te2.core.glide.GlideRequests
import com.renvodex.te2.core.util.ImageUtils
import com.renvodex.te2.core.util.getThemeColorFromAttrId

import io.te2.defaults.BaseApplication
import io.te2.defaults.takeover.TakeoverAnimationView
import io.te2.defaults.takeover.TakeoverUtil
import io.te2.defaults.takeover.TakeoverViewModel
import io.te2.defaults.takeover.model.TakeoverTheme
import io.te2.refapp.multivenue.MultiVenueHomeActivity

class SplashActivity : AppCompatActivity() {

    /**
     * The view fields stay null until setUpTakeoverAnimation looks them up, so onDestroy and the
     * animation callbacks reach them through safe calls.
     */
    private var takeoverLogo: ImageView? = null

    private var normalLogo: ImageView? = null

    private var takeoverTextView: TextView? = null

    private var takeoverView: TakeoverAnimationView? = null

    private var layout: ConstraintLayout? = null

    private lateinit var mTakeOverViewModel: TakeoverViewModel
    private lateinit var glideRequests: GlideRequests

    /**
     * Started in onCreate and stopped in takeOverThemeAnimationObserver, tagged with
     * KEY_IS_IN_TAKEOVER.
     */
    private lateinit var startAnimationTrace: Trace

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i(TAG, "onCreate")
        val viewModel: TakeoverViewModel = ViewModelProviders.of(this).get(TakeoverViewModel::class.java)
        mTakeOverViewModel = viewModel
        glideRequests = GlideApp.with(this)

        // This observer is what drives the whole screen, since onCreate sets no content view of
        // its own.
        viewModel.isNowInTakeoverLiveData.observe(this, isNowInTakeoverObserver)
        startAnimationTrace = FirebasePerformance.startTrace("SplashActStartAnimationDelay")
        startAnimationTrace.start()
    }

    override fun onDestroy() {
        takeoverView?.cancelAnimation()
        takeoverTextView?.clearAnimation()
        takeoverLogo?.clearAnimation()
        normalLogo?.clearAnimation()
        super.onDestroy()
    }

    private val isNowInTakeoverObserver: Observer<Boolean> = Observer { isNowInTakeover ->
        if (mTakeOverViewModel.isTakeOverDataLoadedCached && isNowInTakeover == true) {
            setContentView(R.layout.activity_splash_takeover)
            mTakeOverViewModel.takeOverThemeDefinitionAnimationLiveData.observe(this@SplashActivity, takeOverThemeAnimationObserver)
        } else {
            // Clears the takeover flag before leaving so later screens do not see a takeover that
            // was never shown.
            mTakeOverViewModel.setIsInTakeover(false)
            transition()
        }
    }

    private val takeOverThemeAnimationObserver: Observer<TakeoverTheme.Definition.AnimationMeta> = Observer { animationMeta ->
        if (animationMeta != null) {
            // The attribute records whether the takeover branch was taken, and stop() below runs
            // on both branches.
            startAnimationTrace.putAttribute(KEY_IS_IN_TAKEOVER, "true")
            setUpTakeoverAnimation(animationMeta)
        } else {
            startAnimationTrace.putAttribute(KEY_IS_IN_TAKEOVER, "false")
            transition()
        }
        startAnimationTrace.stop()
        getThemeColorFromAttrId(this, R.attr.colorAccent)
    }

    private fun setUpTakeoverAnimation(takeOverAnimationMeta: TakeoverTheme.Definition.AnimationMeta? = null) {
        val application = BaseApplication.getInstance()

        // Falls back when the animation was already shown, no settings were given, or the data is
        // not cached. The flag is reset so a later launch may show it again, and the light theme
        // is applied.
        if (mTakeOverViewModel.isAnimationShown || takeOverAnimationMeta == null || !mTakeOverViewModel.isTakeOverDataLoadedCached) {
            mTakeOverViewModel.setIsInTakeover(false)
            mTakeOverViewModel.isAnimationShown = false
            application.setTheme(R.style.RefAppTheme_Light)
            transition()
            return
        }
        mTakeOverViewModel.setIsInTakeover(true)

        mTakeOverViewModel.isAnimationShown = true
        // The theme is applied to the application object rather than to this activity, so the
        // swatch-based theme is not limited to this screen.
        application.setTheme(TakeoverUtil.getTakeoverThemeId(mTakeOverViewModel.takeoverThemeSwatch))

        // These IDs come from activity_splash_takeover, which the takeover observer inflated
        // before this method can run.
        takeoverView = findViewById<View>(R.id.takeoverAnimationView) as TakeoverAnimationView
        takeoverLogo = findViewById<View>(R.id.center_logo_takeover) as ImageView
        normalLogo = findViewById<View>(R.id.center_logo) as ImageView
        takeoverTextView = findViewById<View>(R.id.textView_takeover) as TextView
        layout = findViewById<View>(R.id.splash_background) as ConstraintLayout
        // The idle handler returns false, so MessageQueue removes it after one call. The animation
        // therefore starts once, when the main thread's queue has no pending work.
        runOnUiThread { Looper.myQueue().addIdleHandler { runAnimation(takeOverAnimationMeta); false } }

    }

    /**
     * Starts the takeover animation. Should be run on the UI thread via [Looper.myQueue].addIdleHandler
     */
    private fun runAnimation(takeOverAnimationMeta: TakeoverTheme.Definition.AnimationMeta) {
        // The idle callback can fire after the user has left, so it is dropped here.
        if (isFinishing || isDestroyed)
            return
        // Both takeover views are made visible at zero alpha, so they take part in layout but stay
        // unseen until the fade.
        takeoverLogo?.alpha = 0F
        takeoverLogo?.visibility = View.VISIBLE
        takeoverTextView?.alpha = 0F
        takeoverTextView?.visibility = View.VISIBLE
        // For example, a duration of 3000 gives 1500, so the fade starts at 1500 ms and ends near
        // 3000 ms, together with the particle animation.
        val halfDuration = takeOverAnimationMeta.animationDurationMillis / 2
        // Start the fade in animation
        takeoverLogo?.postDelayed({
            // The delayed callback repeats the lifecycle check because the activity may have
            // finished during the delay.
            if (isFinishing || isDestroyed)
                return@postDelayed
            // The tagline is set before its fade-in starts, so the new text is what appears.
            takeoverTextView?.run {
                text = takeOverAnimationMeta.postAnimationTagline
                animate().alpha(1F).setDuration(halfDuration.toLong()).setListener(null).start()
            }

            takeoverLogo?.animate()?.alpha(1F)?.setDuration(halfDuration.toLong())
                    ?.setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animation: Animator?) {
                            // The takeover logo image is loaded as its fade begins, using a
                            // Thumbor URL built at width 170, and every size is kept in Glide's
                            // disk cache.
                            takeoverLogo?.let { logo ->
                                glideRequests.load(ImageUtils.getFullThumborURL(takeOverAnimationMeta.postAnimationLogoURL, 170, 0))
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(logo)
                            }

                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            takeoverLogo?.visibility = View.VISIBLE
                        }
                    })?.start()

            // The normal logo fades out over the same half duration as the takeover logo fades in,
            // then is removed from layout.
            normalLogo?.animate()?.alpha(0F)?.setDuration(halfDuration.toLong())
                    ?.setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            normalLogo?.visibility = View.GONE
                        }
                    })

        }, halfDuration.toLong())

        // animate the particles
        val animationFuture = takeoverView?.startAnimation(TakeoverAnimationView.Builder(takeOverAnimationMeta.numberOfSprites, takeOverAnimationMeta.spriteMinSize,
                takeOverAnimationMeta.spriteMaxSize, takeOverAnimationMeta.spriteMinSpeed, takeOverAnimationMeta.spriteMaxSpeed, takeOverAnimationMeta.animationDurationMillis, mTakeOverViewModel.isAnimationFalling, mTakeOverViewModel.animationTakeOverColor,
                takeOverAnimationMeta.spriteURL))
        // The next screen opens only when the particle animation's future reports success.
        animationFuture!!.addOnSuccessListener { transition() }
    }

    /**
     * Starts the next activity and finishes this one, as long as this activity is resumed.
     */
    private fun transition() {
        // Several paths call this method. The guard makes it do nothing unless the activity is
        // resumed and not finishing, so a second call after finish() has no effect.
        if (!isFinishing && !isDestroyed && lifecycle.currentState == Lifecycle.State.RESUMED) {
            if (needShowOnboardingPrompt()) {
                startOnboardingActivity()
            } else {
                startMainActivity(this)
            }
            finish()
            // Passing zero for both animations makes the switch to the next screen happen without
            // a transition animation.
            overridePendingTransition(0, 0)
        }
    }

    private fun needShowOnboardingPrompt(): Boolean {
        // This equals "not granted and (first launch or no choice made)". For example, a first
        // launch without location permission returns true, while a later launch after the user has
        // chosen returns false.
        return !(isLocationPermissionGranted() || !mTakeOverViewModel.isFirstLaunch && mTakeOverViewModel.hasUserMadeAPermissionsChoice())
    }

    private fun isLocationPermissionGranted(): Boolean {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    private fun startOnboardingActivity() {
        startActivity(Intent(this, OnboardingActivity::class.java))
    }

    companion object {
        const val KEY_IS_IN_TAKEOVER = "isInTakeover"
        const val TAG = "SplashActivity"

        /**
         * Chooses the next screen. A pending message opens a NavigationActivity message intent for
         * its venue. If the message has no venue ID, the multi-venue home opens instead. Without a
         * message, the home or the single-venue NavigationActivity opens, depending on
         * isMultiVenue.
         */
        fun startMainActivity(context: Context) {
            val multiVenue = BaseApplication.getInstance().isMultiVenue

            val intent: Intent

            if (MessageHolder.needShowMessage(multiVenue)) {
                val messageHolder = MessageHolder.getMessage()
                val venueId = messageHolder?.venueId
                intent = venueId?.let { NavigationActivity.startMessageIntent(context, it, messageHolder) }
                        ?: MultiVenueHomeActivity.newIntent(context)
            } else if (multiVenue) {
                intent = MultiVenueHomeActivity.newIntent(context)
            } else {
                intent = Intent(context, NavigationActivity::class.java)
                        .apply {
                            // The selected venue ID travels both as an extra and as the last path
                            // segment of the intent data.
                            putExtra("venue_id", BaseApplication.getInstance().selectedVenueId)
                            data = Uri.parse("content://androidx.databinding.library/" + BaseApplication.getInstance().selectedVenueId)
                            // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an
                            // activity.
                            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP.or(Intent.FLAG_ACTIVITY_NEW_TASK).or(Intent.FLAG_ACTIVITY_NO_ANIMATION))
                        }
            }

            context.startActivity(intent)
            // Runs after every branch, including the ones that did not use the message.
            MessageHolder.onMessageReused()
        }
    }

}
