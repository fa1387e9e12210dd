/*
 * Shows text as a sticker that can be moved, rotated, resized and deleted inside a parent
 * RelativeLayout, and keeps its styling for read-back. The view is its own container, and its
 * position is the left and top margins of its LayoutParams. init wires body touches to dragging,
 * the rotate and scale buttons to their handlers, and delete to removal. These handlers share the
 * touchDown fields and containerParams, and they leave the geometry alone while locked. getTMatrix
 * and setMatrix turn the geometry into a string and back.
 */
package com.privevel.textcandy.stickerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.privevel.textcandy.R;
import com.privevel.textcandy.utility.AssetStore;

public class StickerTextView
        extends RelativeLayout {

    /**
     * frameWidth is the outer width including the border inset on both sides, as are minWidth and
     * maxWidth after init; touchDownX/Y mean something different in the drag, rotate and scale
     * handlers.
     */
    private  int centerX, centerY, touchDownX, touchDownY, minWidth, backgroundColor, maxWidth,frameWidth , textColor;
    private  float startRotation;
    private  int startLeftMargin, startTopMargin, startHeight, startWidth;
    private  RelativeLayout container;
    private  AppCompatImageButton deleteButton, rotateButton, scaleButton;
    private  AppCompatImageView borderView;
    private RelativeLayout.LayoutParams borderParams, containerParams;
    private  AutoResizeTextView textView;
    private  StickerListener listener;
    private  boolean locked = false;
    private  RelativeLayout parentLayout;
    private  String typeface,stringText,caps;

    public StickerTextView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Notifies the listener before detaching, then clicks the parent and removes this view; the
     * parent must be a RelativeLayout for the cast.
     */
    private void onDeleteClicked(View v) {
        if (locked)
            return;

        if (listener != null) {
            listener.onRemoved(this);
        }
        parentLayout = (RelativeLayout)getParent();
        parentLayout.performClick();
        parentLayout.removeView(container);
    }

    private boolean onRotateTouch(View v, MotionEvent event) {
        if(locked) {
            return locked;
        }

        containerParams = (LayoutParams)container.getLayoutParams();
        parentLayout = (RelativeLayout)getParent();
        // Shifting raw coordinates into the parent's space puts the touch in the same frame as the
        // margins that locate the center.
        int[] locOnScrn = new int[2];
        parentLayout.getLocationOnScreen(locOnScrn);
        int x = (int)event.getRawX() - locOnScrn[0];
        int y = (int)event.getRawY() - locOnScrn[1];

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                container.invalidate();
                startRotation = container.getRotation();
                centerX = containerParams.leftMargin + getWidth() / 2;
                centerY = containerParams.topMargin + getHeight() / 2;
                // Flipping y (center minus touch) makes atan2 give counterclockwise angles
                // measured from the right of the center.
                touchDownX = x - centerX;
                touchDownY = centerY - y;
                break;

            case MotionEvent.ACTION_MOVE:

                // Start angle minus current angle is the clockwise turn that View rotation
                // expects: down at (100, 0) is 0°, moving straight below the center gives -90°, so
                // the sticker turns 90° clockwise.
                int bottomDegrees = (int)(Math.toDegrees(Math.atan2(touchDownY, touchDownX)) - Math.toDegrees(Math.atan2(centerY - y, x - centerX)));
                if (bottomDegrees < 0)
                    bottomDegrees += 360; // equals to bottomDegrees = (bottomDegrees + 360) % 360;
                // The delta is added to the rotation held at touch down and wrapped, so 300 plus
                // 90 becomes 30.
                float degrees = (startRotation + bottomDegrees) % 360;
                container.setRotation(degrees);
                break;
        }
        return true;
    }

    private boolean onScaleTouch(View v, MotionEvent event) {

        if(locked)
            return locked;

        final int screenX = (int)event.getRawX();
        final int screenY = (int)event.getRawY();

        containerParams = (LayoutParams)container.getLayoutParams();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                container.invalidate();
                touchDownX = screenX;
                touchDownY = screenY;
                // Width starts from the tracked frameWidth, height from the measured height.
                startWidth = frameWidth;
                startHeight = container.getHeight();
                int [] loc = new int[2];
                container.getLocationOnScreen(loc);
                startLeftMargin = containerParams.leftMargin;
                startTopMargin = containerParams.topMargin;
                break;

            case MotionEvent.ACTION_MOVE:

                // Drag direction in degrees clockwise from the right, since screen y grows
                // downward; subtracting the sticker's rotation below gives the direction along its
                // own axes.
                float rotation = (float)Math.toDegrees(Math.atan2(screenY - touchDownY, screenX - touchDownX));
                if (rotation < 0)
                    rotation += 360;

                int distanceX = screenX - touchDownX;
                int distanceY = screenY - touchDownY;
                double dragLength = Math.sqrt(distanceX * distanceX + distanceY * distanceY);
                // Both changes project the full drag length onto the sticker's own axes
                int widthDis = (int)(dragLength * Math.cos(Math.toRadians(rotation - container.getRotation())));
                // The height change uses the sine of the same angle, so a purely horizontal drag
                // on an unrotated sticker gives heightDis 0.
                int heightDis = (int)(dragLength * Math.sin(Math.toRadians(rotation - container.getRotation())));
                // Each side moves by the projection, so size grows by twice it and the margin
                // shifts back by it, keeping the center still: an unrotated sticker dragged 30 px
                // right gets 60 px wider and its left margin drops 30.
                int newWidth = startWidth + widthDis * 2;
                int newHeight = startHeight + heightDis * 2;

                // A width outside the open range minWidth to maxWidth is ignored for this event;
                // height has only the lower bound.
                if (newWidth > minWidth && newWidth < maxWidth) {
                    containerParams.width = newWidth;
                    frameWidth = newWidth;
                    containerParams.leftMargin = startLeftMargin - widthDis;
                }
                if (newHeight > minWidth) {
                    containerParams.height = newHeight;
                    containerParams.topMargin = startTopMargin - heightDis;
                }
                container.setLayoutParams(containerParams);
                // The listener gets the computed width even when the bounds check rejected it.
                if(listener != null)
                    listener.onWidthChanged(newWidth);
                break;

            case MotionEvent.ACTION_UP:
                break;
        }
        return true;
    }

    private boolean onDragTouch(View v, MotionEvent event) {

        // Controls are shown on every body touch, locked or not.
        showControls();

        if(locked)
            return true;

        final int screenX = (int)event.getRawX();
        final int screenY = (int)event.getRawY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                container.invalidate();
                container.performClick();
                // Keeps the finger's offset from the top-left margins, so on move the margin is
                // raw position minus offset and the grabbed point stays under the finger.
                touchDownX = (int)(event.getRawX() - containerParams.leftMargin);
                touchDownY = (int)(event.getRawY() - containerParams.topMargin);
                break;

            case MotionEvent.ACTION_MOVE:

                parentLayout = (RelativeLayout)getParent();

                // An axis moves only while about a third of the sticker stays inside the parent:
                // width 300 in a 1000 px parent accepts left margins strictly between -200 and
                // 900; otherwise that axis stays put.
                if ((screenX - touchDownX) > (-(container.getWidth() *2/3)) &&
                        (screenX - touchDownX) < (parentLayout.getWidth() - container.getWidth()/3))
                    containerParams.leftMargin = screenX - touchDownX;

                if ((screenY - touchDownY) > (-(container.getHeight() *2/3)) &&
                        (screenY - touchDownY) < parentLayout.getHeight() - container.getHeight()/3)
                    containerParams.topMargin = screenY - touchDownY;

                // Large negative right and bottom margins keep the parent from capping the
                // sticker's size when it is pushed past the right or bottom edge.
                containerParams.rightMargin = -9999999;
                containerParams.bottomMargin = -9999999;
                container.setLayoutParams(containerParams);
                break;

            case MotionEvent.ACTION_UP:
                break;
        }
        return true;
    }


    /**
     * Title-cases the first character and each one after whitespace, leaving the rest as is:
     * "hello wORLD" becomes "Hello WORLD".
     */
    public String capitalizeWords(String phrase) {
        StringBuilder sb = new StringBuilder(phrase.length());
        boolean capitalizeNext = true;
        for (char c : phrase.toCharArray()) {
            sb.append(capitalizeNext ? Character.toTitleCase(c) : c);
            capitalizeNext = Character.isWhitespace(c);
        }
        return sb.toString();
    }


    public void hideControls() {
        deleteButton.setVisibility(INVISIBLE);
        rotateButton.setVisibility(INVISIBLE);
        scaleButton.setVisibility(INVISIBLE);
        borderView.setVisibility(INVISIBLE);
    }

    @SuppressLint("ClickableViewAccessibility")
    void init(Context context) {

        container = this;
        touchDownX = 0;
        touchDownY = 0;
        centerX = 0;
        centerY = 0;
        minWidth = AssetStore.dpToPx(context, 10);
        maxWidth = context.getResources().getDisplayMetrics().widthPixels;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.sticker_textview, this,true);

        deleteButton = findViewById(R.id.delete);
        rotateButton = findViewById(R.id.rotate);
        scaleButton = findViewById(R.id.scale);
        borderView = findViewById(R.id.border);
        borderParams = (LayoutParams)borderView.getLayoutParams();
        textView = findViewById(R.id.textView);
        textView.measure(0,0);

        containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(containerParams);

        // Both width limits and the starting frameWidth include the border inset on each side.
        maxWidth = maxWidth + borderParams.leftMargin * 2;
        frameWidth = maxWidth;
        minWidth = minWidth + borderParams.leftMargin * 2;

        // The drag handler clicks the container on each touch down, and that click reaches this
        // listener: double click selects, single click asks for editing.
        container.setOnClickListener(new DoubleClickListener() {

            @Override
            public void onDoubleClick(View v) {
                if (listener != null)
                    listener.onSelected(StickerTextView.this);
            }

            @Override
            public void onSingleClick(View v) {
                if (listener != null)
                    listener.onEdited(StickerTextView.this);
            }
        });


        setOnTouchListener((v, event) -> onDragTouch(v,event));

        scaleButton.setOnTouchListener((v, event) -> onScaleTouch(v,event));

        rotateButton.setOnTouchListener((v, event) -> onRotateTouch(v,event));

        deleteButton.setOnClickListener(v -> onDeleteClicked(v));
    }

    public int getAlignment() {

        return textView.getGravity();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getCaps() {
        return caps;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public float getLineSpace() {
        return textView.getLineSpacingExtra();
    }

    /**
     * setMarginSize pads all four sides equally, so the left padding stands for the whole margin.
     */
    public int getMarginSize() {

        return textView.getPaddingLeft();
    }

    public int getShadowColor() {

        return textView.getShadowColor();
    }

    public float getShadowDx() {

        return textView.getShadowDx();
    }

    public float getShadowDy() {

        return textView.getShadowDy();
    }

    public float getShadowRadius() {
        return textView.getShadowRadius();
    }

    public String getStringText() {
        return stringText;
    }

    /**
     * Produces e.g. "w:400,h:300,l:20,t:50,r:45.0"; setMatrix reads the fields back by position,
     * not by key.
     */
    public String getTMatrix() {

        StringBuilder m = new StringBuilder();

        m.append("w:").append(containerParams.width).append(",");
        m.append("h:").append(containerParams.height).append(",");
        m.append("l:").append(containerParams.leftMargin).append(",");
        m.append("t:").append(containerParams.topMargin).append(",");
        m.append("r:").append(container.getRotation());

        return m.toString();
    }

    public int getTextColor() {
        return textColor;
    }

    public String getTypeface() {

        return typeface;
    }

    /**
     * Same steps as the delete button: listener first, then the parent is clicked and this view
     * removed.
     */
    public void removeSticker(View v){
        if (locked)
            return;

        if (listener != null) {
            listener.onRemoved(this);
        }

        parentLayout = (RelativeLayout)getParent();
        parentLayout.performClick();
        parentLayout.removeView(container);
    }

    public void setDefaultHeight() {

        // Height is 60% of maxWidth minus the top and bottom inset, centred in the inner width:
        // maxWidth 1100 and insets 10 give height 640 and topMargin (1100 - 20 - 640) / 2 = 220.
        int frameHeight = (maxWidth * 60)/100 - 2 * borderParams.topMargin;
        containerParams.height = frameHeight;
        containerParams.topMargin = (maxWidth - 2 * borderParams.leftMargin - frameHeight) / 2;

        container.setLayoutParams(containerParams);
    }


    public void raiseToTop() {
        container.bringToFront();
    }

    public void setTextShadow(float radius,float dx, float dy, int color){
        textView.setShadowLayer(radius,dx,dy,color);
    }

    public void applyTypeface(String typeFaceName,Typeface typeface){
        this.typeface = typeFaceName;
        textView.setTypeface(typeface);
    }

    public void showControls() {
        deleteButton.setVisibility(VISIBLE);
        rotateButton.setVisibility(VISIBLE);
        scaleButton.setVisibility(VISIBLE);
        borderView.setVisibility(VISIBLE);
    }


    public void setAlignment(int alignment) {
        textView.setGravity(alignment);
    }


    @Override
    public void setBackgroundColor(int backgroundColor) {

        this.backgroundColor = backgroundColor;
        textView.setBackgroundColor(backgroundColor);
    }


    public void setCaption(String caption) {

        this.caps = caption;
        // The mode is stored even if unrecognised, leaving the text unchanged; the four known
        // modes rebuild the display from stringText, which must already be set.
        switch (caption) {

            case "Caption":
                textView.setText(capitalizeWords(stringText));
                break;

            case "UpperCase":
                textView.setText(stringText.toUpperCase());
                break;

            case "Normal":
                textView.setText(stringText);
                break;

            case "LowerCase":
                textView.setText(stringText.toLowerCase());
                break;
            
            default:
                break;
        }

    }


    public void setColor(int color) {

        this.textColor = color;
        textView.setTextColor(color);
    }


    public void setFrameHeight(int frameHeight){

        containerParams.height = frameHeight;
        container.setLayoutParams(containerParams);
    }

    /**
     * The argument is an inner width: above minWidth it gets the inset added on both sides,
     * otherwise the frame falls back to minWidth, which already includes it.
     */
    public void setFrameWidth(int frameWidth) {
        if(frameWidth > minWidth){
            containerParams.width = frameWidth + 2 * borderParams.leftMargin;
            this.frameWidth = frameWidth + 2 * borderParams.leftMargin;
        }else {
            containerParams.width = minWidth;
            this.frameWidth = minWidth;
        }
        // Centres the frame in the inner width: maxWidth 1100, inset 10 and input 500 give
        // frameWidth 520 and left margin (1100 - 20 - 520) / 2 = 280.
        containerParams.leftMargin = (maxWidth - 2 * borderParams.leftMargin - this.frameWidth)/2;
        container.setLayoutParams(containerParams);
    }

    public void setLineSpace(float lineSpace) {
        textView.setLineSpacing(lineSpace,1f);
    }


    public void setMarginSize(int margin) {
        textView.setPadding(margin,margin,margin,margin);
        container.setLayoutParams(containerParams);
    }


    /**
     * Fewer than five comma fields, a field without a colon, or a non-integer width, height or
     * margin throws; rotation is parsed as a float.
     */
    public void setMatrix(String m){
        String[] maData = m.split(",");
        String[] wa = maData[0].split(":");
        String[] ha = maData[1].split(":");
        String[] la = maData[2].split(":");
        String[] ta = maData[3].split(":");
        String[] ra = maData[4].split(":");

        containerParams.width = Integer.parseInt(wa[1]);
        containerParams.height = Integer.parseInt(ha[1]);

        containerParams.leftMargin = Integer.parseInt(la[1]);
        containerParams.topMargin = Integer.parseInt(ta[1]);

        container.setLayoutParams(containerParams);
        container.setRotation(Float.parseFloat(ra[1]));
    }

    /**
     * Shows the text as given; the stored caps mode is applied only by a later setCaption.
     */
    public void setStringText(String stringText) {
        this.stringText = stringText;
        textView.setText(stringText);
    }

    /**
     * The new listener is told about this sticker at once; null just clears it.
     */
    public void setTextViewStickerListener(StickerListener listener) {

        this.listener = listener;
        if (this.listener != null) {
            this.listener.onListenerSet(this);
        }
    }

    /**
     * onWidthChanged reports the width computed during a scale drag, applied or not.
     */
    public interface StickerListener {
        void onListenerSet(StickerTextView v);

        void onRemoved(StickerTextView v);

        void onSelected(StickerTextView v);

        void onEdited(StickerTextView v);

        void onWidthChanged(int width);
    }
}
