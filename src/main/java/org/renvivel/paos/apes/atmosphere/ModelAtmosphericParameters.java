/*
 * Singleton model holding the current atmospheric parameter values, created on the first
 * getInstance call and shared by every later caller.
 */
package org.renvivel.paos.apes.atmosphere;

import ch.unige.obs.skops.mvc.MvcModelWithEnumAbstract;

public class 

ModelAtmosphericParameters 
extends   MvcModelWithEnumAbstract<EnumAtmosphericParameters>


{
	
	private static ModelAtmosphericParameters instance;

public static ModelAtmosphericParameters getInstance() {
	if( null==instance )
		instance = new ModelAtmosphericParameters();
	return instance;
}

private ModelAtmosphericParameters() {
	super();
	// One slot per enum constant, three here, filled with starting values: seeing 1.0, coherence
	// time 2.6 and isoplanetic angle 20.0.
	values = new Object[ EnumAtmosphericParameters.values().length ];
	setValueRaw( EnumAtmosphericParameters.COHERENCETIME_DBL, 2.6 );	// milliseconds
	setValueRaw( EnumAtmosphericParameters.ISOPLANETICANGLE_DBL, 20.0 );
	setValueRaw( EnumAtmosphericParameters.SEEING_DBL, 1.0 );

}


}
