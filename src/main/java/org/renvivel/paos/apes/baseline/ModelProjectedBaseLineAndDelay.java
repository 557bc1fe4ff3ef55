package org.renvivel.paos.apes.baseline;

import ch.unige.obs.skops.modelEnums.EnumObservatoryPosition;
import ch.unige.obs.skops.models.ModelObservatoryPosition;
import ch.unige.obs.skops.mvc.InterfaceMvcListener;
import ch.unige.obs.skops.mvc.MvcChangeEvent;
import ch.unige.obs.skops.mvc.MvcModelBasicAbstract;
import ch.unige.obs.skops.mvc.MvcModelWithEnumAbstract;
import ch.unige.obs.skops.util.Coordinates;

import org.renvivel.paos.apes.modelEnums.EnumReferenceStar;
import org.renvivel.paos.apes.modelEnums.EnumTargetStar;
import org.renvivel.paos.apes.models.GroupModelReferenceStar;
import org.renvivel.paos.apes.models.ModelReferenceStar;
import org.renvivel.paos.apes.models.ModelTargetStar;

/**
 * This class represents the baseline projection for a star
 * The class computes all series of u,v and OPD needed to plot these values 
 * from ha=0h to ha = +/- 12h
 * Some data get computed also in the getter
 * */
public class ModelProjectedBaseLineAndDelay extends MvcModelBasicAbstract implements InterfaceMvcListener 
{
	private double [] bvect = {-68.906,12.207,0.32};							// baseline vector components [m, NEU coordinates] - Default values
	
	/**
	 * These three start at 0, not at the bvect defaults; only setBVect, or a baseline or star event
	 * in valueChanged, fills them, and computeUVBTheta reads these fields, not bvect.
	 */
	private double Bnorth;		//distance north component 
	private double Beast;		//distance east component
	private double Bup;		//normal to the Earth surface
	
	private double alpha_rad;		// in radians - from the target star
	private double delta_rad;		// in radians - from the target star
	private double latitude_rad;	// in radians - from the observatory
	private double alphaStart_sec;
	
	/**
	 * -1 means no point computed yet. After a pass it holds 1000, and indices 0..999 are filled;
	 * the delta loops run i < indexCoordMax.
	 */
	private int indexCoordMax = -1; // indicates how many points for the plot
	
	/**
	 * All series arrays get RESOLUTION + 1 slots, so index 1000 is a valid array index.
	 */
	private final int RESOLUTION = 1000;		// is the number of slots dividing ha values (to tune the plot resolution)
	private double [] haCoord = new double [RESOLUTION + 1];					// hour angle sequence (sec)
	
	private double [] uCoord = new double [RESOLUTION + 1];					// u coordinate (within +/- ha range)
	private double [] vCoord = new double [RESOLUTION + 1];					// v coordinate (within +/- ha range)
	
	private double [] uCoordMinus = new double [RESOLUTION + 1];				// u coordinate (within +/- ha range)
	private double [] vCoordMinus = new double [RESOLUTION + 1];				// v coordinate (within +/- ha range)
	
	private double [] OPDCoord_m = new double [RESOLUTION + 1];			// OPD coordinate (within +/- ha range) (meters)
	private double [] projectedBaselineCoord_m = new double [RESOLUTION + 1];// Bp projected baseline (within +/- ha range) (meter)
	private double [] baselineOrientationCoord_deg = new double [RESOLUTION + 1];	// baseline orientation (deg) 
	
	private double [] deltaOPD_m = new double [RESOLUTION + 1];		// Difference between OPD of target star and this Delay OPD (scaled for the plot)
	private double [] deltaTheta_deg = new double [RESOLUTION + 1];	// Difference between baseline orientation and the position angle (deg)
	
	private double u_m;	// in meter
	private double v_m;	// in meter
	private double w_m;	// in meter
	private double baselineOrientation_deg;	// degree
	private double projectedBaseline_m;	// in meter
	
	private MvcModelWithEnumAbstract<?> model;

	/**
	 * Position of the reference star in its group; valueChanged compares it with the current star
	 * count to skip unused instances.
	 */
	private int myIndexNumber;

	/**
	 * The default constructor, constructor without arguments, do nothing 
	 */
	public ModelProjectedBaseLineAndDelay()
	{	
		// Does nothing
	}
	
	/**
	 * Constructor listening to the baseline, the observatory position and the given star model
	 * 
	 * @param model - used to be notified on change
	 * @param myIndexNumber - index of the reference star using this instance
	 */
	public ModelProjectedBaseLineAndDelay(MvcModelWithEnumAbstract<?> model, int myIndexNumber)
	{	
		this.model = model;
		this.myIndexNumber = myIndexNumber;
		
		// A change from any of these three sources triggers a full recompute in valueChanged.
		ModelBaseLine.getInstance().addValueListener(this);
		ModelObservatoryPosition.getInstance().addValueListener(this);		// to get the latitude
		
		model.addValueListener(this);
	}
	
