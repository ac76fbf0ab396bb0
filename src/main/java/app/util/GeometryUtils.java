/*
 * Hit-tests a point against a drawn Shape, choosing the test from the shape's draw type string;
 * unknown types never match. Boundaries differ by type: a point on a circle or rectangle edge
 * counts as outside, while a point on an ellipse edge counts as inside.
 */
package app.util;

import android.graphics.PointF;

import java.util.List;

import app.ticket.Shape;

public class GeometryUtils {

    private static boolean isInsideCircle(float centerX, float centerY, float radius, float x, float y) {
        // Compares squared distances, so no square root is needed.
        return Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2) < Math.pow(radius, 2);
    }

    private static boolean isInsideEllipse(float x, float y, Shape shape) {
        return Math.pow(x - shape.getCx(), 2) / Math.pow(shape.getRx(), 2)
                + Math.pow(y - shape.getCy(), 2) / Math.pow(shape.getRy(), 2) <= 1;
    }

    public static boolean isInsideShape(float x, float y, Shape shape) {
        switch (shape.getDrawType()) {
            case "circle":
                return isInsideCircle(shape.getX(), shape.getY(), shape.getR(), x, y);
            case "path":
                return isInsidePolygon(shape.getPoints(), x, y);
            case "ellipse":
                return isInsideEllipse(x, y, shape);
            case "rect":
                return isInsideRect(shape.getX(), shape.getY(), shape.getWidth(), shape.getHeight(), x, y);
            default:
                return false;
        }
    }

    // Ray casting: toggles on every polygon edge crossed to the right of the point
    private static boolean isInsidePolygon(List<PointF> vertices, float x, float y) {
        boolean inside = false;
        // Starting previous at the last vertex makes the first pass test the closing edge; an
        // empty list returns false.
        int previous = vertices.size() - 1;

        for (int current = 0; current < vertices.size(); current++) {
            PointF p1 = vertices.get(current);
            PointF p2 = vertices.get(previous);
            // The straddle test ensures p1.y != p2.y before the division. Example: for the square
            // (0,0),(2,0),(2,2),(0,2) and the point (1,1), only the edge at x=2 lies to its right,
            // giving one toggle, so the point is inside.
            if (((p1.y > y) != (p2.y > y)) &&
                    (x < (p2.x - p1.x) * (y - p1.y) / (p2.y - p1.y) + p1.x)) {
                inside = !inside;
            }
            previous = current;
        }
        return inside;
    }


    private static boolean isInsideRect(float left, float top, float width, float height, float x, float y) {
        return (x > left) && (y > top) && ((left + width) > x) && ((top + height) > y);
    }


}
