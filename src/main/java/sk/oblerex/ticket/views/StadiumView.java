package sk.oblerex.ticket.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.image.ImageLoader;
import app.image.ImageTarget;

import app.ticket.SeatingDefinition;
import app.ticket.Section;
import app.ticket.Shape;

import app.util.GeometryUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the stadium shapes and section outlines in content coordinates through the ZoomableView
 * matrix. Taps arrive already mapped to content space and are reported per section.
 */
public class StadiumView extends ZoomableView
{
    private final BackgroundTarget backgroundTarget = new BackgroundTarget();
    private String imageUrl;

    /**
     * Storing the bitmap makes drawShape skip every shape except the image shape from the next
     * invalidate on.
     */
    private class BackgroundTarget implements ImageTarget {
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, ImageLoader.LoadedFrom from) {
            background = bitmap;
            invalidate();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }
    }

    public interface SectionClickListener {
        void onSectionClick(Section section);
    }

    private List<Section> sections;
    private List<Shape> shapes;

    private SectionClickListener sectionClickListener;

    private Paint fillPaint;
    private Paint textPaint;
    private Path path;

    private Bitmap background;
    private Shape imageShape;

    public StadiumView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    /**
     * Resetting first keeps the extents of earlier content from widening the new area. expandMin
     * and expandMax also add the view padding.
     */
    private void setBounds(SeatingDefinition.Bounds bounds) {
        resetBounds();

        expandMin(bounds.getLeft(), bounds.getTop());
        expandMax(bounds.getRight(), bounds.getBottom());
    }

    private void drawShape(Canvas canvas, Shape shape) {
        // once the background bitmap is loaded, only the image shape is drawn
        if (background != null && !"image".equals(shape.getDrawType())) {
            return;
        }

        // Gray is used when the fill is empty, the literal "undefined" or any other string that
        // Color.parseColor cannot parse.
        int fillColor = Color.GRAY;
        if (!TextUtils.isEmpty(shape.getFill()) && !shape.getFill().equals("undefined")) {
            try {
                fillColor = Color.parseColor(shape.getFill());
            } catch (IllegalArgumentException ignored) {
            }
        }

        fillPaint.setColor(fillColor);

        switch (shape.getDrawType()) {
            case "rect":
                canvas.drawRect(shape.getX(),
                                shape.getY(),
                                shape.getX() + shape.getWidth(),
                                shape.getY() + shape.getHeight(),
                                fillPaint);
                break;
            case "circle":
                canvas.drawCircle(shape.getCx(),
                                  shape.getCy(),
                                  shape.getR(),
                                  fillPaint);
                break;
            case "ellipse":
                float left = shape.getCx() - shape.getRx();
                float top = shape.getCy() - shape.getRy();
                float right = shape.getCx() + shape.getRx();
                float bottom = shape.getCy() + shape.getRy();

                canvas.drawOval(new RectF(left, top, right, bottom),
                                fillPaint);
                break;
            case "image":

                // Only the first image shape with a non-empty URL starts a load. It is recorded
                // before the request, so later frames and other image shapes never start another.
                // The bitmap is requested at the shape size truncated to int, and it is drawn at
                // the recorded shape's position.
                if (background == null) {
                    if (imageShape == null && !TextUtils.isEmpty(imageUrl)) {
                        imageShape = shape;
                        ImageLoader.with(getContext())
                                .load(imageUrl)
                                .resize((int)shape.getWidth(), (int)shape.getHeight())
                                .into(backgroundTarget);
                    }
                } else if (imageShape != null) {
                    canvas.drawBitmap(background, imageShape.getX(), imageShape.getY(), null);
                }

                break;
            case "path":
                if (buildPath(shape)) {
                    canvas.drawPath(path, fillPaint);
                }

                break;
            default:
                break;
        }

        // draw foreground text

        if (shape.getText() != null) {

            String textColorHex = shape.getText().getColor();
            int textColor = Color.WHITE;

            if (!TextUtils.isEmpty(textColorHex) && !textColorHex.equals("undefined")) {
                textColor = Color.parseColor(textColorHex);
            }

            textPaint.setColor(textColor);

            String text    = shape.getText().getText();
            float  textX   = shape.getText().getX();
            float  textY   = shape.getText().getY();

            canvas.drawText(text, textX, textY, textPaint);
        }
    }

    /**
     * Needs at least three points. With fewer it returns false, the path is left as it was, and
     * the caller draws nothing. The path object is shared across shapes, so it is reset on each
     * build.
     */
    private boolean buildPath(Shape shape) {
        if (shape.getPoints() != null && shape.getPoints().size() > 2) {
            path.reset();
            PointF point = shape.getPoints().get(0);
            path.moveTo(point.x, point.y);
            for (int i = 1; i < shape.getPoints().size(); i++) {
                point = shape.getPoints().get(i);
                path.lineTo(point.x, point.y);
            }
            path.close();
            return true;
        }

        return false;
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);

        path = new Path();

        // These lists are created once and never replaced, so setContent can clear and refill
        // them.
        sections = new ArrayList<>();
        shapes   = new ArrayList<>();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (shapes == null) {
            return;
        }

        // The save and restore keep the zoom matrix from applying to anything drawn after the
        // shapes.
        canvas.save();

        canvas.concat(getDrawMatrix());
        for(Shape shape: shapes) {
            drawShape(canvas, shape);
        }

        canvas.restore();
    }

    public void setOnSectionClickListener(SectionClickListener listener) {
        sectionClickListener = listener;
    }

    @Override
    void onTap(float x, float y) {
        // The first section in list order whose draw data contains the tap wins. Nothing is
        // checked or reported without a listener.
        for (Section section: sections) {
            if (section.getDrawData() != null && sectionClickListener != null) {
                if (GeometryUtils.isInsideShape(x, y, section.getDrawData())) {
                    sectionClickListener.onSectionClick(section);
                    break;
                }
            }
        }
    }

    /**
     * Section draw data is appended after shapeList, so section outlines draw on top of the plain
     * shapes. requestLayout leads to onMeasure, which recomputes the fit scale from the new
     * bounds.
     */
    public void setContent(List<Section> sectionList, List<Shape> shapeList, String imageUrl, SeatingDefinition.Bounds bounds) {
        sections.clear();
        shapes.clear();
        this.imageUrl = imageUrl;
        // The old background goes with the old content, so the new image loads on the next draw.
        background = null;
        imageShape = null;

        shapes.addAll(shapeList);
        sections.addAll(sectionList);

        for (Section section: sectionList) {
            if (section.getDrawData() != null) {
                shapes.add(section.getDrawData());
            }
        }

        setBounds(bounds);
        requestLayout();
    }
}
