/*
 * Runs the pass-photo flow for a ticket: it gets a picture from the device camera or from a
 * gallery picker, asking first for the camera and storage permissions each path checks, then sends
 * it through a square crop screen. The cropped Uri is stored on the fragment-scoped details view
 * model and passed to the activity-scoped tickets view model for face detection. The detection
 * result arrives on an observer that either shows the preview or offers to retry or use the photo
 * anyway. Confirming the preview uploads it, and a successful upload, a denied permission or a
 * cancelled step asks the shared view model to dismiss this fragment.
 */
package io.te2.tickets.ticketDetails

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.renvodex.te2.core.livedata.EventObserver
import com.renvodex.te2.core.tickets.entity.PhotoRef
import com.renvodex.te2.core.util.ImageUtils
import com.renvodex.te2.core.util.getThemeColorFromAttrId
import com.yalantis.ucrop.UCrop
import io.te2.tickets.DetectedFace
import io.te2.tickets.PassPhotoEvent
import io.te2.tickets.R
import io.te2.tickets.TicketsDetailsViewModel
import io.te2.tickets.TicketsViewModel
import io.te2.tickets.analytics.TicketsAnalytics
import io.te2.tickets.analytics.TicketsAnalytics.TicketsAnalyticsItem
import java.io.File
import java.io.IOException

/**
 * Manages photo opened from gallery and device camera
 */
class TakePhotoFragment : Fragment() {

    /**
     * Each permission flow has its own request code, so onRequestPermissionsResult knows whether
     * to relaunch the camera or the gallery picker.
     */
    companion object {
        private const val PERMISSIONS_REQUEST_CAMERA = 1010
        private const val PERMISSIONS_REQUEST_CAMERA_ROLL = 1011

        /**
         * Argument and saved-state keys; newInstance writes them, onCreate reads them, and
         * onSaveInstanceState writes the photo path.
         */
        private const val TICKET_PHOTO_REF_FOR_IMAGE_UPLOAD = "TicketPhotoRefForImageUpload"
        private const val IS_TAKE_PHOTO = "IsTakePhotoORChoosePhoto"
        private const val CURRENT_PHOTO_PATH = "CurrentPhotoPath"

        const val TAG = "TakePhotoFragment"
        /**
         * Codes matched in onActivityResult, next to UCrop.REQUEST_CROP, to tell a camera capture
         * from a gallery pick.
         */
        const val REQUEST_IMAGE_CAPTURE = 1 // Take photo
        const val REQUEST_PICK_IMAGE = 2 // Select existing photo
        /**
         * The only shown way to set arguments; a fragment created without them makes onCreate
         * throw.
         */
        fun newInstance(
            isTakePhoto: Boolean,
            photoRef: PhotoRef
        ): TakePhotoFragment = TakePhotoFragment().apply {

            val args = Bundle()
            args.putBoolean(IS_TAKE_PHOTO, isTakePhoto)
            args.putParcelable(TICKET_PHOTO_REF_FOR_IMAGE_UPLOAD, photoRef)
            arguments = args
        }
    }

    /**
     * Chooses camera or gallery for the first launch, for the retry button's label and action, and
     * for the retry button in the face-detection dialogs.
     */
    private var isTakePhoto = false

    // This is where the captured photo is stored
    private var currentPhotoPath: String? = null

    /**
     * Scoped to the host activity, so detection, upload and dismiss state are shared with it; the
     * details view model below lives only as long as this fragment.
     */
    private val ticketsViewModel by activityViewModels<TicketsViewModel>()

    private val ticketsDetailsViewModel by viewModels<TicketsDetailsViewModel>()

    private var photoRef: PhotoRef? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d(TAG, "onCreate: called")
        // Fails fast when the fragment was not built through newInstance.
        val arguments =
            arguments ?: throw IllegalArgumentException("Is take a photo or choose photo must not be null")

