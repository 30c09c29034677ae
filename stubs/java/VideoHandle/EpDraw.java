/* Stand-in for the EpMedia library's picture overlay (not on Maven Central): see EpEditor. */
package VideoHandle;

public class EpDraw {
    final String picture;
    final int x, y;
    final float width, height;

    public EpDraw(String picture, int x, int y, float width, float height, boolean animation) {
        this.picture = picture;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
