/*
 * Immutable pair of float width and height that compares by value.
 */
package ui.geometry;

public class FloatSize {

  private final float width;

  private final float height;

  public FloatSize(float width, float height) {
    this.width = width;
    this.height = height;
  }

  public float getHeight() {
    return this.height;
  }

  public float getWidth() {
    return this.width;
  }

  @Override
  public boolean equals(Object o) {
    if (null == o) {
      return false;
    } else if (this == o) {
      return true;
    } else {
      // Compares with float ==, so an instance holding NaN equals only itself.
      return o instanceof FloatSize
              && this.width == ((FloatSize) o).width
              && this.height == ((FloatSize) o).height;
    }
  }

  @Override
  public int hashCode() {
    // XORs the raw bit patterns of the two floats.
    return Float.floatToIntBits(this.width) ^ Float.floatToIntBits(this.height);
  }

  @Override
  public String toString() {
    // For example, a width of 2 and a height of 3.5 print as "2.0x3.5".
    return this.width + "x" + this.height;
  }
}
