// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.util;

/** A mutable (x, y) pair of doubles. */
public class Coordinates {
	private double x;
	private double y;

	public Coordinates(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