	/**
	 * Set up the 3 components of the baseline vector.
	 * 
	 * @param north
	 * @param east
	 * @param up
	 */
	public void setBVect(double north, double east, double up) 
	{	
	
		bvect[0] = north;
		bvect[1] = east;
		bvect[2] = up;
		
		Bnorth = bvect[0]; 	// NEU coordinates
		Beast = bvect[1];
		Bup = bvect[2];
	}

	
	/**
	 * compute u,v,w,Bp and theta using the baseline vector, latitude and hour angle (in radians)
	 * 
	 * Assumes the baseline vector is North, East, Up coordinate
	 * Uvw in meters
	 * latitude, dec and hour angle in radians
	 * 
	 * @param alpha		Target star RA [radian] 
	 * @param delta		Target star Declination [radian] 
	 * @param latitude  [radian]
	 * @param hourAngle[Rad]
	 */
	public void computeUVBTheta(double alpha, double delta, double latitude, double hourAngle)
	{
		// u and v lie in the plane normal to the star direction and w lies along it. Only delta,
		// latitude and hour angle enter the formulas.
		u_m = -Math.sin(hourAngle)*Math.sin(latitude) * Bnorth + Math.sin(hourAngle)*Math.cos(latitude)*Bup + Math.cos(hourAngle) * Beast;
		v_m =  (Math.cos(delta)*Math.sin(latitude) - Math.sin(delta)*Math.cos(hourAngle)*Math.cos(latitude)) * Bup +
		             (Math.cos(delta)*Math.cos(latitude) + Math.sin(delta)*Math.cos(hourAngle)*Math.sin(latitude)) * Bnorth +
		             Math.sin(delta)*Math.sin(hourAngle) * Beast;
		w_m =  (Math.sin(delta)*Math.sin(latitude) + Math.cos(delta)*Math.cos(hourAngle)*Math.cos(latitude)) * Bup +
		             (Math.sin(delta)*Math.cos(latitude) - Math.cos(delta)*Math.cos(hourAngle)*Math.sin(latitude)) * Bnorth -
		             Math.cos(delta) * Math.sin(hourAngle) * Beast;

		// atan2(u, v) gives 0 deg along +v and 90 deg along +u, within -180..180.
		baselineOrientation_deg = Math.toDegrees(Math.atan2(u_m, v_m));				// in deg
		// Length in the u-v plane only; w is left out.
		projectedBaseline_m = Math.sqrt( u_m * u_m + v_m * v_m );	// in meter
	}
	
	/**
	 * Compute the OPD difference form the OPD of the target star
	 * Loop on all OPD coordinates, records are done in deltaOPD_m[]
	 */
	private void computeDeltaOPD(ModelProjectedBaseLineAndDelay m)
	{		
		double maxDeltaOPD = Math.abs(OPDCoord_m[0]-m.OPDCoord_m[0]);
		// The two series are matched by index, so m must have been built on the same hour angle
		// grid.
		for (int i = 0; i < indexCoordMax; i++)
		{
			deltaOPD_m[i] = OPDCoord_m[i] - m.OPDCoord_m[i]; 	// Difference in meters
			maxDeltaOPD = Math.abs(deltaOPD_m[i])>maxDeltaOPD?Math.abs(deltaOPD_m[i]):maxDeltaOPD;
		}
		
		// rescale the deltaOPD to the plot size
		double plotScale = 200.0 / 0.006;
		// Plot scaling: 0.006 m maps to 200 units, so a 1 mm difference becomes about 33.3.
		for (int i = 0; i < indexCoordMax; i++)
		{
			deltaOPD_m[i] = deltaOPD_m[i]*plotScale;
		}
	}
	
	/**
	 * Compute the difference between the baseline orientation and the given angle
	 * Loop on all orientation coordinates, records are done in deltaTheta_deg[]
	 */
	private void computeDeltaThetaDegrees(double theta)
	{		
		for (int i = 0; i < indexCoordMax; i++)
		{
			deltaTheta_deg[i] = baselineOrientationCoord_deg[i] - theta; 	// Difference in degrees
			// Only the lower side is folded: -200 becomes 160, while +200 stays 200.
			deltaTheta_deg[i] = deltaTheta_deg[i]<-180.0?deltaTheta_deg[i]+360.0:deltaTheta_deg[i];
		}
	}
	
