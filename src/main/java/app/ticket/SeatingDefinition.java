package app.ticket;

import java.util.Collections;
import java.util.List;

public class SeatingDefinition {
    private Bounds bounds;
    private List<Shape> stages;
    private int zoom;

    public static class Bounds {
        private float bottom;
        private float left;
        private float right;
        private float top;

        public float getBottom() {
            return this.bottom;
        }

        public float getLeft() {
            return this.left;
        }

        public float getRight() {
            return this.right;
        }

        public float getTop() {
            return this.top;
        }
    }

    public Bounds getBounds() {
        return this.bounds;
    }

    /**
     * Never returns null. A missing list reads as empty, so callers such as SeatingArrangement can call
     * isEmpty() directly.
     */
    public List<Shape> getStages() {
        return this.stages == null ? Collections.emptyList() : this.stages;
    }
}
