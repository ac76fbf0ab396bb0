/*
 * Drawable shape record whose draw type selects among its center, radius, size, position and path
 * fields, with a fill and an optional text label. For path shapes, getPoints parses the path data
 * once into Android PointF points and caches them.
 */
package app.ticket;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class Shape {
	private float cx;
	private float cy;
	private String drawType;
	private String fill;
	private float height;
	private transient List<PointF> points;
	// SVG path data
	private String d;
	private float r;
	private float rx;
	private float ry;
	private ShapeText text;
	private float width;
	private float x;
	private float y;

	public Shape() {
	}

	public float getCx() {
		return cx;
	}

	public float getCy() {
		return cy;
	}

	public String getDrawType() {
		return drawType;
	}

	public String getFill() {
		return fill;
	}

	public float getHeight() {
		return height;
	}

	public List<PointF> getPoints() {
		// Non-path shapes always get null. The example path yields four points, from (405.5, 20)
		// to (334.5, 20); "MZ" yields an empty list.
		if (points == null && drawType.equals("path")) {
			// The list is assigned before parsing, so after a failed parse later calls return what
			// was added so far instead of throwing again.
			points = new ArrayList<PointF>();

			//Parse path data, which looks like this:
			//M405.5,20L405.5,180L334.5,180L334.5,20Z
			if (d == null || !d.startsWith("M") || !d.endsWith("Z"))  {
				throw new IllegalArgumentException("Path data in unknown format: " + d);
			}

			String drawData = d.substring(1, d.length() - 1);
			if (!drawData.isEmpty()) {
				String[] pointTexts = drawData.split("L");

				// NumberFormatException from parseFloat is also an IllegalArgumentException, so
				// bad numbers are rewrapped with the whole draw data.
				try {
					for (String point : pointTexts) {
						String[] pointData = point.split(",");

						if (pointData.length != 2) {
							throw new IllegalArgumentException("Point data invalid format: " + point);
						}

						this.points.add(new PointF(Float.parseFloat(pointData[0]), Float.parseFloat(pointData[1])));
					}
				} catch (IllegalArgumentException ex) {
					throw new IllegalArgumentException("Draw data invalid format: " + drawData, ex);
				}
			}
		}

		return points;
	}

	public float getR() {
		return r;
	}

	public float getRx() {
		return rx;
	}

	public float getRy() {
		return ry;
	}

	public ShapeText getText() {
		return text;
	}

	public float getWidth() {
		return width;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public static class ShapeText {
			private String text;
			private String color;
			private float x;
			private float y;

		public String getColor() {
			return color;
		}

		public String getText() {
			return text;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}
	}
}
