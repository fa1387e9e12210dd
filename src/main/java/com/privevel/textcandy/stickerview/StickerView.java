/*
 * Builds a movable sticker from an inflated layout holding an image and two handles. The image
 * gets a drag listener and a tap listener that tells single from double taps, the scale handle a
 * ScaleRotateTouchListener, and the delete handle a click that notifies the listener and removes
 * the view. setSticker sizes the image and lays it and the handles out centered in a square as
 * wide as the screen. getTMatrix saves the image's size, margins and rotation as a string and
 * setTMatrix restores them and re-places the handles, while colour and alpha are applied to the
 * image's drawable.
 */
package com.privevel.textcandy.stickerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.privevel.textcandy.R;

public class StickerView extends FrameLayout {


    public interface StickerListener {
        void onAttached(StickerView thiz);

        void onDoubleTap(StickerView thiz);

        void onDelete(StickerView thiz);

        void onSingleTap(StickerView thiz);
    }

    private FrameLayout root;
    private AppCompatImageView imageView, scaleHandle, deleteHandle;
    /**
     * Pixel sizes: the sticker starts at 200 dp and the handles are 30 dp square.
     */
    private float handleWidth, handleHeight, stickerWidth, stickerHeight;
    /**
     * Both hold the screen width, so children are centered in a square of that side.
     */
    private int displayWidth, displayHeight;
    private Drawable imageDrawable;
    private String imagePath;
    /**
     * Kept for the getters; setAlpha and setColor also push them to the drawable.
     */
    private int alpha = 255;
    private int color = 0;

    private StickerListener listener;
    private ScaleRotateTouchListener transformListener;
    private Context context;

    public StickerView(Context context) {
        this(context, null, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        // Pixels per dp, e.g. 3 on a 480 dpi screen, so the default sticker is 600 px.
        float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());

        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();

        displayWidth = 0;
        displayHeight = 0;
        displayWidth = displayHeight = displayMetrics.widthPixels;
        stickerHeight = stickerWidth = 200 * density;
        handleWidth = density * 30;
        handleHeight = handleWidth;
        root = this;
        LayoutInflater.from(context).inflate(R.layout.test_image_view, this, true);
        scaleHandle = root.findViewById(R.id.scale);
        deleteHandle = root.findViewById(R.id.delete);
        imageView = root.findViewById(R.id.view);
        imageView.setOnTouchListener(new MultiViewDragListener(scaleHandle, deleteHandle));
        this.transformListener = new ScaleRotateTouchListener(imageView, deleteHandle);
        scaleHandle.setOnTouchListener(transformListener);
        deleteHandle.setOnClickListener(this::onDeleteClicked);
        imageView.setOnClickListener(new DoubleClickListener() {

            @Override
            public void onDoubleClick(View v) {
                if (listener != null) {
                    listener.onDoubleTap(StickerView.this);
                }
            }

            @Override
            public void onSingleClick(View v) {
                if (listener != null) {
                    listener.onSingleTap(StickerView.this);
                }
                // A single tap also shows the handles and border; hideControls takes them away.
                showControls();
            }
        });
        init();
    }
    // inits

    private void init() {

    }

    /**
     * The parent must be a RelativeLayout, or the cast throws after the listener has already been
     * told.
     */
    private void onDeleteClicked(View v) {
        if (listener != null) {
            listener.onDelete(this);
        }
        ((RelativeLayout) getParent()).removeView(this);
    }

    /**
     * Set to true by the first measure pass that finds layout params, then left true.
     */
    private boolean laidOut = false;
    // events

    private void markLaidOut(int parentWidth, int parentHeight) {
        if (getLayoutParams() != null && !laidOut) {
            laidOut = true;
        }
    }

