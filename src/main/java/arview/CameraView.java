/*
 * Ties a Camera's preview to the holder of a SurfaceView, which calls back into this class, and
 * the camera may arrive before or after the surface exists. surfaceCreated starts the preview only
 * when both are present, and surfaceDestroyed stops it. getProjectionMatrix does not depend on the
 * camera and reads only the display size. The class overrides no drawing.
 */
package arview;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.Matrix;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

/**
 * Keeps the camera's preview on the given SurfaceView while the surface lives, and gives the
 * projection matrix of the camera's view.
 */
public class CameraView extends View implements SurfaceHolder.Callback {
    /**
     * FIELD_OF_VIEW is the vertical view in degrees. Points nearer than NEAR or farther than FAR
     * fall outside the clip volume, in the units of the points fed through the matrix.
     */
    private static final float FIELD_OF_VIEW = 60f, NEAR = 0.5f, FAR = 10000f;
    private final SurfaceHolder surfaceHolder;
    private Camera camera;
    private float[] projectionMatrix;

    public CameraView(Context context, SurfaceView preview) {
        super(context);
        this.surfaceHolder = preview.getHolder();
        this.surfaceHolder.addCallback(this);
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
        // If the surface is already valid, its surfaceCreated call has already come, perhaps with
        // no camera set, so it is replayed here to start the preview.
        if (camera != null && surfaceHolder.getSurface().isValid())
            surfaceCreated(surfaceHolder);
    }

    /**
     * The matrix is made on the first call, for the screen's aspect ratio, and kept.
     */
    public float[] getProjectionMatrix() {
        if (projectionMatrix == null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            projectionMatrix = new float[16];
            // The aspect is width over height, so a 1080 by 1920 pixel screen gives 0.5625.
            // perspectiveM fills a column-major 4x4 matrix.
            Matrix.perspectiveM(projectionMatrix, 0, FIELD_OF_VIEW, (float) metrics.widthPixels / metrics.heightPixels, NEAR, FAR);
        }
        return projectionMatrix;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                // A failed preview setup is only logged, and the preview does not start.
                Log.e("CameraView", e.getMessage());
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops; the camera is not released here.
        if (camera != null)
            camera.stopPreview();
    }
}
