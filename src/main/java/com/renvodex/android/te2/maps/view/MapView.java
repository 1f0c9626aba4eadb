/*
 * Draws overlays on top of a SubsamplingScaleImageView. After the library draws the image, onDraw
 * turns each stored normalized Position into image pixels (the fraction times the source size) and
 * then into view pixels, and paints the walking path, the markers and the user's position. Setters
 * copy their input and invalidate. Single taps go through a GestureDetector to select the nearest
 * marker, and every scale or centre change is reported together with its origin. While the image
 * is not ready, camera methods fall back to immediate moves or to a reset; mapReadyLiveData turns
 * true once the image is ready.
 */
package com.renvodex.android.te2.maps.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.renvodex.android.te2.maps.poi.MapPoiWrapper;
import com.renvodex.te2.core.model.Position;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The venue map: the map image, zoomable and pannable, with the POI markers, the highlighted and
 * landmark POIs, the selected POI, the user's position with its heading and a walking path drawn on
 * it. Positions are fractions of the image's width and height (0..1).
 */
public class MapView extends SubsamplingScaleImageView {

    private static final String ASSET_PREFIX = "file:///android_asset/";
    /**
     * Sizes in dp are multiplied by density: at density 2 a 28 dp marker is 56 px across.
     */
    private static final float MARKER_DP = 28f;
    private static final float SELECTED_MARKER_DP = 40f;
    /**
     * A tap selects a marker only if the marker's centre lies within this distance, which is 48 px
     * at density 2.
     */
    private static final float TAP_SLOP_DP = 24f;

    /** A tap on a marker (the wrapper) or on the map away from them (null). */
    public interface OnPoiSelectedListener {
        void onPoiSelected(MapPoiWrapper selectedPoi);
    }

    /** The scale or centre changed, by the user or by the code. */
    public interface OnMapMovedListener {
        void onMapMoved(float scale, PointF center);
    }

    /** The user dragged or flung the map. */
    public interface OnPanListener {
        void onPan();
    }

    private final float density;
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint positionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final MutableLiveData<Boolean> mapReadyLiveData = new MutableLiveData<>();

    /**
     * The setters replace these lists with copies and never mutate them, so later changes to a
     * caller's list do not show until the list is set again.
     */
    private List<MapPoiWrapper> pois = Collections.emptyList();
    private List<MapPoiWrapper> highlightedPois = Collections.emptyList();
    private List<MapPoiWrapper> landmarkPois = Collections.emptyList();
    private MapPoiWrapper selectedPoi;
    private Position currentPosition;
    private float currentPositionOrientation;
    private List<Position> walkingPath = Collections.emptyList();

