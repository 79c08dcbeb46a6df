/*
 * Runs a full-screen camera screen that takes a picture, centre-crops and shrinks it to a small
 * square JPEG, shows it in a confirmation dialog and passes it to the account control as the
 * display picture. The field camera is shared by every callback: it is opened in onResume and
 * released in onPause, onDestroy or surfaceDestroyed, and it is null whenever no camera is held.
 * The activity is handed to CameraView as its surface callback, so surfaceCreated attaches the
 * preview and surfaceChanged picks picture and preview sizes before starting it. A button click or
 * a camera key calls takePicture, whose JPEG arrives in onPictureTaken. The screen closes once the
 * dialog is answered, or when an account event reports the display-picture result.
 */
package com.ralnerex.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.R;
import com.ralnerex.android.control.Control;
import com.ralnerex.android.drawable.CameraView;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.events.AccountEventListener;
import com.ralnerex.sdk.android.control.events.SingleInstanceEventListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as shutter, raw and JPEG callback at once, so both picture callbacks land in
 * onPictureTaken, whose null check skips any call that carries no data.
 */
public class TakePictureActivity extends Activity implements SurfaceHolder.Callback, Camera.ShutterCallback, Camera.PictureCallback,
        AccountEventListener, SingleInstanceEventListener
{
    /**
     * Smallest width and height, in pixels, that a supported camera size must have for
     * getOptimalSize to choose it.
     */
    private final static int MIN_DIMENSIONS = 200;
    /**
     * Side length passed to resizeCropImage; the stored picture is square and at most this many
     * pixels on each side.
     */
    private final static int PICTURE_SIZE = 200;

    private Camera camera;
    private View cameraButton;
    /**
     * Platform API level, read once in onCreate; below 5 the frames are tinted in code,
     * orientation is set by key and no supported sizes are looked up.
     */
    private int apiLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Changes the window's attribute flags in place, before the content view is set, so the
        // layout is shown full screen.
        getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        setContentView(R.layout.take_picture);

        ((CameraView) findViewById(R.id.cameraView)).setCameraCallBack(this);

        // Build.VERSION.SDK holds the API level as a string, so "4" becomes 4.
        apiLevel = Integer.parseInt(Build.VERSION.SDK);

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        int squareSize;
        int frameWidth;
        // The viewfinder square takes the shorter display edge and each side frame half the rest:
        // a 480x800 display gives squareSize 480 and frameWidth (800 - 480) / 2 = 160.
        if (display.getWidth() < display.getHeight())
        {
           squareSize = display.getWidth();
           frameWidth = (display.getHeight() - squareSize) / 2;
        }
        else
        {
            squareSize = display.getHeight();
            frameWidth = (display.getWidth() - squareSize) / 2;
        }

        ViewGroup framesLeft = (ViewGroup) findViewById(R.id.picture_frame_left);
        framesLeft.getLayoutParams().width = frameWidth;
        // Below API level 5 the side frame gets a translucent black background set in code.
        if (apiLevel < 5)
        {
            framesLeft.setBackgroundColor(0x90000000);
        }
        framesLeft.invalidate();

        ViewGroup framesRight = (ViewGroup) findViewById(R.id.picture_frame_right);
        framesRight.getLayoutParams().width = frameWidth;
        if (apiLevel < 5)
        {
            framesRight.setBackgroundColor(0x90000000);
        }
        framesRight.invalidate();

        ViewGroup cameraButtons = (ViewGroup) findViewById(R.id.cameraButtons);
        cameraButtons.getLayoutParams().width = squareSize;

        if (apiLevel < 5)
        {
            // On old API levels the button bar is 24 percent of the square, truncated: 480 * 0.24
            // = 115.2 gives 115 pixels.
            cameraButtons.getLayoutParams().height = (int) (squareSize * 0.24);
            cameraButtons.setBackgroundColor(0x70FFFFFF);
        }
        cameraButtons.invalidate();

        cameraButton = findViewById(R.id.take_picture_button);
        cameraButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                takePicture();
            }
        });

        // Paired with the unregister call in onDestroy; events arrive in stateChanged.
        Control.getInstance().getAccountControl().registerListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // All three keys fall through to the same capture and return true, so the key is
            // consumed and not passed on.
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                takePicture();

            return true;

            default:
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause()
    {
        Log.d("TakePictureActivity", "onPause() called!");
        super.onPause();

        // The camera is given up whenever the activity leaves the foreground; onResume opens it
        // again.
        releaseCamera(false);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Log.d("TakePictureActivity", "onResume() called!");
        try
        {
            // Opens a camera only when none is held, so no second open happens; a failure shows
            // the error dialog, which closes the screen.
            if (camera == null)
            {
                camera = Camera.open();
            }
        }
        catch (Exception e)
        {
            Log.e("CameraView", "Problem creating the Camera object...", e);
            releaseCamera(true);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Starts an analytics session, ended in onStop, and logs that this screen was opened.
        FlurryLogger.getInstance().onStartSession(this);
        FlurryLogger.getInstance().onEvent(FlurryLogger.EventType.ACT_TAKE_PICTURE);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        FlurryLogger.getInstance().onEndSession(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        Log.d("TakePictureActivity", "onDestroy() called!");

        Control.getInstance().getAccountControl().unregisterListener(this);

        releaseCamera(false);
    }

    private void takePicture()
    {
        // The button's enabled state works as a busy flag: it stays off from the capture request
        // until the confirmation dialog is cancelled, so repeated clicks or key presses start no
        // second capture.
        if ((camera != null) && (cameraButton.isEnabled()))
        {
            cameraButton.setEnabled(false);
            camera.takePicture(this, this, this);
        }
    }

    /**
     * Always clears the field so later callbacks see no camera; with unexpected set, an error
     * dialog is shown whose button and whose dismissal both finish the activity.
     */
    private void releaseCamera(boolean unexpected)
    {
        if (camera != null)
        {
            camera.release();
        }
        camera = null;

        if (unexpected == true)
        {
            AlertDialog errorDialog = new AlertDialog.Builder(this).create();
            errorDialog.setTitle(R.string.dialog_error_title_oops);
            errorDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            TakePictureActivity.this.finish();
                        }
                    });
            errorDialog.setMessage(getResources().getString(R.string.dialog_camera_error_msg));

            // Finishing on dismissal too means the screen closes however the dialog goes away, not
            // only through its button.
            errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    TakePictureActivity.this.finish();
                }
            });

            errorDialog.show();
        }
    }

    public void onShutter()
    {
        Log.d("TakePictureActivity", "onShutter called");
    }

    public void onPictureTaken(final byte[] data, final Camera camera)
    {
        if (data != null)
        {
            // The first pass crops to a centred square and scales it to 200 per side; the second
            // gets a square of at most 200, so its scale is 1 and it neither crops nor shrinks,
            // only decoding and re-encoding at quality 80. A null result means decoding failed and
            // no dialog appears.
            final byte[] modifiedData = resizeCropImage(resizeCropImage(data, PICTURE_SIZE), PICTURE_SIZE);
            if (modifiedData == null)
            {
                return;
            }
            ImageView imageView = new ImageView(this.getBaseContext());
            Bitmap probePicture = createPictureBitmap(modifiedData);
            imageView.setImageBitmap(probePicture);

            // Yes stores the JPEG and closes, no just closes; cancelling, such as with the back
            // key, restarts the preview, which stops after a capture, and enables the button again
            // so another picture can be taken.
            new AlertDialog.Builder(this).setTitle(R.string.dialog_set_display_picture_title).setView(imageView)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            Control.getInstance().getAccountControl().setDisplayPicture(modifiedData);
                            finish();
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            finish();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        public void onCancel(DialogInterface dialog)
                        {
                            if (TakePictureActivity.this.camera != null)
                            {
                                TakePictureActivity.this.camera.startPreview();
                            }
                            cameraButton.setEnabled(true);
                        }
                    }).show();
        }
    }

    public void stateChanged(AccountEvent event)
    {
        switch (event.getType())
        {
            case EA_SET_DISPLAY_PICTURE_OK:
            case EA_SET_DISPLAY_PICTURE_FAILED:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Finds the getter named by method through reflection, for example "getSupportedPictureSizes",
     * sorts its list in place from smallest area up and lets getOptimalSize choose. Returns null
     * below API level 5, when the lookup or call fails or gives null, or when no size qualifies.
     */
    private Camera.Size getPreferredSupportedSize(Camera.Parameters parameters,
                                                  String method, int width, int height)
    {
        Camera.Size size = null;
        List<Camera.Size> list = null;

        if (apiLevel >= 5)
        {
            // Looked up by reflection: these getters do not exist on older API levels
            try
            {
                Method m = parameters.getClass().getMethod(method);
                list = (List<Camera.Size>)m.invoke(parameters);

            } catch (Exception e)
            {
                Log.e("CameraView", "Method: " + method + " not valid!", e);
            }

            if (list != null)
            {
                // Ascending by area
                Collections.sort(list, new Comparator<Camera.Size>()
                {
                    @Override
                    public int compare(Camera.Size s1, Camera.Size s2)
                    {
                        // Compares by area, so 320x240 (76800) sorts before 640x480 (307200).
                        return (s1.height * s1.width) - (s2.height * s2.width);
                    }
                });

                size = getOptimalSize(list, width, height);
            }
        }

        return size;
    }

    /**
     * As the list is sorted by area, the first pass returns the smallest size whose aspect ratio
     * is within 0.05 of width/height and whose sides are both at least 200; the second pass drops
     * the ratio test. For an 800x480 surface (ratio 1.667), 640x480 (1.333) is skipped and 800x480
     * is taken. Returns null if no size reaches 200 on both sides.
     */
    private Camera.Size getOptimalSize(final List<Camera.Size> list, final int width, final int height)
    {
        Camera.Size optimal = null;
        final double ASPECT_TOLERANCE = 0.05;
        double targetRatio = (double)width / height;

        if (list != null)
        {
            for (Camera.Size size : list)
            {
                double ratio = (double) size.width / size.height;
                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                {
                    continue;
                }
                if (size.height >= MIN_DIMENSIONS && size.width >= MIN_DIMENSIONS)
                {
                    optimal = size;
                    break;
                }
            }

            if (optimal == null)
            {
                for (Camera.Size size : list)
                {
                    if (size.height >= MIN_DIMENSIONS && size.width >= MIN_DIMENSIONS)
                    {
                        optimal = size;
                        break;
                    }
                }
            }
        }

        return optimal;
    }

    private byte[] resizeCropImage(byte[] data, int widthHeight)
    {
        ByteArrayOutputStream byteArrayOutputStream = null;
        byte[] result = null;
        Bitmap croppedBitmap = null;

        Bitmap sourceBitmap = createPictureBitmap(data);

        if (sourceBitmap != null)
        {
            int side = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());
            int maxSide = Math.max(sourceBitmap.getWidth(), sourceBitmap.getHeight());

            // A 2048x1536 image gives side 1536 and scale 200 / 1536, about 0.13, so the square
            // ends up 200x200; images whose shorter side is under 200 keep scale 1 and stay at
            // their own size.
            float scalePercentage = side < widthHeight ? 1.0f : (float)widthHeight / (float)side;
            Matrix transformation = new Matrix();
            transformation.postScale(scalePercentage, scalePercentage);

            // The crop offset goes on the longer axis: for 2048x1536, cropGap is (2048 - 1536) / 2
            // = 256, giving x = 256 and y = 0; a square image gives zero for both.
            int cropGap = (int) ((maxSide - side) / 2);
            int x = sourceBitmap.getWidth() > sourceBitmap.getHeight() ? cropGap : 0;
            int y = sourceBitmap.getWidth() < sourceBitmap.getHeight() ? cropGap : 0;

            // Cuts the side x side square at (x, y) and applies the scale in one step; the last
            // argument turns on filtering while scaling.
            croppedBitmap = Bitmap.createBitmap((sourceBitmap), x, y, side, side, transformation, true);
        }

        if (sourceBitmap != null)
        {
            try
            {
                byteArrayOutputStream = new ByteArrayOutputStream();
                // Quality 80 on a 0 to 100 scale; result stays null if compression reports
                // failure.
                if (croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 80 /* TODO:Parametrize me*/, byteArrayOutputStream))
                {
                    result = byteArrayOutputStream.toByteArray();
                }
            }
            finally
            {
                if (byteArrayOutputStream != null)
                {
                    try
                    {
                        byteArrayOutputStream.close();
                    }
                    catch (IOException e)
                    {
                        // ignored
                    }
                }
            }
        }

        return result;
    }

    private static Bitmap createPictureBitmap(byte[] data)
    {
        if (data == null)
        {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565; // 16 bpp instead of 32 bpp ARGB_8888
        // Asks the runtime for a garbage collection before decoding a full camera image.
        System.gc();
        // Returns null when the bytes cannot be decoded, which callers treat as no picture.
        Bitmap probePicture = BitmapFactory.decodeByteArray(data, 0, data.length, options);

        return probePicture;
    }

    /**
     * Picture and preview sizes are both matched to the surface's dimensions; each is kept at the
     * camera's default when no size is found. The parameters are applied before startPreview, and
     * nothing happens without a camera.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        if (camera == null)
        {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();

        Camera.Size preview = getPreferredSupportedSize(parameters, "getSupportedPictureSizes", width, height);
        if (preview != null)
        {
            Log.d("CameraView", "pictureSize -->" + preview.width + "x" + preview.height);
            parameters.setPictureSize(preview.width, preview.height);
        }

        Camera.Size previewSize = getPreferredSupportedSize(parameters, "getSupportedPreviewSizes", width, height);
        if (previewSize != null)
        {
            Log.d("CameraView", "previewSize -->" + previewSize.width + "x" + previewSize.height);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }

        if (apiLevel < 5)
        {
            // Old API levels have no orientation setter, so the raw parameter key is set as a
            // string.
            parameters.set("orientation", "landscape");
        }

        // JPEG output is what resizeCropImage decodes with BitmapFactory.
        parameters.setPictureFormat(PixelFormat.JPEG);
        camera.setParameters(parameters);

        camera.startPreview();
    }

    public void surfaceCreated(SurfaceHolder holder)
    {
        try
        {
            // If onResume could not open a camera, this call on a null field throws, and the catch
            // shows the error dialog.
            camera.setPreviewDisplay(holder);
        }
        catch (Exception e)
        {
            Log.e("CameraView", "Problem on surfaceCreated", e);
            releaseCamera(true);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder)
    {
        Log.d("CameraView", "surfaceDestroyed() called!");
        if (camera != null)
        {
            // The preview is stopped before release; with no camera held this does nothing.
            camera.stopPreview();
            releaseCamera(false);
        }
    }
}
