/*
 * Lists the catalog columns this tool knows, each with a short name, a description that often
 * gives units, and a default content string. Declaration order is the order of values(), which
 * CatalogManagement walks to create one ColumnDescription per constant. Tab grouping is set there
 * call by call and does not follow this order.
 */
package org.renvivel.paos.apes.ioUser;

import ch.unige.obs.skops.ioCatalog.InterfaceColumnNames;

public enum EnumColumnNames implements InterfaceColumnNames {
	
	/**
	 * The arguments are the short name, the readable description and the default text. Defaults
	 * are strings even when they look numeric, such as "2000.0" for the epoch.
	 */
	KINDOFLINE("stype", "Kind of line [T|R] (Target or Reference star)" ,""),
	OBJECTCODE("star_id", "Object Code", ""),
	RIGHTASCENSION("alpha", "Right Ascension", ""),
	DECLINATION("delta", "Declination", ""),
	DELTAALPHA_asec("dalpha*", "Delta Alpha * cos(delta) [arcsec]", ""),
	DELTADELTA_asec("ddelta", "Delta Delta [arcsec]", ""),
	COORDINATESSYSTEM("coord_syst", "Coordinates System 'ICRS','FK5','FK4'", "FK5"),
	EQUINOXCOORDINATES_str("equinox", "Equinox of coordinates 'J2000','B1950'", "J2000"),
	EPOCHCOORDINATES_dbl("epoch", "Epoch of coordinates 2000, 1950", "2000.0"),
	ALPHAPROPERMOTION_masperyear("mualpha", "Proper Motion Alpha [mas/yr]", "0.0"),
	DELTAPROPERMOTION_masperyear("mudelta", "Proper Motion Delta [mas/yr]", "0.0"),
	SPECTRALTYPE("SP_type", "Spectral type", "Undefined"),
	
	/**
	 * The suffixes _deg, _mau and _jd on these constants repeat the units given in their
	 * descriptions.
	 */
	ECCENTRICITY("ecc", "Eccentricity [0...1]", "-1.0"),
	INCLINATION_deg("inc", "Inclination of the orbit [deg]", "0.0"),
	OMEGA_LC_deg("omega", "Longitude of periastron of orbit [deg]", "0.0"),
	OMEGA_UC_deg("OMEGA", "Longitude of the ascending node or orbit [deg]", "0.0"),
	SEMIMAJORAXIS_mau("a", "Semi-major axis of the barycentric orbit of the parent star [mau]", "0.0"),
	PERIODDAY("period", "Period Day [day]", "-1.0"),
	T0_jd("T0_jd", "T0_jd (Date of passage through periastron [jd]", "0.0"),
	/**
	 * Declared with the orbital constants, but CatalogManagement places it in the target
	 * parameters tab.
	 */
	RADIALVELOCITY("rv", "Mean radial velocity  [km/s]", "0.0"),
	
	MAGK("magK", "Magnitude K", "99.0"),
	MAGV("magV", "Magnitude V", "99.0"),
	MAGH("magH", "Magnitude H", "99.0"),
	PARALLAX("parallax", "Parallax [mas]", "-1.0"),
	ERRORDIFFERENTIALPHASE("stdev_Dphi", "Error on differential phase [masec]", "30.0"),
	STELLARRADIUS("r", "Stellar radius of the target [...]", "-1.0"),
	TOTALINTEGRATIONTIME("Tint_max", "Total integration time [s]", "1800.0"),
	CODEOFTHEGROUP("system_id", "Code of the group Target+Reference stars", "Undefined"),
	EFFECTIVETEMPERATURE("Teff", "Effective temperature [K]", "-1.0"),
	EFFECTIVEWAVELENGTH("lambda_eff", "Effective wavelength [...]", "-1.0"),
	TARGETMASSSTAR("MS_tar", "Target mass star [...]", "-1.0"),
	TARGETMASSPLANET("MP", "Target mass planet [...]", "-1.0"),
	
	ROTATIONALVELOCITY("Vsini", "Rotational velocity [km/s]", "-1.0"),
	METALLICITY("FeH", "Metallicity []", "99.0"),
	CHROMOSPHERICACTIVITY("activity", "Chromospheric activity as expressed by the index Log(R'_HK)", "99.0"),
	COMMENT ("comment", "User Comment", "Undefined"),	
	
	/**
	 * The error columns come last, and CatalogManagement gives them a tab of their own.
	 */
	PARALLAXERROR("parallax_err", "Error on Parallax [mas]", "0.0"),
	ALPHAPROPERMOTIONERROR("mualpha_err", "Error on Proper Motion Alpha [mas/yr]", "0.0"),
	DELTAPROPERMOTIONERROR("mudelta_err", "Error on Proper Motion Delta [mas/yr]", "0.0"),
	RADIALVELOCITYERROR("rv_err", "Error on Mean radial velocity  [km/s]", "0.0");
	
	
	/**
	 * Each is set once in the constructor and never changed, so every getter returns the value
	 * from the declaration.
	 */
	private final String userName;
	private final String description;
	private final String defaultContent;

	
	  
	  /**
	   * The arguments map in order to userName, description and defaultContent.
	   */
	  EnumColumnNames(final String un, final String dc, final String dfc) {
		  this.userName = un;
		  this.description = dc;
		  this.defaultContent = dfc;
	  }
	
	  
	  /*
	   * Getters
	   */
	public String getUserName() {
		return this.userName;
	}

	public String getDescription() {
		return this.description;
	}

	public String getDefaultContent() {
		return this.defaultContent;
	}
	  
		
	
}
