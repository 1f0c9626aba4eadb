/*
 * Hosts BarcodeScannerFragment as a dialog and acts as its listener. The activity finishes when
 * the scanner goes away, returning the first decoded code as an extra.
 */
package biz.te2.seasonpasses.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import biz.te2.seasonpasses.fragments.AddSeasonPassesFragment
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import io.te2.barcodescanner.fragment.BarcodeScannerFragment

/**
 * Scans a pass's code with BarcodeScannerFragment and returns it under
 * AddSeasonPassesFragment.RESULT; a closed scanner or an error returns nothing.
 */
class BarcodeScannerActivity : AppCompatActivity(), BarcodeScannerFragment.BarcodeScannerListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation. After recreation the fragment manager restores the existing
        // scanner, so showing another would stack two.
        if (savedInstanceState == null) {
            BarcodeScannerFragment(this).show(supportFragmentManager, SCANNER)
        }
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                // A scanner destroyed by a configuration change is recreated, so only a real
                // dismissal finishes the activity. With no result set, the caller then sees
                // RESULT_CANCELED.
                if (f is BarcodeScannerFragment && !isChangingConfigurations) finish()
            }
        }, false)
    }

    override fun onBarcodeFound(barcodeList: List<FirebaseVisionBarcode>) {
        // An empty list, or a first barcode without display text, is ignored and the activity
        // stays open.
        val code = barcodeList.firstOrNull()?.displayValue ?: return
        setResult(Activity.RESULT_OK, Intent().putExtra(AddSeasonPassesFragment.RESULT, code))
        finish()
    }

    override fun onError(e: Exception) {
        e.printStackTrace()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    companion object {
        private const val SCANNER = "BarcodeScannerFragment"
    }
}
