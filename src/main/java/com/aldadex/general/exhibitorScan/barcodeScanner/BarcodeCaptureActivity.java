/*
 * Scans a single code with the journeyapps/ZXing scanner view and returns it as a Play services
 * Vision Barcode. Intent extras AutoFocus and UseFlash set up the camera in onCreate. The camera
 * follows the activity lifecycle, resuming in onResume and pausing in onPause.
 */
package com.aldadex.general.exhibitorScan.barcodeScanner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.aldadex.general.R;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import java.util.List;

/**
 * Camera screen that returns the first code it reads as a Barcode under "Barcode", with result
 * code CommonStatusCodes.SUCCESS.
 */
public class BarcodeCaptureActivity extends AppCompatActivity {

    public static final String AutoFocus = "AutoFocus";
    public static final String UseFlash = "UseFlash";
    public static final String BarcodeObject = "Barcode";

    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_capture);

        barcodeView = (DecoratedBarcodeView) findViewById(R.id.barcode_capture_view);
        // The changed settings are written back in onCreate, before onResume starts the camera
        // through resume().
        CameraSettings settings = barcodeView.getBarcodeView().getCameraSettings();
        settings.setAutoFocusEnabled(getIntent().getBooleanExtra(AutoFocus, false));
        barcodeView.getBarcodeView().setCameraSettings(settings);
        if (getIntent().getBooleanExtra(UseFlash, false)) {
            barcodeView.setTorchOn();
        }
        // decodeSingle delivers one result. onBarcodeDetected then finishes the screen, so no
        // second code is returned.
        barcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                int format = 0;
                try {
                    // Maps the ZXing format name to Barcode's int constant of the same name by
                    // reflection, for example QR_CODE to Barcode.QR_CODE. ZXing's "PDF_417" is
                    // spelled "PDF417" there. A name with no matching field leaves format at 0.
                    format = Barcode.class.getField(result.getBarcodeFormat().name().replace("PDF_417", "PDF417")).getInt(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onBarcodeDetected(result.getText(), format);
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });
    }

    /**
     * Returns the read code to the caller and closes the screen.
     */
    public void onBarcodeDetected(String value, int format) {
        // The raw and display values both get the same decoded text.
        Barcode barcode = new Barcode();
        barcode.rawValue = value;
        barcode.displayValue = value;
        barcode.format = format;
        Intent data = new Intent();
        data.putExtra(BarcodeObject, barcode);
        setResult(CommonStatusCodes.SUCCESS, data);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing releases the camera while the screen is not in front.
        barcodeView.pause();
    }
}
