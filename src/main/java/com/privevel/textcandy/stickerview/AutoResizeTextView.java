/*
 * Shrinks the text so it fits inside the view's content box, searching pixel sizes from
 * minTextSize up to the size last requested through setTextSize. Setters that affect measurement
 * record their value, some clear the size cache, and all post applyTextSize to run later on the
 * view's thread. applyTextSize takes the measured size minus compound padding, then findTextSize
 * either reuses a cached size for the current text length or binary-searches with the SizeTester,
 * which lays the text out with a scratch paint and says whether it fits. The result is applied
 * through the superclass, so the search ceiling is left unchanged.
 */
package com.privevel.textcandy.stickerview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoResizeTextView extends AppCompatTextView {

    /**
     * Stays false until init finishes; overridden setters that the superclass constructor can call
     * check it, directly or through postResize, before touching the cache or posting a resize.
     */
    private boolean ready;


    private SizeTester sizeTester;
    private boolean useCache = true;
    private float lineSpacingMultiplier = 1f;
    private float lineSpacingExtra = 0f;
    private float minTextSize = 8;
    /**
     * Line limit used by checkFit, with -1 meaning no limit. It has no field initializer, so a
     * value stored by setMaxLines, setLines or setSingleLine during the superclass constructor is
     * kept, and init only turns the default 0 into -1.
     */
    private int maxLines;
    /**
     * Maps text length to the fitted pixel size; a stored 0 reads as a miss, and texts of equal
     * length share one entry until the cache is cleared.
     */
    private SparseIntArray textSizeCache;
    /**
     * Separate copy of the view's paint, so trial sizes and typefaces set by checkFit do not
     * change the paint used for drawing.
     */
    private TextPaint workPaint;
    /**
     * Only right and bottom are ever set, so left and top stay 0 and line up with the tested
     * rectangle moved to the origin.
     */
    private RectF textBounds;
    private int currentTextSize = 0;

    /**
     * Search ceiling in pixels: the size the superclass had set up when init ran, then whatever
     * each setTextSize call converts; fitted sizes do not overwrite it.
     */
    private float originalTextSize;
    /**
     * Content width from the last applyTextSize; checkFit wraps text at this width.
     */
    private int layoutWidth;

    private interface SizeTester {
        // Returns -1 if the text fits the available space at the given size, 1 otherwise
        int checkFit(int suggestedSize, RectF availableSpace);
    }

    public AutoResizeTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void postResize(final String text) {
        if (!ready) {
            return;
        }
        // A Handler built with no looper binds to the calling thread's looper, so applyTextSize
        // runs as a later message, after the current setter or layout callback returns and with
        // whatever measured size the view has by then.
        final Handler handler = new Handler();
        handler.post(() -> applyTextSize());
    }


    // Binary search for the largest text size in [start, end) that still fits
    private static int findLargestFit(int start, int end, AutoResizeTextView.SizeTester sizeTester, RectF availableSpace) {
        // Example with start 8 and end 20 where 15 fits and 16 does not: mid 13 fits, start 14;
        // mid 16 fails, high 15; mid 14 fits, start 15; mid 15 fits, start 16; the loop ends and
        // 15 is returned. The tester built in init only returns -1 or 1, so the equal branch is
        // not taken with it.
        int high = end - 1;
        int lastBest = start;
        while (start <= high) {
            int mid = (start + high) >>> 1;
            int checkFit = sizeTester.checkFit(mid, availableSpace);
            if (checkFit < 0) {
                lastBest = start;
                start = mid + 1;
            } else if (checkFit > 0) {
                high = mid - 1;
                lastBest = high;
            } else {
                return mid;
            }
        }
        return lastBest;
    }

    private int findTextSize(int start, int end, AutoResizeTextView.SizeTester sizeTester, RectF availableSpace) {
        if (!useCache) {
            currentTextSize = findLargestFit(start, end, sizeTester, availableSpace);
            return currentTextSize;
        }
        // With caching on, the key is only the text length; a hit returns without any layout work.
        String text = getText().toString();
        int length = text.length();
        currentTextSize = textSizeCache.get(length);
        if (currentTextSize != 0) {
            return currentTextSize;
        }
        currentTextSize = findLargestFit(start, end, sizeTester, availableSpace);
        textSizeCache.put(length, currentTextSize);
        return currentTextSize;
    }

    private void init() {
        workPaint = new TextPaint(getPaint());

        originalTextSize = getTextSize();
        textBounds = new RectF();
        textSizeCache = new SparseIntArray();
        if (maxLines == 0) {
            maxLines = -1;
        }
        ready = true;
        sizeTester = new SizeTester() {
            private RectF textRect = new RectF();

            @Override
            public int checkFit(int suggestedSize, RectF availableSpace) {
                // Size and typeface are reapplied on every call, so a changed typeface takes
                // effect on the next fit.
                workPaint.setTextSize(suggestedSize);
                workPaint.setTypeface(getTypeface());
                TransformationMethod transformationMethod = getTransformationMethod();
                // The text goes through the transformation method first, so a transformation such
                // as all-caps is measured as it will be drawn.
                String text = (transformationMethod != null ? transformationMethod.getTransformation(getText(), getRootView()) : getText()).toString();


                StaticLayout staticLayout;
                // Before the first measurement layoutWidth is 0, so under 10 px every size reports
                // as fitting and the search ends at the top of its range.
                if (layoutWidth < 10) {
                    return -1;
                }
                // Single-line text is measured unwrapped: height is one line's font spacing and
                // width the full advance.
                if (getMaxLines() == 1) {
                    textRect.bottom = workPaint.getFontSpacing();
                    textRect.right = workPaint.measureText(text);
                } else {
                    // From API 23 the builder is used; older releases get the deprecated
                    // constructor with the same width, spacing, alignment and padding.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        staticLayout = StaticLayout.Builder.obtain(text, 0, text.length(), workPaint, layoutWidth)
                                .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
                                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                                .setIncludePad(true).build();
                    } else {
                        //noinspection deprecation
                        staticLayout = new StaticLayout(text, workPaint, layoutWidth,
                                Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, true);
                    }
                    // Wrapping into more lines than the limit fails at once, whatever the height.
                    if (getMaxLines() != -1 && staticLayout.getLineCount() > getMaxLines()) {
                        return 1;
                    }
                    textRect.bottom = staticLayout.getHeight();
                    int maxWidth = -1;
                    int lineCount = staticLayout.getLineCount();
                    // Width is the widest wrapped line, from its left to its right edge, truncated
                    // to whole pixels.
                    for (int line = 0; line < lineCount; line++) {
                        if (maxWidth < staticLayout.getLineRight(line) - staticLayout.getLineLeft(line)) {
                            maxWidth = (int) (staticLayout.getLineRight(line) - staticLayout.getLineLeft(line));
                        }
                    }
                    textRect.right = maxWidth;
                }
                textRect.offsetTo(0.0f, 0.0f);
                return availableSpace.contains(textRect) ? -1 : 1;
            }
        };
    }

    private void applyTextSize() {


        // Example: a 300x100 view with 10 px compound padding on every side gives a 280x80 box;
        // with minTextSize 8 and a 40 px ceiling the search covers 8 to 39.
        int startSize = (int) minTextSize;
        int measuredHeight = (getMeasuredHeight() - getCompoundPaddingBottom()) - getCompoundPaddingTop();

        layoutWidth = (getMeasuredWidth() - getCompoundPaddingLeft()) - getCompoundPaddingRight();


        textBounds.right = layoutWidth;
        textBounds.bottom = measuredHeight;
        // Calling super skips this class's setTextSize override, which would otherwise overwrite
        // originalTextSize with the fitted size.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, findTextSize(startSize, (int) originalTextSize, sizeTester, textBounds));
    }

    private void resizeText() {
        postResize(getText().toString());
    }

    /**
     * Last size chosen by findTextSize, cached or searched; 0 before any fit.
     */
    public float getMTextSize() {
        return currentTextSize;
    }

    /**
     * Returns the locally tracked limit that checkFit reads, not the superclass value.
     */
    @Override
    public int getMaxLines() {
        return maxLines;
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Cleared on every size callback, even when nothing changed, because cached sizes belong
        // to the old box.
        textSizeCache.clear();
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (width != oldWidth || height != oldHeight) {
            resizeText();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Every text change posts a refit; the cache is not cleared here.
        resizeText();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        lineSpacingMultiplier = mult;
        lineSpacingExtra = add;
        textSizeCache.clear();
        resizeText();
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        maxLines = lines;
        resizeText();
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        resizeText();
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        resizeText();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        textSizeCache.clear();
        resizeText();
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        maxLines = 1;
        resizeText();
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        // false maps to -1, meaning no line limit.
        maxLines = singleLine ? 1 : -1;
        resizeText();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // Guarded because the superclass constructor can call setText before init has created the
        // cache.
        if (ready) {
            textSizeCache.clear();
        }
        postResize(getText().toString());
    }

    @Override
    public void setTextSize(float size) {
        // Matches TextView, where the unitless overload means scaled pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Skips the superclass: it only converts the size to a pixel ceiling and posts a refit, so the
     * shown size changes when applyTextSize runs. Example: 20 sp at scaled density 2 becomes a 40
     * px ceiling.
     */
    @Override
    public void setTextSize(int unit, float size) {

        Context context = getContext();
        Resources resources;
        // Without a context the system display metrics drive the conversion.
        if (context == null)
            resources = Resources.getSystem();
        else
            resources = context.getResources();

        originalTextSize = TypedValue.applyDimension(unit, size, resources.getDisplayMetrics());
        textSizeCache.clear();
        postResize(getText().toString());
    }

    @Override
    public void setTypeface(Typeface typeface) {
        super.setTypeface(typeface);
        // The superclass constructor can set a typeface before init, so cache and resize work wait
        // for ready.
        if (ready) {
            textSizeCache.clear();
            resizeText();
        }
    }
}