    private OnPoiSelectedListener onPoiSelectedListener;
    private OnMapMovedListener onMapMovedListener;
    private OnPanListener onPanListener;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(5 * density);
        pathPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        positionPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        // onSingleTapConfirmed fires only once a double tap is ruled out, so the library's
        // double-tap zoom does not also select a marker.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
        // Scale and centre changes from gestures, animations and code all go through onMoved,
        // together with their origin.
        setOnStateChangedListener(new OnStateChangedListener() {
            @Override
            public void onScaleChanged(float newScale, int origin) {
                onMoved(origin);
            }

            @Override
            public void onCenterChanged(PointF newCenter, int origin) {
                onMoved(origin);
            }
        });
    }

    public LiveData<Boolean> getMapReadyLiveData() {
        return mapReadyLiveData;
    }

    public boolean isMapReady() {
        return isReady();
    }

    @Override
    protected void onReady() {
        super.onReady();
        mapReadyLiveData.setValue(true);
    }

    /**
     * Shows the image at imageUri (an asset, file or content address), with the preview at
     * previewUri while the full image loads. The preview is left out when the full image's size
     * cannot be read, as the view needs it to place a preview.
     */
    public void setImage(String imageUri, String previewUri) {
        // Without an image address the call does nothing and the current image stays.
        if (imageUri == null) {
            return;
        }
        ImageSource image = ImageSource.uri(imageUri);
        // The size is read only when there is a preview to place.
        int[] size = previewUri == null ? null : sizeOf(imageUri);
        if (size != null) {
            setImage(image.dimensions(size[0], size[1]), ImageSource.uri(previewUri));
        } else {
            setImage(image);
        }
    }

    private int[] sizeOf(String uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding bounds only fills outWidth and outHeight from the image header, without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        try (InputStream in = uri.startsWith(ASSET_PREFIX)
                ? getContext().getAssets().open(uri.substring(ASSET_PREFIX.length()))
                : getContext().getContentResolver().openInputStream(Uri.parse(uri))) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        }
        // An undecodable stream leaves both sizes at -1, so it also yields null.
        return options.outWidth > 0 && options.outHeight > 0 ? new int[]{options.outWidth, options.outHeight} : null;
    }

    public void setOnPoiSelectedListener(OnPoiSelectedListener listener) {
        onPoiSelectedListener = listener;
    }

    public void setOnMapMovedListener(OnMapMovedListener listener) {
        onMapMovedListener = listener;
    }

    public OnPanListener getOnPanListener() {
        return onPanListener;
    }

    public void setOnPanListener(OnPanListener listener) {
        onPanListener = listener;
    }

    public void showPois(List<MapPoiWrapper> pois) {
        this.pois = pois == null ? Collections.<MapPoiWrapper>emptyList() : new ArrayList<>(pois);
        invalidate();
    }

    public void showHighlightedPois(List<MapPoiWrapper> pois) {
        highlightedPois = pois == null ? Collections.<MapPoiWrapper>emptyList() : new ArrayList<>(pois);
        invalidate();
    }

    public void setLandmarkPoi(List<MapPoiWrapper> pois) {
        landmarkPois = pois == null ? Collections.<MapPoiWrapper>emptyList() : new ArrayList<>(pois);
        invalidate();
    }

    public void setSelectedPoi(MapPoiWrapper poi) {
        selectedPoi = poi;
        invalidate();
    }

    /** The user's position, or null to take the marker off the map. */
    public void setCurrentPosition(Position position) {
        currentPosition = position;
        invalidate();
    }

    /** The user's heading in radians, clockwise from the top of the map. */
    public void setCurrentPositionOrientation(float orientationInRadians) {
        currentPositionOrientation = orientationInRadians;
        invalidate();
    }

    public void showWalkingPath(List<Position> path) {
        walkingPath = path == null ? Collections.<Position>emptyList() : new ArrayList<>(path);
        invalidate();
    }

    /** Centres on the user's position, or on the whole map when it is not known. */
    public void centerMapToCurrentPositionFab(boolean animate) {
        // A missing position, or an image whose size is not known yet, gives no target, and the
        // call falls back to recenterMap.
        PointF target = currentPosition == null ? null : toSource(currentPosition);
        if (target == null) {
            recenterMap();
        } else if (animate && isReady()) {
            AnimationBuilder animation = animateCenter(target);
            if (animation != null) animation.start();
        } else {
            setScaleAndCenter(getScale(), target);
        }
    }

    /**
     * Goes back to the scale and centre last seen for the venue when there are any, otherwise
     * centres on the user's position.
     */
    public void centerMapToCurrentPosition(boolean animate, Map<String, PointF> lastPositionMap,
                                           Map<String, Float> lastVenueZoom, String venueId) {
        PointF lastCenter = lastPositionMap == null ? null : lastPositionMap.get(venueId);
        Float lastZoom = lastVenueZoom == null ? null : lastVenueZoom.get(venueId);
        // Both the centre and the zoom must be stored for this venue; having only one of them
        // falls back to the user's position.
        if (lastCenter != null && lastZoom != null) {
            animateScaleAndCenterOnReady(lastZoom, lastCenter);
        } else {
            centerMapToCurrentPositionFab(animate);
        }
    }

    /** Shows the highlighted POIs all at once, or the whole map when none are highlighted. */
    public void recenterMap() {
        // Before the image is ready the source size is unknown, so there is nothing to fit.
        if (!isReady()) {
            return;
        }
        List<MapPoiWrapper> shown = highlightedPois.isEmpty() ? Collections.<MapPoiWrapper>emptyList() : highlightedPois;
        // The bounds start inverted. If no POI gives a point they stay inverted, and minX then
        // exceeds maxX.
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (MapPoiWrapper wrapper : shown) {
            PointF p = toSource(wrapper.getPoi().getPosition());
            if (p == null) continue;
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        // With no highlighted POI placed, the view returns to the library's starting scale and
        // centre.
        if (minX > maxX) {
            resetScaleAndCenter();
            return;
        }
        // Leaves room for one selected-marker width on each side, 160 px in all at density 2.
        float margin = 2 * SELECTED_MARKER_DP * density;
        // The scale is the smaller of the width fit and the height fit. Example: a 1080 by 1920
        // view at density 2, with POIs at source (1000, 2000) and (3000, 2500), gives
        // min(920/2000, 1760/500) = 0.46, centred on (2000, 2250). The 1-pixel floor keeps a
        // single POI, or POIs lying in a line, from dividing by zero.
        float scale = Math.min((getWidth() - margin) / Math.max(maxX - minX, 1f), (getHeight() - margin) / Math.max(maxY - minY, 1f));
        // Clamping to the library's limits turns the huge scale of a single POI into the maximum
        // scale.
        scale = Math.max(getMinScale(), Math.min(getMaxScale(), scale));
        animateScaleAndCenterOnReady(scale, new PointF((minX + maxX) / 2, (minY + maxY) / 2));
    }

    /** Moves to the scale and centre given, at once while the image is still loading. */
    public void animateScaleAndCenterOnReady(float scale, PointF center) {
        // The library gives no animation before the image is ready, and setScaleAndCenter then
        // makes the move without one.
        AnimationBuilder animation = isReady() ? animateScaleAndCenter(scale, center) : null;
        if (animation != null) {
            animation.start();
        } else {
            setScaleAndCenter(scale, center);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector watches every event for taps, but its result is ignored so that the library
        // still handles pan and zoom.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    private void onMoved(int origin) {
        // Nothing is reported while the library has no centre yet.
        if (onMapMovedListener != null && getCenter() != null) {
            onMapMovedListener.onMapMoved(getScale(), getCenter());
        }
        // Only moves from a touch drag or a fling count as a pan; animations and code-driven moves
        // do not.
        if (onPanListener != null && (origin == ORIGIN_TOUCH || origin == ORIGIN_FLING)) {
            onPanListener.onPan();
        }
    }

    /** Selects the marker nearest to the tap within reach, or none. */
    private void onTap(float x, float y) {
        // Before the image is ready, taps are ignored and the selection is kept.
        if (!isReady()) return;
        MapPoiWrapper nearest = null;
        // best starts at the slop, so only markers within reach qualify, and each closer marker
        // narrows it further. Because the test is <=, a tie goes to the later marker, so a
        // landmark wins over a plain POI at the same spot.
        float best = TAP_SLOP_DP * density;
        for (MapPoiWrapper wrapper : allMarkers()) {
            PointF p = toView(wrapper.getPoi().getPosition());
            if (p == null) continue;
            float distance = (float) Math.hypot(p.x - x, p.y - y);
            if (distance <= best) {
                best = distance;
                nearest = wrapper;
            }
        }
        // A tap with no marker in reach clears the selection and reports null.
        setSelectedPoi(nearest);
        if (onPoiSelectedListener != null) {
            onPoiSelectedListener.onPoiSelected(nearest);
        }
    }

    private List<MapPoiWrapper> allMarkers() {
        // This order decides ties in onTap: plain POIs first, then highlighted POIs, then landmark
        // POIs.
        List<MapPoiWrapper> all = new ArrayList<>(pois);
        all.addAll(highlightedPois);
        all.addAll(landmarkPois);
        return all;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Overlays wait for the image, because positions cannot be mapped to the view before it is
        // ready.
        if (!isReady()) {
            return;
        }
        // The paint order sets what lies on top: path, landmarks, plain POIs, highlighted POIs,
        // the enlarged selected POI, and last the user's position.
        drawWalkingPath(canvas);
        for (MapPoiWrapper wrapper : landmarkPois) drawMarker(canvas, wrapper, MARKER_DP, Color.DKGRAY);
        for (MapPoiWrapper wrapper : pois) drawMarker(canvas, wrapper, MARKER_DP, Color.rgb(0x43, 0xA0, 0x47));
        for (MapPoiWrapper wrapper : highlightedPois) drawMarker(canvas, wrapper, MARKER_DP, Color.rgb(0xFB, 0x8C, 0x00));
        if (selectedPoi != null) drawMarker(canvas, selectedPoi, SELECTED_MARKER_DP, Color.rgb(0xE5, 0x39, 0x35));
        drawCurrentPosition(canvas);
    }

    private void drawWalkingPath(Canvas canvas) {
        Path path = new Path();
        boolean first = true;
        for (Position position : walkingPath) {
            PointF p = toView(position);
            // Points that cannot be mapped are skipped, and the line joins the points on either
            // side of them.
            if (p == null) continue;
            if (first) path.moveTo(p.x, p.y); else path.lineTo(p.x, p.y);
            first = false;
        }
        if (!first) canvas.drawPath(path, pathPaint);
    }

    private void drawMarker(Canvas canvas, MapPoiWrapper wrapper, float sizeDp, int color) {
        PointF p = toView(wrapper.getPoi().getPosition());
        if (p == null) return;
        // half is the circle's radius: 28 dp at density 2 gives 28 px.
        float half = sizeDp * density / 2;
        // A wrapper without a loaded drawable is drawn as the coloured circle alone.
        Drawable icon = wrapper.getDrawable() == null ? null : wrapper.getDrawable().second;
        markerPaint.setColor(color);
        canvas.drawCircle(p.x, p.y, half, markerPaint);
        if (icon != null) {
            // The icon is inset by 30% of the radius on each side: with a 28 px radius it sits 8
            // px in, leaving a 40 px square.
            int inset = (int) (half * 0.3f);
            icon.setBounds((int) (p.x - half) + inset, (int) (p.y - half) + inset, (int) (p.x + half) - inset, (int) (p.y + half) - inset);
            icon.draw(canvas);
        }
    }

    private void drawCurrentPosition(Canvas canvas) {
        PointF p = toView(currentPosition);
        if (p == null) return;
        float radius = 8 * density;
        // A faint halo of 2.5 times the radius is drawn first. Alpha is then restored to full,
        // because the same paint draws the dot and the arrow.
        positionPaint.setAlpha(60);
        canvas.drawCircle(p.x, p.y, radius * 2.5f, positionPaint);
        positionPaint.setAlpha(255);
        canvas.drawCircle(p.x, p.y, radius, positionPaint);
        // The arrow points up in its own frame, with its tip 2.5 radii from the centre and its
        // base one radius out, so rotating the canvas turns it about the position.
        Path heading = new Path();
        heading.moveTo(0, -radius * 2.5f);
        heading.lineTo(-radius, -radius);
        heading.lineTo(radius, -radius);
        heading.close();
        canvas.save();
        canvas.translate(p.x, p.y);
        // Positive canvas rotation is clockwise, which matches the heading: pi/2 turns the arrow
        // to point right.
        canvas.rotate((float) Math.toDegrees(currentPositionOrientation));
        canvas.drawPath(heading, positionPaint);
        // restore undoes the translate and the rotate, so later drawing is not shifted.
        canvas.restore();
    }

    private PointF toSource(Position position) {
        // Returns null when the position is missing or the image size is not known yet.
        if (position == null || getSWidth() <= 0 || getSHeight() <= 0) return null;
        // Fractions times source pixels: (0.5, 0.25) on a 4000 by 3000 image is (2000, 750).
        return new PointF((float) (position.x * getSWidth()), (float) (position.y * getSHeight()));
    }

    private PointF toView(Position position) {
        PointF source = toSource(position);
        // sourceToViewCoord applies the current scale and pan to reach view pixels.
        return source == null ? null : sourceToViewCoord(source);
    }
}
