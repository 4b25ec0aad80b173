// Replacement (stubs/) for the slide-to-close library's settings: the status bar colours and the
// edge, made with the builder a_3.
package com.f.a.a;

public class a_2 {

    public final int primaryColor;
    public final int secondaryColor;
    public final d position;

    a_2(int primaryColor, int secondaryColor, d position) {
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.position = position;
    }

    public static class a_3 {
        private int primaryColor;
        private int secondaryColor;
        private d position = d.LEFT;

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
            this.position = position;
            return this;
        }

        public a_2 a() {
            return new a_2(primaryColor, secondaryColor, position);
        }
    }
}
