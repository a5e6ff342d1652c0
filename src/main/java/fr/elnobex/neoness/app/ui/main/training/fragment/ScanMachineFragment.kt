/*
 * Runs the legacy Camera preview on a SurfaceView and hands each preview frame to QrCodeAnalyzer.
 * The camera opens when the surface is created or when the fragment resumes with a surface already
 * there, and it is released on pause or when the surface is destroyed. The first decoded code sets
 * isCodeFound, which stops the camera, launches MachineDetailsActivity with the code and the
 * fragment's flags, and pops this screen from the back stack. Once a code is found, the camera is
 * not opened again.
 */
package fr.elnobex.neoness.app.ui.main.training.fragment

import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.detail.machine.MachineDetailsActivity
import fr.elnobex.neoness.app.ui.main.MainActivity
import fr.elnobex.neoness.app.ui.main.training.camera.analyzer.QrCodeAnalyzer

/**
 * Shows the camera preview and reads the machine QR code. The camera permission is asked before
 * navigating here (MainActivity / MachineManualFragment, request code 1001). The first code read
 * opens the machine details with "extra_key_machine_code" and "key_from_shortcut", and this screen
 * leaves the back stack.
 */
@Suppress("DEPRECATION")
class ScanMachineFragment : Fragment(), SurfaceHolder.Callback {

    /**
     * Non-null only between startCamera and stopCamera; startCamera checks it so the device is
     * never opened twice.
     */
    private var camera: Camera? = null
    /**
     * Lets onResume know whether a surface exists to draw the preview on.
     */
    private var surfaceHolder: SurfaceHolder? = null
    /**
     * Stays true once set, which stops later frames from opening the details twice and stops
     * startCamera from running again.
     */
    private var isCodeFound = false

    /**
     * Runs on each frame delivered by the preview callback; isAdded skips frames that arrive after
     * the fragment is detached.
     */
    private val analyzer = QrCodeAnalyzer { code ->
        if (!isCodeFound && isAdded) {
            isCodeFound = true
            openMachineDetails(code)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_scan_machine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SurfaceView>(R.id.scan_machine_preview).holder.addCallback(this)
    }

    override fun onStart() {
        super.onStart()
        (activity as? MainActivity)?.supportActionBar?.apply {
            title = getString(R.string.machine_manual_scanner_selection_title)
            setIcon(null)
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceHolder = holder
        // The first start happens here, because setPreviewDisplay needs a live surface.
        startCamera()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceHolder = null
        // The camera is released before the surface goes away, so it never draws to a dead
        // surface.
        stopCamera()
    }

    override fun onResume() {
        super.onResume()
        // After a pause the surface may still be alive without a new surfaceCreated call, so the
        // camera is reopened here.
        if (surfaceHolder != null) startCamera()
    }

    override fun onPause() {
        // Stopped before super.onPause so the camera is freed for other apps while this one is in
        // the background.
        stopCamera()
        super.onPause()
    }

    private fun startCamera() {
        if (camera != null || isCodeFound) return
        // When open fails (camera busy or missing), camera stays null and no preview starts; there
        // is no error message.
        camera = try {
            Camera.open()
        } catch (e: RuntimeException) {
            null
        }
        camera?.run {
            // Rotates the preview 90 degrees to suit a portrait screen.
            setDisplayOrientation(90)
            setPreviewDisplay(surfaceHolder)
            // The size is read once and captured, so every frame is analyzed with the dimensions
            // set when the camera opened.
            val size = parameters.previewSize
            setPreviewCallback { data, _ ->
                if (data != null) analyzer.analyze(data, size.width, size.height)
            }
            startPreview()
        }
    }

    private fun stopCamera() {
        camera?.run {
            // The callback is removed before stopping, so no frame reaches the analyzer after
            // release.
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    private fun openMachineDetails(code: String) {
        stopCamera()
        Intent(requireContext(), MachineDetailsActivity::class.java).apply {
            putExtra("extra_key_machine_code", code)
            putExtra("key_from_shortcut", arguments?.getBoolean("key_from_shortcut") ?: false)
            // arg_network defaults to true when the argument is missing.
            putExtra("arg_network", arguments?.getBoolean("arg_network", true) ?: true)
        }.also {
            startActivity(it)
        }
        // This screen leaves the back stack, so returning from the details does not show the
        // scanner again.
        findNavController().popBackStack()
    }
}
