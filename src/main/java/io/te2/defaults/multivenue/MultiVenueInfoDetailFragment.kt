/*
 * Shows one BrandInfo: an image plus one title and description view for each section that has a
 * description. The BrandInfo must be put into the arguments under ARG_INFO, as newInstance does.
 * onAttach gets the view model scoped to the host activity, so it runs before onCreateView and the
 * view model is set by the time it is used. onCreateView must read info before it calls loadImage
 * and populateSections, because both use it with !!.
 */
package io.te2.defaults.multivenue

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.renvodex.te2.core.util.HtmlContentUtils
import com.renvodex.te2.core.util.ImageUtils
import com.renvodex.te2.core.view.CustomTextView

import io.te2.defaults.R
import io.te2.defaults.multivenue.model.BrandInfo

import java.util.Objects

class MultiVenueInfoDetailFragment : Fragment() {

    private lateinit var imageView: ImageView
    private lateinit var sectionLayout: LinearLayout
    private var info: BrandInfo? = null
    private var mMultiVenueInfoDetailFragmentViewModel: MultiVenueInfoDetailFragmentViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_multi_venue_info_detail, container, false)
        imageView = view.findViewById<ImageView>(R.id.brand_info_detail_image)
        sectionLayout = view.findViewById(R.id.brand_info_detail_fragment_section_layout)

        // Throws NullPointerException if the fragment was created without arguments or without
        // ARG_INFO, for example through the bare constructor instead of newInstance.
        info = Objects.requireNonNull(arguments?.getParcelable<BrandInfo>(ARG_INFO), "null cannot be cast to non-null type io.te2.defaults.multivenue.model.BrandInfo")
        loadImage()
        populateSections()
        return view
    }

    companion object {

        const val ARG_INFO = "ARG_INFO"

        fun newInstance(info: BrandInfo): MultiVenueInfoDetailFragment {
            val fragment = MultiVenueInfoDetailFragment()
            val arguments = Bundle()
            arguments.putParcelable(ARG_INFO, info)
            fragment.arguments = arguments
            return fragment
        }


    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Scoping to the activity shares one view model instance with other fragments of the same
        // activity. The cast throws ClassCastException if the host is not a FragmentActivity.
        mMultiVenueInfoDetailFragmentViewModel = ViewModelProviders.of(context as FragmentActivity)
            .get(MultiVenueInfoDetailFragmentViewModel::class.java)
    }

    private fun loadImage() {
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so
        // imageView is not touched after that. A null URL is skipped and leaves the current image
        // in place.
        mMultiVenueInfoDetailFragmentViewModel!!.getImageUrlLiveData(info!!)
            .observe(viewLifecycleOwner) { s ->
                if (s != null) {
                    ImageUtils.loadImage(this@MultiVenueInfoDetailFragment, s, imageView, R.drawable.image_placeholder)
                }
            }
    }

    private fun populateSections() {
        // A section with a null description is skipped entirely, even if it has a title.
        for (section in info!!.sections) {
            if (section.description != null) {
                // Inflating with attachToRoot false and then calling addView applies
                // sectionLayout's layout params and keeps the sections in list order.
                val sectionView =
                    layoutInflater.inflate(R.layout.brand_info_section, sectionLayout, false)
                val titleText =
                    sectionView.findViewById<CustomTextView>(R.id.brand_info_detail_section_title_text)
                val descriptionText =
                    sectionView.findViewById<CustomTextView>(R.id.brand_info_detail_section_description_text)

                titleText.setText(HtmlContentUtils.fromHtml(section.title))
                descriptionText.setText(HtmlContentUtils.fromHtml(section.description))
                sectionLayout.addView(sectionView)
            }
        }
    }


}
