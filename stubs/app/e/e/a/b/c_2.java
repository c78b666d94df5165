// Stand-in for one slide of the onboarding library that WalkThrough extends (not served by Maven): an
// image, a title and a text, with their colours and the image's size and margins.
package e.e.a.b;

public class c_2 {
    final String title;
    final String text;
    final int image;
    int backgroundColor;
    int titleColor;
    int textColor;
    int[] imageLayout = {-2, -2, 0, 0, 0, 0};

    public c_2(String title, String text, int image) {
        this.title = title;
        this.text = text;
        this.image = image;
    }

    /** The slide's background colour resource. */
    public void q(int color) {
        backgroundColor = color;
    }

    /** The image's width and height, then its left, top, right and bottom margins, in pixels. */
    public void s(int width, int height, int left, int top, int right, int bottom) {
        imageLayout = new int[]{width, height, left, top, right, bottom};
    }

    /** The title's colour resource. */
    public void t(int color) {
        titleColor = color;
    }

    /** The text's colour resource. */
    public void r(int color) {
        textColor = color;
    }
}
