/*
 * Converts each PlaceMarker's latitude, longitude and elevation into metres east, north and up
 * from the device's fix. It passes that point through the matrix last given to updateRotation and
 * maps the result to view pixels. Each setter replaces one input and invalidates, so onDraw and
 * onTouchEvent always project from the latest marker list, fix and matrix. Hit testing repeats the
 * same projection, so a tap matches what onDraw shows for those inputs. A hit reports the marker's
 * index in the list to LocationServiceArgumentReality.
 */
package arview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.opengl.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.obdania.locationdemonative.LocationServiceArgumentReality;
import com.obdania.locationdemonative.R;

import java.util.ArrayList;

import markers.PlaceMarker;

/**
 * Draws each place's marker and name where the place falls in the camera's view, from the
 * device's location and the rotated projection matrix. A tap on a drawn marker returns its place.
 */
public class RadarOverlay extends View {
    /**
     * The mean Earth radius in metres, used to turn angle differences into ground distances.
     */
    private static final double EARTH_RADIUS = 6371000;
    /**
     * The drawn radius in pixels. A tap counts within twice this, 48 px.
     */
    private static final float MARKER_RADIUS = 24f;
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG), textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<PlaceMarker> markers = new ArrayList<>();
    /**
     * The matrix starts as all zeros, so every point projects with w 0 and nothing is drawn or hit
     * until the first rotation arrives.
     */
    private float[] rotatedProjectionMatrix = new float[16];
    private Location location;

    public RadarOverlay(Context context) {
        super(context);
        markerPaint.setColor(getResources().getColor(R.color.marker, null));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(36f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setShadowLayer(4f, 0f, 0f, Color.BLACK);
    }

    public void setMarkers(ArrayList<PlaceMarker> markers) {
        this.markers = markers;
        invalidate();
    }

    public void updateLocation(Location location) {
        this.location = location;
        invalidate();
    }

    public void updateRotation(float[] rotatedProjectionMatrix) {
        this.rotatedProjectionMatrix = rotatedProjectionMatrix;
        invalidate();
    }

    /**
     * The marker's place on the screen, or null when there is no location yet or the place is not
     * in front of the camera. East, north and height are metres from the device.
     */
    private float[] project(PlaceMarker marker) {
        if (location == null)
            return null;
        // This treats the ground as flat near the device: the angle difference in radians times
        // the radius. For example, 0.004 degrees of latitude is about 0.0000698 rad, and times
        // 6371000 that is roughly 445 m north.
        double north = Math.toRadians(marker.getLatitude() - location.getLatitude()) * EARTH_RADIUS;
        // East distances shrink with the cosine of the device's latitude because meridians
        // converge. At 21.5 degrees the factor is about 0.93.
        double east = Math.toRadians(marker.getLongitude() - location.getLongitude()) * EARTH_RADIUS
                * Math.cos(Math.toRadians(location.getLatitude()));
        // This is a homogeneous point with w 1. A marker whose elevation was never set counts as
        // 0, so its height becomes minus the device's altitude.
        float[] world = {(float) east, (float) north, (float) (marker.getElevation() - location.getAltitude()), 1f};
        float[] clip = new float[4];
        Matrix.multiplyMV(clip, 0, rotatedProjectionMatrix, 0, world, 0);
        // A w of zero or below means the point is at or behind the camera, so it is neither drawn
        // nor tappable.
        if (clip[3] <= 0)
            return null;
        // This is the perspective divide, then normalised coordinates from -1 to 1 mapped to
        // pixels with y flipped. An x and y of 0 land at the view's centre, and a y of 1 lands on
        // the top edge.
        return new float[]{(1 + clip[0] / clip[3]) / 2 * getWidth(), (1 - clip[1] / clip[3]) / 2 * getHeight()};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (PlaceMarker marker : markers) {
            float[] point = project(marker);
            if (point != null) {
                canvas.drawCircle(point[0], point[1], MARKER_RADIUS, markerPaint);
                // The text's baseline sits one and a half radii above the dot's centre, so the
                // name clears the dot.
                canvas.drawText(marker.getName(), point[0], point[1] - MARKER_RADIUS * 1.5f, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down event is handled. A miss returns false, so this view receives nothing more
        // of that gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < markers.size(); i++) {
                float[] point = project(markers.get(i));
                // The first marker in list order within 48 px of the touch wins, even where drawn
                // markers overlap.
                if (point != null && Math.hypot(event.getX() - point[0], event.getY() - point[1]) <= MARKER_RADIUS * 2) {
                    // The index passed is the marker's position in the list last given to
                    // setMarkers.
                    LocationServiceArgumentReality.instance.returnPlace(i);
                    return true;
                }
            }
        }
        return false;
    }
}