        // Information regarding photo, whether it is existing photo or taking a new one
        isTakePhoto = arguments.getBoolean(IS_TAKE_PHOTO, false)
        photoRef = arguments.getParcelable<PhotoRef>(TICKET_PHOTO_REF_FOR_IMAGE_UPLOAD)
        // Filled only on recreation; on a fresh start it stays null until createTempImageFile sets
        // it.
        currentPhotoPath = savedInstanceState?.getString(CURRENT_PHOTO_PATH)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the camera output path across recreation, because the capture result carries no
        // path and the REQUEST_IMAGE_CAPTURE branch reads it from this field.
        outState.putString(CURRENT_PHOTO_PATH, currentPhotoPath)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflated without attaching; the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.fragment_take_photo, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Asks permissions before opening camera or open gallery image picker
        if (savedInstanceState == null) {
        // Camera path: if CAMERA is missing, both CAMERA and write storage are requested; if only
        // write storage is missing, just that is requested; only when both are held does the
        // camera open at once. Answers come back under PERMISSIONS_REQUEST_CAMERA.
        if (isTakePhoto) {
            if (ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    PERMISSIONS_REQUEST_CAMERA
                )
            } else if (ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    PERMISSIONS_REQUEST_CAMERA
                )
            } else {
                val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                startCamera(requireActivity())
            }
        } else {
            // Gallery path, same pattern: read storage missing requests read and write, write
            // missing requests write only, and with both held the picker opens.
            if (ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {

                requestPermissions(
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    PERMISSIONS_REQUEST_CAMERA_ROLL
                )
            } else if (ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {

                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    PERMISSIONS_REQUEST_CAMERA_ROLL
                )
            } else {
                val camera =
                    Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                openImages()
            }
        }
        }

        // Observe face detection and upload results
        ticketsViewModel.hasHumanFaceLiveData.observe(viewLifecycleOwner, hasHumanFaceObserver)
        // Both observers are tied to the view lifecycle, so they stop when the view is destroyed
        // and are attached again after recreation, even though the launch step above is skipped
        // then.
        ticketsViewModel.isSuccessUploadLiveData.observe(viewLifecycleOwner, isSuccessUploadObserver)

        // Pass the photo reference on to the details view model
        ticketsDetailsViewModel.photoRef = photoRef
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The first tap only logs the event and asks for confirmation; just the positive button
        // uploads, using the photoRef and the cropped Uri that the crop branch of onActivityResult
        // stored. The upload result comes back on isSuccessUploadObserver.
        view.findViewById<Button>(R.id.use_this_photo_button)
            .setOnClickListener { v: View ->
                ticketsViewModel.onPassPhotoEventOccurred(
                    PassPhotoEvent.PreviewPassAction.UseThisPhotoTapped
                )
                AlertDialog.Builder(v.context)
                    .setTitle(R.string.add_pass_photo_confirm_pass_photo_selection)
                    .setMessage(R.string.add_pass_photo_confirm_pass_photo_description)
                    .setPositiveButton(R.string.add_pass_photo_confirm) { dialog, _ ->
                        ticketsViewModel.onPassPhotoEventOccurred(
                            PassPhotoEvent.ConfirmAction.ConfirmPhotoConfirmTapped
                        )
                        dialog.dismiss()
                        ticketsViewModel.uploadPhotoPass(
                            ticketsDetailsViewModel.photoRef,
                            ticketsDetailsViewModel.photoSelectedUri
                        )
                    }
                    .setNegativeButton(R.string.add_pass_photo_cancel) { dialog: DialogInterface, _: Int ->
                        ticketsViewModel.onPassPhotoEventOccurred(
                            PassPhotoEvent.ConfirmAction.ConfirmPhotoCancelTapped
                        )
                        dialog.dismiss()
                    }
                    .show()
                TicketsAnalytics.sendTicketsAnalyticsItem(
                    requireActivity(),
                    TicketsAnalyticsItem.TicketConfirmPhoto
                )
            }

        // The secondary button repeats the launch action that matches how the photo was obtained,
        // with a label to match.
        if (isTakePhoto) {
            requireView().findViewById<Button>(R.id.take_another_one_button).text =
                getString(R.string.add_pass_photo_take_another_one)

            requireView().findViewById<Button>(R.id.take_another_one_button)
                .setOnClickListener {
                    ticketsViewModel.onPassPhotoEventOccurred(
                        PassPhotoEvent.PreviewPassAction.TakeAnotherOneTapped
                    )
                    startCamera(requireActivity())
                }
        } else {
            requireView().findViewById<Button>(R.id.take_another_one_button).text =
                getString(R.string.add_pass_photo_select_different_one)
            requireView().findViewById<Button>(R.id.take_another_one_button)
                .setOnClickListener {
                    ticketsViewModel.onPassPhotoEventOccurred(
                        PassPhotoEvent.PreviewPassAction.SelectADifferentOneTapped
                    )
                    openImages()
                }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {

        // Only the first grant result is checked. For example, a camera request for CAMERA and
        // write storage answered GRANTED, DENIED still opens the camera. An empty array (cancelled
        // dialog) or a first denial dismisses the fragment.
        when (requestCode) {
            PERMISSIONS_REQUEST_CAMERA -> {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    startCamera(requireActivity())
                } else {
                    ticketsViewModel.dismissTakePhotoFragment()
                }
            }
            PERMISSIONS_REQUEST_CAMERA_ROLL -> {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    val camera =
                        Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    openImages()
                } else {
                    ticketsViewModel.dismissTakePhotoFragment()
                }
            }
        }
    }

    /**
     * Receives the detection verdict paired with the Uri that was checked, so the chosen photo can
     * be shown without reading the view model again.
     */
    private val hasHumanFaceObserver: EventObserver<Pair<DetectedFace, Uri>> = EventObserver {

        // Hide the loading view once the detection result arrives
        requireView().findViewById<View>(R.id.loading_view).visibility = View.GONE

        // Label for retrying with another photo
        val anotherSelectionButtonText = if (isTakePhoto)
            R.string.add_pass_photo_take_another
        else {
            R.string.add_pass_photo_select_another
        }

        // Two-or-more and no-face verdicts log an error event for the current source and show a
        // dialog that an outside touch cannot close: the negative button keeps the photo anyway
        // and the positive one starts a new capture or pick. A good face goes straight to the
        // preview.
        when (it.first) {
            DetectedFace.TWO_OR_MORE_FACES -> {
                if (isTakePhoto) {
                    ticketsViewModel.onPassPhotoEventOccurred(
                        PassPhotoEvent.AddPassPhotoAction.PhotoErrorMessageCamera
                    )
                } else {
                    ticketsViewModel.onPassPhotoEventOccurred(
                        PassPhotoEvent.AddPassPhotoAction.PhotoErrorMessageGallery
                    )
                }

                // Two or more than two faces exists.
                AlertDialog
                    .Builder(activity)
                    .setMessage(R.string.add_pass_photo_error_more_faces)
                    .setNegativeButton(R.string.add_pass_photo_use_anyway) { dialog, _->
                        usePhoto(it.second)
                        dialog.dismiss()
                    }
                    .setPositiveButton(anotherSelectionButtonText) { dialog, _ ->
                        if (isTakePhoto) {
                            startCamera(requireActivity())
                        } else {
                            openImages()
                        }
                        dialog.dismiss()
                    }
                    .show()
                    .setCanceledOnTouchOutside(false)
            }

            DetectedFace.NO_FACE -> {
                if (isTakePhoto) {
                    ticketsViewModel.onPassPhotoEventOccurred(
                        PassPhotoEvent.AddPassPhotoAction.PhotoErrorMessageCamera
                    )
                } else {
                    ticketsViewModel.onPassPhotoEventOccurred(
                        PassPhotoEvent.AddPassPhotoAction.PhotoErrorMessageGallery
                    )
                }

                // There is no human faces.
                AlertDialog
                    .Builder(activity)
                    .setMessage(R.string.add_pass_photo_error_no_face)
                    .setNegativeButton(R.string.add_pass_photo_use_anyway) { dialog, _ ->
                        usePhoto(it.second)
                        dialog.dismiss()
                    }
                    .setPositiveButton(anotherSelectionButtonText) { dialog: DialogInterface, _: Int ->
                        if (isTakePhoto) {
                            startCamera(requireActivity())
                        } else {
                            openImages()
                        }
                        dialog.dismiss()
                    }
                    .show()
                    .setCanceledOnTouchOutside(false)
            }
            DetectedFace.GOOD_FACE -> {
                usePhoto(it.second)
            }
        }
    }

    /**
     * On success the fragment is dismissed. On failure an error dialog is shown and the preview
     * stays, so the user can confirm and upload again.
     */
    private val isSuccessUploadObserver: EventObserver<Boolean> = EventObserver {
        if (it) {
            ticketsViewModel.dismissTakePhotoFragment()
        } else {
            AlertDialog
                .Builder(activity)
                .setMessage(R.string.add_pass_photo_error_upload)
                .setPositiveButton(R.string.add_pass_photo_ok) { _, _ -> }
                .show()
                .setCanceledOnTouchOutside(false)
        }
    }


    // Handling result
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // The preview group is hidden for every result and is shown again only by usePhoto, so an
        // earlier preview does not stay visible while cropping or detection runs.
        val group = view?.findViewById<Group>(R.id.group)
        group?.visibility = View.INVISIBLE

        // The first three branches need RESULT_OK. A capture result is read from currentPhotoPath,
        // not from data, because the camera wrote to the EXTRA_OUTPUT file; source and destination
        // are the same file, so the crop overwrites it.
        when {
            (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) -> {
                // Take selected photo for Uri
                val imageUri = Uri.parse(currentPhotoPath)

                // Open Cropping Activity
                openCropActivity(imageUri, imageUri, requireActivity())
            }
            (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) -> {

                // Take selected photo for from gallery
                val uri = data?.data ?: Uri.EMPTY
                // A gallery pick gets a new temp file as the crop destination, which also replaces
                // currentPhotoPath. If that file cannot be created the method returns with the
                // preview group hidden.
                val imageUri = createTempImageFile()?.let {
                    Uri.fromFile(it)
                } ?: return
                openCropActivity(uri, imageUri, activity ?: return)
            }

            (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) -> {
                // Stores the cropped Uri for the later upload and shows the loading view until
                // hasHumanFaceObserver hides it with the verdict.
                val resultUri = UCrop.getOutput(data ?: Intent())
                ticketsDetailsViewModel.photoSelectedUri = resultUri
                requireView().findViewById<View>(R.id.loading_view).visibility = View.VISIBLE
                // Start validating face detection here
                ticketsViewModel.validateHumanFaces(requireActivity(), resultUri)
            }

            // A crop error is handled apart from the else branch, so it does not dismiss the
            // fragment the way a cancelled step does.
            resultCode == UCrop.RESULT_ERROR -> {
                val cropError = UCrop.getError(data ?: Intent())
            }
            else -> {
                // Cancelled or unhandled result
                ticketsViewModel.dismissTakePhotoFragment()
            }
        }
    }

    /**
     * Nothing launches if the temp file cannot be created. From Android N on, the file is shared
     * through the FileProvider at the package name plus ".provider", as file Uris may not be
     * passed to other apps there. Read and write grants go to every activity that can handle the
     * capture intent, so the camera app can write the file.
     */
    private fun startCamera(activity: Activity) {
        createTempImageFile()?.also {
            val photoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val photoUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(activity, activity.packageName + ".provider", it)
            } else {
                Uri.fromFile(it)
            }
            val resInfoList =
                activity.packageManager.queryIntentActivities(
                    photoIntent,
                    PackageManager.MATCH_DEFAULT_ONLY
                )
            for (resolveInfo in resInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                activity.grantUriPermission(
                    packageName,
                    photoUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
            photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            startActivityForResult(photoIntent, REQUEST_IMAGE_CAPTURE)
        }
    }

    /**
     * Asks for openable content of any image type, narrowed by EXTRA_MIME_TYPES to JPEG and PNG,
     * through a chooser; the picked Uri comes back in data under REQUEST_PICK_IMAGE.
     */
    private fun openImages() {
        val openImagesIntent = Intent(Intent.ACTION_GET_CONTENT)
        openImagesIntent.type = "image/*"
        openImagesIntent.addCategory(Intent.CATEGORY_OPENABLE)
        openImagesIntent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/jpeg", "image/png"))
        startActivityForResult(
            Intent.createChooser(openImagesIntent, "Camera roll"),
            REQUEST_PICK_IMAGE
        )
    }

    /**
     * Creates a JPEG in the app's external files "Camera" folder. createTempFile adds a unique
     * part between prefix and suffix, giving a name like JPEG_<millis>_<unique>.jpg. An
     * IOException yields null, and callers then skip their launch.
     */
    private fun createTempImageFile(): File? {
        // Create an image file name
        return try {
            val timeStamp = System.currentTimeMillis()
            val imageFileName = "JPEG_" + timeStamp + "_"
            val storageDir: File = File(activity?.getExternalFilesDir(null), "Camera")
            storageDir.mkdirs()
            val image = File.createTempFile(
                imageFileName, ".jpg", storageDir
            )

            // Save a file: path for use in onActivityResult
            currentPhotoPath = "file:" + image.absolutePath
            return image
        } catch (e: IOException) {
            null
        }
    }

    /**
     * Sets up a 1:1 crop with a circular dimmed overlay. The bars take the theme's primary colour
     * only while the fragment is attached, and the result returns to this fragment under
     * UCrop.REQUEST_CROP.
     */
    private fun openCropActivity(sourceUri: Uri, destinationUri: Uri, context: Context) {
        val options: UCrop.Options = UCrop.Options()

        options.setCircleDimmedLayer(true)

        // Match the toolbar and status bar to the app theme
        activity?.let {
            val primaryColor = getThemeColorFromAttrId(it, R.attr.colorPrimary)
            options.setToolbarColor(primaryColor)
            options.setStatusBarColor(primaryColor)
        }
        options.setToolbarWidgetColor(Color.WHITE)

        UCrop.of(sourceUri, destinationUri)
            .withMaxResultSize(android.R.attr.maxWidth, android.R.attr.maxHeight)
            .withAspectRatio(1f, 1f)
            .withOptions(options)
            .getIntent(context).let { startActivityForResult(it, UCrop.REQUEST_CROP) }
    }

    override fun onResume() {
        super.onResume()
        // Asks the host activity to rebuild its options menu whenever this fragment comes back to
        // the foreground.
        activity?.invalidateOptionsMenu()
    }

    /**
     * Shows the chosen photo rounded in the preview view, with the profile placeholder while it
     * loads. It then tells the shared view model that the preview is shown and reveals the group
     * that onActivityResult hid.
     */
    private fun usePhoto(photoUri: Uri) {
        val placeholder = ContextCompat.getDrawable(
            requireActivity(),
            R.drawable.ic_img_placeholder_profile
        )
        ImageUtils.loadRoundedImage(
            requireActivity(), photoUri.toString(),
            requireView().findViewById<ImageView>(R.id.pass_photo_image_view),
            placeholder!!,
            R.drawable.ic_img_placeholder_profile
        )

        ticketsViewModel.previewPhotoShown()
        requireView().findViewById<Group>(R.id.group).visibility = View.VISIBLE
        TicketsAnalytics.sendTicketsAnalyticsItem(
            requireActivity(),
            TicketsAnalyticsItem.TicketPreviewPhoto
        )
    }
}