	/**
	 * Loop on hour angle from -12h to +12h by stepping 86 seconds 
	 * Compute the base line and OPD (see method computeUVBTheta) and accumulate
	 * 
	 * use the baseline vector, latitude and hour angle
	 * 
	 * @param alpha_deg		Target star RA (degree)
	 * @param delta_deg		Target star Delta (degree)
	 * @param latitude_deg	(degree)
	 */
	private void computeBaseLine(double alpha_deg, double delta_deg, double latitude_deg)
	{	
		//alphaStart_sec must be set with st at time computed projected angle 
		alpha_rad = Math.toRadians(alpha_deg);
		delta_rad = Math.toRadians(delta_deg);
		latitude_rad = Math.toRadians(latitude_deg);

		// RA converted to seconds of time and rounded to whole seconds: 90 deg = pi/2 rad gives
		// 21600 s (6h).
		alphaStart_sec = (int)Math.round(alpha_rad * (60*60*24)/(2*Math.PI));
		// The grid is centred on the star's RA, so ha_sec runs from -43200 to +43200.
		double alphaMin_sec = alphaStart_sec - 12*3600; 						// -12h  =>-43200 sec 
		double alphaMax_sec = alphaStart_sec + 12*3600;							// +12h  => 43200 sec 
		// 86400 s / 86 s gives 1005 loop steps, more than RESOLUTION; the break below caps it.
		double haIncr_sec = 86.0;												// about 24h / RESOLUTION
		indexCoordMax = -1;													// contains last plot value index
		for (double alpha_sec = alphaMin_sec; alpha_sec <= alphaMax_sec; alpha_sec += haIncr_sec)	// +/- 12 hour
		{
			double ha_sec = alpha_sec - alphaStart_sec;
			// 3600 s of hour angle is 15 deg.
			double ha_rad = Math.toRadians(ha_sec/3600*15);						// convert ha (sec) to rad 

			computeUVBTheta(alpha_rad, delta_rad, latitude_rad, ha_rad);
			indexCoordMax++;
			// The break comes before any write, so no array is overrun; a full pass ends with
			// indexCoordMax = 1000.
			if ( indexCoordMax >= RESOLUTION ) break;	// Safety measure
			haCoord[indexCoordMax] = ha_sec;			// ha in seconds
			uCoord[indexCoordMax] = u_m;				// u in meters
			vCoord[indexCoordMax] = v_m;				// v in meters

			// Mirrored point (-u, -v) for the symmetric half of the u-v track.
			uCoordMinus[indexCoordMax] = -u_m;		// u in meters minus form the fringe axis
			vCoordMinus[indexCoordMax] = -v_m;		// v in meters minus form the fringe axis
			
			OPDCoord_m[indexCoordMax] = w_m;		// OPD in meters
			baselineOrientationCoord_deg[indexCoordMax] = baselineOrientation_deg;	// Baseline theta in deg
			projectedBaselineCoord_m[indexCoordMax] = projectedBaseline_m;			// projected baseline (Bp) in meters
		}
	}

	// Getters
	public double getUFromIndex(int i){return uCoord[i];}
	public double getVFromIndex(int i){return vCoord[i];}
	public double getBaselineOrientationCoordFromIndex_deg(int i){return baselineOrientationCoord_deg[i];}
	public double getProjectedBaselineCoordFromIndex_m(int i){return projectedBaselineCoord_m[i];}
	public double getOPDMeterFromIndex(int i){return OPDCoord_m[i];}
	
	public int getIndexCoordMax() {return indexCoordMax;}
	public double[] getHaCoord() {return haCoord;}
	public double[] getUCoord() {return uCoord;}
	public double[] getVCoord() {return vCoord;}
	public double[] getUCoordMinus() {return uCoordMinus;}
	public double[] getVCoordMinus() {return vCoordMinus;}
	public double[] getOPDCoord() {return OPDCoord_m;}
	public double[] getThetaCoord() {return baselineOrientationCoord_deg;}
	public double[] getDeltaOPD(){return deltaOPD_m;}
	public double[] getDeltaTheta(){return deltaTheta_deg;}
	

	public double getU() {return u_m;}
	public double getV() {return v_m;}
	public double getW() {return w_m;}
	
	public double getBaselineOrientation_deg() {return baselineOrientation_deg;}
	public double getProjectedBaseline_m() {return projectedBaseline_m;}
	
	public int getHaFromSt(int st_sec)
	{
		// Recomputed from alpha_rad with the same rounding as alphaStart_sec in computeBaseLine.
		int alphaStart_sec = (int)Math.round(alpha_rad * (60*60*24)/(2*Math.PI));
		int ha_sec = st_sec-alphaStart_sec;
		// One wrap on each side keeps the result within +/-12h when st and RA both lie in 0..86400
		// s: st 1000 with RA 80000 gives -79000, then +7400.
		ha_sec = ha_sec>12*60*60? ha_sec-24*60*60:ha_sec;
		ha_sec = ha_sec<-12*60*60? ha_sec+24*60*60:ha_sec;
		return ha_sec;
	}
	
