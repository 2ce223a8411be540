/*
 * Holds the window type, position and size that FloatingWindow copies into its LayoutParams, made
 * once through Builder and read through package-private fields.
 */
package floating;

/**
 * Where a floating window opens: its window type, position and size in pixels.
 */
public class FloatingWindowConfig {

    final int type;
    final int x;
    final int y;
    final int width;
    final int height;

    private FloatingWindowConfig(Builder builder) {
        type = builder.type;
        x = builder.x;
        y = builder.y;
        width = builder.width;
        height = builder.height;
    }

    /**
     * Any value not set stays 0; width and height go straight into LayoutParams, so its
     * MATCH_PARENT or WRAP_CONTENT constants work as well as pixel sizes.
     */
    public static class Builder {
        private int type;
        private int x;
        private int y;
        private int width;
        private int height;

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setX(int x) {
            this.x = x;
            return this;
        }

        public Builder setY(int y) {
            this.y = y;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * Copies the current values, so the builder can be changed and built again without
         * touching configs already made.
         */
        public FloatingWindowConfig build() {
            return new FloatingWindowConfig(this);
        }
    }
}
