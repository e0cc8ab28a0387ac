/*
 * Parses an image-map area's comma-separated coordinates into floats and picks its type from their
 * count: three values mean a circle, four mean a rectangle, and any other count means a polygon.
 */
package br.talnovik.nutricao.util;

/**
 * This class describes an image map <code>&lt;area&gt;</code> shape.
 */
public class Shape {
	/**
	 * Indicates the shape type
	 */
	public static enum Type {
		RECT, CIRCLE, POLY
	}

	final Type type;
	final float[] coords;
	final Object data;

	public Shape(Object data, String coordsStr) {
		this.data = data;
		String[] coordsStrArr = coordsStr.split(",");
		if (coordsStrArr.length == 3)
			type = Type.CIRCLE;
		else if (coordsStrArr.length == 4)
			type = Type.RECT;
		else
			type = Type.POLY;
		coords = new float[coordsStrArr.length];
		for (int i = 0; i < coordsStrArr.length; i++)
			coords[i] = Float.parseFloat(coordsStrArr[i]);
	}

}