	// Index of the hour angle for a sidereal time; ha = 0 gives index 12h / (24h/1000), about 500
	public int getIndexFromSt(int st_sec){return Math.min(Math.max((getHaFromSt(st_sec)+12*3600) / (24*3600/RESOLUTION),0),RESOLUTION - 1);}
	
	/**
	 * i is used directly as an array index and must be below 1001.
	 */
	public Coordinates getPointTheta(int i) {return new Coordinates(haCoord[i], baselineOrientationCoord_deg[i]);}
	public Coordinates getPointVU(int i) {return new Coordinates(uCoord[i], vCoord[i]);}
	public Coordinates getPointVUMinus(int i) {return new Coordinates(uCoordMinus[i], vCoordMinus[i]);}
	public Coordinates getPointW(int i) {return new Coordinates(haCoord[i], OPDCoord_m[i]);}
	public Coordinates getPointBp(int i) {return new Coordinates(haCoord[i], projectedBaselineCoord_m[i]);}
	public Coordinates getPointDeltaOPD(int i) {return new Coordinates(haCoord[i], deltaOPD_m[i]);}
	public Coordinates getPointDeltaTheta(int i) {return new Coordinates(haCoord[i], deltaTheta_deg[i]);}

	/**
	 * Anwser to change of value event 
	 */
	@Override
	public void valueChanged(MvcChangeEvent arg0)
	{
		if ( debug() ) System.out.println("---------------> " + this.getClass() + ".valueChanged(event)  from = " + arg0.getSource() + " enumId = " + arg0.getId());
		
    	// Do nothing because not in use
    	if ( model != ModelTargetStar.getInstance() && myIndexNumber >= GroupModelReferenceStar.getInstance().getCurrentNumberOfReferenceStars() ) 
    	{	
    		if ( debug() ) System.out.println("---------------> " + this.getClass() + ".valueChanged(event)  !!!!!!!!!!!!! Do nothing because not in use. Index=" + myIndexNumber);
    		// Reference star slots beyond the current count neither recompute nor notify
    		// listeners.
    		return;
    	}

		double ra2000 = 0.0;
		double dec2000 = 0.0;
		
		// Latitude is read again on every event, whatever its source.
		double latitude = ModelObservatoryPosition.getInstance().getDoubleValue(EnumObservatoryPosition.LATITUDE_DEG); 	// Get latitude form Observatory
		// If base line or this star changed, get all components form Baseline
		if (arg0.getSource() == ModelBaseLine.getInstance() || arg0.getSource() == model)
		{
			// A star event refreshes it too, since no baseline event may have reached this instance
			// yet (or it came while the instance was not in use); other events reuse the last one.
			bvect = ModelBaseLine.getInstance().getBVect();
			Bnorth = bvect[0];	// North 	Vector component
			Beast = bvect[1];	// East 	Vector component
			Bup = bvect[2];		// Up 		Vector component
		}
		
		ModelTargetStar mts = ModelTargetStar.getInstance();
		GroupModelReferenceStar gmrs = GroupModelReferenceStar.getInstance();
        if ( model == mts )
        {
            // RA is stored in hours; times 15 gives degrees.
            ra2000 = mts.getDoubleValue(EnumTargetStar.ALPHA_HOUR_DBL)*15;	// Get RA2000 Hour and convert to degree
            dec2000 = mts.getDoubleValue(EnumTargetStar.DELTA_DEG_DBL);	// Get DEC2000 degree
        }
        else
        {
        	// If model matches no reference star, RA and Dec stay 0.0.
        	for (int i = 0; i <gmrs.getCurrentNumberOfReferenceStars(); i++)
        	{
        		ModelReferenceStar mrs = gmrs.getModelReferenceStar(i);
        		if ( model == mrs )
        		{
                    ra2000 = mrs.getDoubleValue(EnumReferenceStar.ALPHA_HOUR_DBL)*15;	// Get RA2000 Hour and convert to degree
                    dec2000 = mrs.getDoubleValue(EnumReferenceStar.DELTA_DEG_DBL);	// Get DEC2000 degree
        		}
        	}
        }
        
	   	// Must run before the delta computations, which read the new series.
	   	computeBaseLine(ra2000, dec2000, latitude);		// rebuild all base line series
	   	
	   	// Then compute delta OPD and Theta for reference star
    	if ( model != mts )
    	{
        	for (int i = 0; i <gmrs.getCurrentNumberOfReferenceStars(); i++)
        	{
        		
        		if ( model == gmrs.getModelReferenceStar(i) )
        		{
        			// Uses the target star's series as they are when this runs.
        			computeDeltaOPD(GroupProjectedBaseLineAndDelay.getInstance().getPblTargetStar()); 
                	computeDeltaThetaDegrees(gmrs.getModelReferenceStarRelated(i).getPositionAngle_deg());
        		}
        	}
    	}
 	   	
		// Listeners are notified only after the series and deltas are complete.
		fireValueChanged();
	}
}