    /**
     * Centers the image in a pw by ph area and centers each handle on a corner, scale on
     * bottom-right and delete on top-left. Example: pw 1080 and a 300 px sticker give left 390,
     * and with 30 px handles the scale handle's left is 390 + 300 - 15 = 675.
     */
    private void layoutChildren(int pw, int ph) {

        // The drawable is set here, so setAlpha and setColor, which read it back, need setSticker
        // first.
        if (imageDrawable != null) {
            imageView.setImageDrawable(imageDrawable);
        }

        FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        imageParams.width = (int) stickerWidth;
        imageParams.height = (int) stickerHeight;

        int left = pw / 2 - imageParams.width / 2;
        int top = ph / 2 - imageParams.height / 2;

        imageParams.leftMargin = left;
        imageParams.topMargin = top;

        imageView.setLayoutParams(imageParams);

        // scale and translate scale handle
        FrameLayout.LayoutParams scaleHandleParams = (FrameLayout.LayoutParams) scaleHandle.getLayoutParams();
        scaleHandleParams.width = (int) handleWidth;
        scaleHandleParams.height = (int) handleHeight;
        scaleHandleParams.leftMargin = (int) (imageParams.leftMargin + stickerWidth - handleWidth / 2f);
        scaleHandleParams.topMargin = (int) (imageParams.topMargin + stickerHeight - handleHeight / 2f);
        scaleHandle.setLayoutParams(scaleHandleParams);

        FrameLayout.LayoutParams deleteHandleParams = (FrameLayout.LayoutParams) deleteHandle.getLayoutParams();
        deleteHandleParams.width = (int) handleWidth;
        deleteHandleParams.height = (int) handleHeight;
        deleteHandleParams.leftMargin = (int) (imageParams.leftMargin - handleWidth / 2f);
        deleteHandleParams.topMargin = (int) (imageParams.topMargin - handleHeight / 2f);
        deleteHandle.setLayoutParams(deleteHandleParams);
    }

    public void hideControls() {
        deleteHandle.setVisibility(INVISIBLE);
        scaleHandle.setVisibility(INVISIBLE);
        imageView.setBackgroundDrawable(null);
    }

    public int getColor() {
        return this.color;
    }

    public int getColorAlpha() {
        return alpha;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    /**
     * Produces e.g. w:300,h:300,l:390,t:390,r:45.0; setTMatrix reads the fields back by position.
     */
    public String getTMatrix() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        return "w:" + lp.width + ",h:" + lp.height + ",l:" + lp.leftMargin + ",t:" + lp.topMargin + ",r:" + imageView.getRotation();
    }

    public void removeFromParent() {
        if (listener != null) {
            listener.onDelete(this);
        }
        ((RelativeLayout) getParent()).removeView(this);
    }

    public void moveToFront() {
        bringToFront();
    }

    public void setSticker(Drawable drawable, String path) {
        imageDrawable = drawable;
        imagePath = path;
        // A fixed 300 px, not scaled by density like the constructor's 200 dp default.
        stickerWidth = 300;
        stickerHeight = 300;
        layoutChildren(displayWidth, displayHeight);
    }

