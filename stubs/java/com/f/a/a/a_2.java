// Replacement (stubs/) for the slide-to-close library's settings: the status bar colours, made with
// the builder a_3; the edge is always the left one.
package com.f.a.a;

public class a_2 {

    public final int primaryColor;
    public final int secondaryColor;

    a_2(int primaryColor, int secondaryColor) {
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
    }

    public static class a_3 {
        private int primaryColor;
        private int secondaryColor;

        /** The status bar colour at rest. */
        public a_3 a(int primaryColor) {
            this.primaryColor = primaryColor;
            return this;
        }

        /** The status bar colour while the screen is slid. */
        public a_3 b(int secondaryColor) {
            this.secondaryColor = secondaryColor;
            return this;
        }

        public a_3 a(d position) {
            return this;
        }

        public a_2 a() {
            return new a_2(primaryColor, secondaryColor);
        }
    }
}
