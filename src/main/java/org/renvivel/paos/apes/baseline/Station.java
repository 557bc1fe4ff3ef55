/*
 * Holds one station's name, two flags and its position, given both as longitude and latitude in
 * radians and as east and north values. The constructor sets every field, and afterwards only the
 * in-use flag can change.
 */
package org.renvivel.paos.apes.baseline;

public class Station {

	private String name;
	private boolean typeUT;
	private boolean inUse;
	private double longitude_rad;
	private double latitude_rad;
	private double east;
	private double north;

	public Station(final String name,
			        final boolean typeUT,
			        final boolean inUse, 
			        final double longitude_rad,
			        final double latitude_rad,
			        final double east,
			        final double north) {
		super();
		this.name = name;
		this.typeUT = typeUT;
		this.inUse = inUse;
		this.longitude_rad = longitude_rad;
		this.latitude_rad = latitude_rad;
		this.east = east;
		this.north = north;
	}

	public String getName() {
		return this.name;
	}


	public boolean isTypeUT() {
		return this.typeUT;
	}


	public boolean isInUse() {
		return this.inUse;
	}


	public double getLongitude_rad() {
		return this.longitude_rad;
	}

	public double getLatitude_rad() {
		return this.latitude_rad;
	}

	public double getEast() {
		return this.east;
	}


	public double getNorth() {
		return this.north;
	}

	/**
	 * This is the only mutator, so every other field keeps its constructor value for the life of
	 * the object.
	 */
	public void setInUse(final boolean inUse) {
		this.inUse = inUse;
	}
}
