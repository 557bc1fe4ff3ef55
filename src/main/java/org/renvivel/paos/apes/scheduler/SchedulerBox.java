package org.renvivel.paos.apes.scheduler;

import java.awt.Rectangle;

/**
 * Class that keeps one box of the overall night display.
 *
 *
 */
class SchedulerBox implements Comparable<Object> {

	private Object object;
	/**
	 * Never null; the constructor and the setters only change its fields.
	 */
	private Rectangle rect = new Rectangle();
	// Flag to choose the way of display
	private boolean isSelected; // Normal
	/**
	 * false until setSelectedTemporary is called.
	 */
	private boolean isSelectedTemporary; // Selected temporary
	private String text;
	private int line;
	private int boxWithLabelWidth;

	/**
	 * Initialize the box with its position and size.
	 * 
	 * @param o
	 *            the object shown by the box
	 * @param l
	 *            the line
	 * @param x
	 *            the first x position
	 * @param y
	 *            the first y position
	 * @param width
	 *            the width of the box
	 * @param height
	 *            the height of the box
	 * @param txt
	 *            the text to display
	 * @param labelWidth
	 *            the label width
	 *            
	 */
	public SchedulerBox(Object o, int l, int x, int y, int width, int height, String txt, int labelWidth) {
		object = o;
		rect.x = x;
		rect.y = y;
		rect.width = width;
		rect.height = height;
		text = txt;
		isSelected = false;
		line = l;
		boxWithLabelWidth = labelWidth;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean b) {
		isSelected = b;
	}

	public boolean isSelectedTemporary() {
		return isSelectedTemporary;
	}

	public void setSelectedTemporary(boolean b) {
		isSelectedTemporary = b;
	}

	public void setLine(int l) {
		line = l;
	}

	public void setRectX(int x) {
		rect.x = x;
	}

	public void setRectY(int y) {
		rect.y = y;
	}

	public int getLine() {
		return line;
	}

	/**
	 * This returns the live rectangle, so changes to it move or resize the box.
	 */
	public Rectangle getRect() {
		return rect;
	}

	public String getText() {
		return text;
	}

	public Object getObject() {
		return object;
	}

	public int getBoxWithLabelWidth() {
		return boxWithLabelWidth;
	}

	@Override
	public int compareTo(Object o1) {
		// Any argument that is not a SchedulerBox throws ClassCastException.
		int x1 = ((SchedulerBox) o1).rect.x;
		// Boxes are ordered by their x position
		if (rect.x == x1) {
			// Boxes at the same x compare equal, so a sorted set keeps only one of them.
			return 0;
		}
		if (rect.x > x1) {
			return 1;
		}
		return -1;
	}

	@Override
	public String toString() {
		return "NSBox: " + "" + this.text + " " + "x=" + rect.x + " " + "y=" + rect.y + " " + "width=" + rect.width
				+ " " + "height=" + rect.height + " " + "isSelected=" + this.isSelected + " " + "on line " + this.line;
	}

}
