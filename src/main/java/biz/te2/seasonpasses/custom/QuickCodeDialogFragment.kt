/*
 * Shows a title-less dialog with a quick-code image and a progress spinner. onCreateView binds
 * both views. onViewCreated then starts a coroutine tied to the view lifecycle. It gets the image
 * URL from quickCodeImageUrl on the IO dispatcher and loads it with Glide on the main thread. The
 * spinner stays visible until Glide delivers the drawable.
 */
package biz.te2.seasonpasses.custom

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import biz.te2.seasonpasses.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuickCodeDialogFragment : DialogFragment() {

	var quickCodeImage: ImageView? = null
	var progressWheel: ProgressBar? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setStyle(STYLE_NO_TITLE, theme)
	}

	override fun onCreateView(inflater: LayoutInflater,
							  container: ViewGroup?,
							  savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.fragment_quick_code, container)
		quickCodeImage = view.findViewById<View>(R.id.quick_code_image) as ImageView
		progressWheel = view.findViewById<View>(R.id.progress_wheel) as ProgressBar
		return view
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The view lifecycle scope cancels this coroutine when the dialog's view is destroyed, so
		// a late URL lookup never loads into a discarded view.
		viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
			// The URL lookup runs off the main thread. The coroutine then resumes on Main, because
			// Glide's into() must be called on the UI thread.
			val imageUrl = withContext(Dispatchers.IO) {
				return@withContext quickCodeImageUrl()
			}
			Glide.with(this@QuickCodeDialogFragment)
					.load(imageUrl)
					.into(object : DrawableImageViewTarget(quickCodeImage) {
						// Called once the drawable has loaded. Calling super after hiding the
						// spinner still sets the drawable on quickCodeImage.
						override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
							// hide the loading indicator once the code image is shown
							this@QuickCodeDialogFragment.progressWheel?.visibility = View.GONE
							super.onResourceReady(resource, transition)
						}
					})
		}
	}
}
