/*
 * Shows a full-screen dialog that asks for camera permission, shows a live preview from the legacy
 * Camera API, and scans preview frames for barcodes. onResume checks the permission, and once it
 * is granted a SurfaceHolder callback opens the camera when the surface is created and releases it
 * when the surface is destroyed. A throttled preview callback turns an accepted frame into an
 * upright Bitmap, crops it to the capture window's band and hands it to BarcodeScanner inside a
 * coroutine on the main dispatcher. The first non-empty result goes to the listener and closes the
 * dialog. isRunning and lastRun are shared between the frame callback and that coroutine.
 */
package io.te2.barcodescanner.fragment

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.graphics.drawable.ColorDrawable
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode

import io.te2.R
import io.te2.barcodescanner.barcode.BarcodeScanner

import java.io.ByteArrayOutputStream

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Results and errors are reported only through the listener passed to the constructor.
 */
class BarcodeScannerFragment(private val barcodeScannerListener: BarcodeScannerListener) :
    DialogFragment(), CoroutineScope {

    internal lateinit var cameraPreviewWindow: SurfaceView
    private lateinit var captureWindow: ImageView
    internal var camera: Camera? = null
    private lateinit var flashButton: Button
    /**
     * Set after a denial so that onResume does not request the permission again in a loop;
     * onDismiss and the settings button clear it.
     */
    private var permissionRequested = false
    /**
     * True while a scan coroutine is in flight, so previewCallback skips new frames until it
     * finishes.
     */
    internal var isRunning: Boolean = false
    /**
     * Wall-clock milliseconds at which the last frame was accepted for scanning.
     */
    private var lastRun = 0L
    companion object {
        private const val REQUEST_CAMERA_PERMISSION = 56
        /**
         * Minimum gap in milliseconds between accepted frames; with lastRun at 400 and a frame at
         * 1500, the gap of 1100 is over 1000, so the frame is scanned.
         */
        private const val RUN_DELAY = 1000L
    }

    private val job = Job()
    /**
     * Coroutines launched from this fragment run on the main thread and are children of job.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + job

    /**
     * Created on first use, which is the first accepted frame.
     */
    internal val barcodeScanner: BarcodeScanner by lazy { BarcodeScanner() }

    // Opens the camera once the preview surface exists and releases it when the surface goes away.
    private val holderCallback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            initCamera()
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            stopCamera()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val barcodeScannerView = layoutInflater.inflate(
            R.layout.fragment_barcode_scanner, container, false
        )
        cameraPreviewWindow = barcodeScannerView.findViewById(R.id.cameraSourcePreview)
        captureWindow = barcodeScannerView.findViewById(R.id.capture_window)
        flashButton = barcodeScannerView.findViewById(R.id.flash_button)
        // Reads the current parameters, flips the flash between torch and off, swaps the button
        // icon and writes the parameters back; with no camera open, params is null and only the
        // icon changes.
        flashButton.setOnClickListener {
            try {
                val params = camera?.parameters
                if (params?.flashMode == Camera.Parameters.FLASH_MODE_TORCH) {
                    params.flashMode = Camera.Parameters.FLASH_MODE_OFF
                    flashButton.background = ContextCompat.getDrawable(
                        barcodeScannerView.context,
                        R.drawable.ic_flashlight_btn_on
                    )
                } else {
                    params?.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                    flashButton.background = ContextCompat.getDrawable(
                        barcodeScannerView.context,
                        R.drawable.ic_flashlight_btn_off
                    )
                }
                camera?.parameters = params
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

        return barcodeScannerView
    }

    /**
     * Clears the denial flag so that the next time this dialog is shown, the permission is
     * requested again.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        permissionRequested = false
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from the app settings screen.
        checkCameraPermission()
    }

    /**
     * The callback is removed first so that no surface event reopens the camera while it is being
     * torn down; the frame callback is cleared before release, and camera is nulled so that later
     * camera?. calls skip the released object.
     */
    internal fun stopCamera() {
        cameraPreviewWindow.holder.removeCallback(holderCallback)
        camera?.apply {
            stopPreview()
            setPreviewCallback(null)
            release()
        }
        camera = null
    }

    /**
     * Opens the default camera, points its preview at the surface, matches the display rotation to
     * the back sensor orientation, enables continuous focus, starts the preview and then installs
     * the frame callback. Any failure is shown in an alert with the exception message and
     * recorded.
     */
    internal fun initCamera() {
        try {
            camera = Camera.open().apply {
                setPreviewDisplay(cameraPreviewWindow.holder)
                setDisplayOrientation(getRotationCompensation())
                parameters = parameters.apply {
                    focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                }
                startPreview()
                setPreviewCallback { bytes, camera -> previewCallback(bytes, camera) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AlertDialog.Builder(requireContext())
                .setMessage(e.message)
                .create()
                .show()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    // Scans at most one preview frame per RUN_DELAY, and only while no scan is in progress.
    private val previewCallback = { bytes: ByteArray?, camera: Camera ->
        val currentTime = System.currentTimeMillis()
        if (!isRunning && currentTime - lastRun > RUN_DELAY) {
            // A null buffer is skipped, but lastRun below is still updated.
            bytes?.let {
                // The coroutine starts later on the main dispatcher, so isRunning is set only once
                // it runs; lastRun is updated right away, so RUN_DELAY also covers that gap.
                launch {
                    isRunning = true
                    try {
                        val barcodeList = barcodeScanner.scan(getCroppedBitmap(camera, bytes))
                        // An empty list means nothing was found; preview continues and a later
                        // frame is tried.
                        if (barcodeList.isNotEmpty()) {
                            barcodeScannerListener.onBarcodeFound(barcodeList)
                            dismiss()
                        }
                    } catch (e: Exception) {
                        barcodeScannerListener.onError(e)
                    } finally {
                        // Reset even after an error, so that scanning resumes on the next frame
                        // once RUN_DELAY has passed.
                        isRunning = false
                    }
                }
            }
            lastRun = System.currentTimeMillis()
        }
    }

    /**
     * Share of the preview height that the capture window takes up; for example, 600 / 1800 gives
     * about 0.333.
     */
    private fun getHeightRatio() = captureWindow.height.toFloat() / cameraPreviewWindow.height.toFloat()

    /**
     * Converts the NV21 preview frame to a full-quality JPEG, decodes it, rotates it by the sensor
     * orientation and keeps a full-width horizontal band centred vertically, whose height matches
     * the capture window's share of the preview.
     */
    internal fun getCroppedBitmap(camera: Camera, data: ByteArray): Bitmap {
        val parameters = camera.parameters
        val size = parameters.previewSize
        val stream = ByteArrayOutputStream()
        // The whole frame, at the preview size reported by the camera, is compressed at quality
        // 100.
        YuvImage(
            data,
            ImageFormat.NV21,
            size.width,
            size.height,
            null
        ).compressToJpeg(
            Rect(
                0,
                0,
                size.width,
                size.height
            ),
            100,
            stream
        )

        var bitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size())
        stream.flush()
        stream.close()
        // Rotation makes the bitmap match the orientation of the on-screen preview, so that the
        // crop lines up with the capture window.
        bitmap = rotateBitmap(
            bitmap,
            getRotationCompensation().toFloat()
        )
        // Centres the band; for a height of 1920 and a ratio of 0.25, yStart is 1920 * 0.75 / 2 =
        // 720 and the band height is 480, covering rows 720 to 1200.
        val yStart = (bitmap.height * ((1 - getHeightRatio())) / 2).toInt()
        val newHeight = bitmap.height * getHeightRatio()
        return Bitmap.createBitmap(
            bitmap,
            0,
            yStart,
            bitmap.width,
            newHeight.toInt()
        )
    }

    /**
     * Returns a rotated copy with filtering; a 90-degree angle swaps the width and height.
     */
    private fun rotateBitmap(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(
            source, 0, 0, source.width, source.height,
            matrix, true
        )
    }

    /**
     * Builds a title-less dialog with a transparent background that fills the screen;
     * DialogFragment later sets the view from onCreateView as its content, and these window
     * settings stay in place.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val zxingLayout = RelativeLayout(activity)

        val zxingParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        zxingLayout.layoutParams = zxingParams

        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(zxingLayout)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        return dialog
    }

    /**
     * The values -1 and 0 are PackageManager.PERMISSION_DENIED and PERMISSION_GRANTED. When the
     * permission is granted, only the surface callback is registered, and the camera opens once
     * surfaceCreated fires. After a recorded denial, nothing is done.
     */
    private fun checkCameraPermission() {
        if (!permissionRequested) {
            val cameraPermission = ContextCompat.checkSelfPermission(
                requireActivity(), Manifest.permission.CAMERA
            )
            when (cameraPermission) {
                -1 -> {
                    requestPermissions(
                        arrayOf(Manifest.permission.CAMERA),
                        REQUEST_CAMERA_PERMISSION
                    )
                }

                0 -> {
                    cameraPreviewWindow.holder.addCallback(holderCallback)
                }
            }
        }
    }

    private fun showPermissionsDeniedDialog() {
        // The dialog cannot be cancelled, so the user must choose between the app settings and
        // closing the scanner.
        AlertDialog.Builder(activity)
            .setCancelable(false)
            .setMessage(
                getString(R.string.permissions_denied_dialog_text)
            )

            .setNegativeButton(
                getString(R.string.go_to_settings)
            ) { _, _ ->
                permissionRequested = false
                // Opens this app's details page in the system settings; the flag was cleared
                // above, so returning triggers a fresh check in onResume.
                val settingsIntent = Intent()
                settingsIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val packageUri = Uri.fromParts(
                    "package",
                    activity?.packageName,
                    null
                )
                settingsIntent.data = packageUri
                startActivity(settingsIntent)
            }

            .setPositiveButton(
                getString(R.string.dismiss)
            ) { _, _ ->
                dismiss()
            }

            .create()
            .show()
    }

    /**
     * Walks the permissions with a matching index into grantResults and acts only on the CAMERA
     * entry.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var grantResultIndex = 0
        permissions.forEach {
            if (it == Manifest.permission.CAMERA) {
                if (grantResults[grantResultIndex] == PackageManager.PERMISSION_GRANTED) {
                    // Registers the surface callback so the camera is released with the surface,
                    // and opens the camera now if the surface already exists.
                    cameraPreviewWindow.holder.addCallback(holderCallback)
                    // If the surface already exists, surfaceCreated will not fire for it again, so
                    // the camera is opened directly.
                    if (cameraPreviewWindow.holder.surface.isValid) initCamera()
                } else {
                    // Recording the denial stops onResume from asking again while the denied
                    // dialog is up.
                    permissionRequested = true
                    showPermissionsDeniedDialog()
                }
            }
            grantResultIndex++
        }
    }

    /**
     * Uses camera2 to find the first back-facing camera, falling back to id "0", and returns its
     * sensor orientation in degrees, or 0 when there is no context or characteristics.
     */
    private fun getRotationCompensation(): Int {
        val cameraManager = context?.getSystemService(Context.CAMERA_SERVICE) as CameraManager?
        val backCameraId = cameraManager?.cameraIdList?.find {
            cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) ==
                CameraCharacteristics.LENS_FACING_BACK
        }
        val cameraCharacteristics = cameraManager?.getCameraCharacteristics(backCameraId ?: "0")
        return cameraCharacteristics?.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
    }

    /**
     * Both methods are called from the main-thread scan coroutine; onBarcodeFound always receives
     * a non-empty list, and the dialog is dismissed right after it.
     */
    interface BarcodeScannerListener {
        fun onBarcodeFound(barcodeList: List<FirebaseVisionBarcode>)
        fun onError(e: Exception)
    }
}