    public void showControls() {
        deleteHandle.setVisibility(VISIBLE);
        scaleHandle.setVisibility(VISIBLE);
        imageView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.sticker_border));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        markLaidOut(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * An int overload, apart from View.setAlpha(float): it sets the drawable's 0-255 alpha and
     * needs a drawable to be present.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        Drawable dr = imageView.getDrawable();
        dr.setAlpha(this.alpha);
    }

    public void setColor(int color) {
        this.color = color;
        // -1, opaque white, leaves the current filter in place.
        if (color != -1) {
            ColorMatrixColorFilter colorFilter;
            // Each colour row zeroes the source channels and keeps only the fifth-column offset
            // from the chosen colour, while the alpha row copies source alpha, so visible pixels
            // become one flat colour. Red uses integer division: 0x800000 / 65535 gives 128.
            float[] mat = {0.0f, 0.0f, 0.0f, 0.0f, (float) ((16711680 & color) / 65535),
                    0.0f, 0.0f, 0.0f, 0.0f, (float) ((0xff00 & color) / 255),
                    0.0f, 0.0f, 0.0f, 0.0f, (float) (color & 255),
                    0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
            colorFilter = new ColorMatrixColorFilter(mat);
            imageView.getDrawable().setColorFilter(colorFilter);
        }
    }

    public void setImageStickerListener(StickerListener listener) {
        this.listener = listener;
        // onAttached fires at once, so a null listener throws here.
        listener.onAttached(this);
    }

    public void setTMatrix(String mat) {
        // Expects the getTMatrix order w, h, l, t, r, each as name:value; a missing field throws
        // ArrayIndexOutOfBoundsException and a bad number NumberFormatException, with r parsed as
        // float and the rest as int.
        String[] strings = mat.split(",");
        String[] w = strings[0].split(":");
        String[] h = strings[1].split(":");
        String[] l = strings[2].split(":");
        String[] t = strings[3].split(":");
        String[] r = strings[4].split(":");
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        lp.width = Integer.parseInt(w[1]);
        lp.height = Integer.parseInt(h[1]);
        lp.leftMargin = Integer.parseInt(l[1]);
        lp.topMargin = Integer.parseInt(t[1]);
        imageView.setLayoutParams(lp);
        imageView.setRotation(Float.parseFloat(r[1]));

        // scale and translate scale handle
        StickerPoint p_scale = rotatePoint(new StickerPoint(lp.leftMargin + lp.width / 2, lp.topMargin + lp.height / 2), new StickerPoint(lp.leftMargin + lp.width, lp.topMargin + lp.height), imageView.getRotation());
        // The handle is placed from the new margins rather than the view's last layout, centered
        // on the bottom-right corner rotated about the image center.
        FrameLayout.LayoutParams scaleParams = (FrameLayout.LayoutParams) scaleHandle.getLayoutParams();
        scaleParams.width = (int) handleWidth;
        scaleParams.height = (int) handleHeight;
        scaleParams.leftMargin = (int) (p_scale.x - handleWidth / 2f);
        scaleParams.topMargin = (int) (p_scale.y - handleHeight / 2f);
        scaleHandle.setLayoutParams(scaleParams);

        // translate delete handle view
        StickerPoint p_delete = rotatePoint(new StickerPoint(lp.leftMargin + lp.width / 2, lp.topMargin + lp.height / 2), new StickerPoint(lp.leftMargin, lp.topMargin), -imageView.getRotation());
        // The delete handle takes the top-left corner rotated by the negated angle, as the touch
        // listener does.
        FrameLayout.LayoutParams deleteParams = (FrameLayout.LayoutParams) deleteHandle.getLayoutParams();
        deleteParams.width = (int) handleWidth;
        deleteParams.height = (int) handleHeight;
        deleteParams.leftMargin = (int) (p_delete.x - handleWidth / 2f);
        deleteParams.topMargin = (int) (p_delete.y - handleHeight / 2f);
        deleteHandle.setLayoutParams(deleteParams);
    }

    // helper

    private StickerPoint rotatePoint(StickerPoint pc, StickerPoint pb, float rotateDegree) {

        // Same construction as the touch listener's helper, with Math.PI for the degree
        // conversion.
        float radius = distance(pc, pb);

        double dr = rotateDegree * Math.PI / 180d;

        double cosb = (pb.x - pc.x) / radius;
        double b = Math.acos(cosb);

        double db = b + dr;

        double sinb = (pb.y - pc.y) / radius;
        double asinb = Math.asin(sinb);

        int left = (int) (pc.x + (radius * Math.cos(db)));
        int top = (int) (pc.y + (radius * Math.sin(dr + asinb)));

        return new StickerPoint(left, top);
    }

    private float distance(StickerPoint b1, StickerPoint b2) {
        float dx = b1.x - b2.x;
        float dy = b1.y - b2.y;
        // Truncated toward zero at two decimals.
        return (int) (Math.sqrt(dx * dx + dy * dy) * 100f) / 100f;
    }
}
