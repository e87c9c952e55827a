// Stand-in for ImageSelector (yancy): com.yancy.imageselector.ImageConfig (the picker's settings).
package com.yancy.imageselector;

public class ImageConfig {
    final boolean mutiSelect;
    final int maxSize;
    final int titleBgColor;
    final int titleSubmitTextColor;
    final int titleTextColor;

    private ImageConfig(Builder builder) {
        this.mutiSelect = builder.mutiSelect;
        this.maxSize = builder.maxSize;
        this.titleBgColor = builder.titleBgColor;
        this.titleSubmitTextColor = builder.titleSubmitTextColor;
        this.titleTextColor = builder.titleTextColor;
    }

    public static class Builder {
        private boolean mutiSelect;
        private int maxSize = 9;
        private int titleBgColor;
        private int titleSubmitTextColor;
        private int titleTextColor;

        /** The screen lists file paths as text, so it loads no images and keeps no loader. */
        public Builder(ImageLoader loader) {
        }

        /** The screen has no status bar tint of its own, so the colour is not kept. */
        public Builder steepToolBarColor(int color) {
            return this;
        }

        public Builder titleBgColor(int color) {
            this.titleBgColor = color;
            return this;
        }

        public Builder titleSubmitTextColor(int color) {
            this.titleSubmitTextColor = color;
            return this;
        }

        public Builder titleTextColor(int color) {
            this.titleTextColor = color;
            return this;
        }

        public Builder mutiSelect() {
            this.mutiSelect = true;
            return this;
        }

        public Builder mutiSelectMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public ImageConfig build() {
            return new ImageConfig(this);
        }
    }
}
