/*
 * Shows a title-less dialog with one customer photo loaded from a URL. newInstance puts the URL in
 * the fragment arguments. onCreateView keeps the ImageView, and onViewCreated then reads the URL
 * and has Glide load it into that view.
 */
package biz.te2.seasonpasses.custom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import biz.te2.seasonpasses.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class CustomerImageDialogFragment : DialogFragment() {

	internal var image: ImageView? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setStyle(STYLE_NO_TITLE, theme)
	}

	override fun onCreateView(inflater: LayoutInflater,
							  container: ViewGroup?,
							  savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.fragment_dialog_customer_image, container)
		image = view.findViewById<View>(R.id.customer_image) as ImageView
		(view.findViewById<View>(R.id.close_window) as TextView).setOnClickListener {
			dismiss()
		}
		return view
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Each guard ends without loading: no bound image view, no URL argument (as when the
		// fragment was built without newInstance), or no attached activity.
		val image = image ?: return
		val imageUrl = arguments?.getString(EXTRA_IMAGE_URL) ?: return
		val context = activity ?: return
		// Center-crop fills the view, and the placeholder shows until the download finishes.
		val options = RequestOptions.centerCropTransform().placeholder(R.drawable.photo_placeholder_hero)
		Glide.with(context)
				.load(imageUrl)
				.apply(options)
				.into(image)
	}

	companion object {
		const val EXTRA_IMAGE_URL = "extraImageUrl"

		/**
		 * Passing the URL through arguments lets it survive when the fragment is recreated.
		 */
		fun newInstance(imageUrl: String): CustomerImageDialogFragment {
			val args = Bundle()
			args.putString(EXTRA_IMAGE_URL, imageUrl)
			val fragment = CustomerImageDialogFragment()
			fragment.arguments = args
			return fragment
		}
	}
}
