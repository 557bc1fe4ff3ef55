/*
 * Sky calendar panel that supplies the target star's right ascension and declination in degrees to
 * its base class. It registers with the target-star model when constructed and calls update() on
 * every change event. The coordinates are read from the model at each call rather than cached.
 */
package org.renvivel.paos.apes.uif;

import ch.unige.obs.skops.gui.AbstractSkyCalendarPanel;
import ch.unige.obs.skops.mvc.InterfaceMvcListener;
import ch.unige.obs.skops.mvc.MvcChangeEvent;

import org.renvivel.paos.apes.models.ModelTargetStar;

public class SkyCalendarPanel extends AbstractSkyCalendarPanel  implements  InterfaceMvcListener
{
	private static final long serialVersionUID = -201434831267065267L;
	
	public SkyCalendarPanel()
	{
		ModelTargetStar.getInstance().addValueListener( this );
	}//SkyCalendarPanel

	public double getAlphaTarget_deg()
	{
		return ModelTargetStar.getInstance().getAlphaDegre() ;
	}

	public double getDeltaTarget_deg()
	{
		return ModelTargetStar.getInstance().getDeltaDegre() ;
	}

	public void valueChanged(MvcChangeEvent evt)
	{
		if ( evt.getDebug())
		{
			System.out.println ("---------------> "+getClass() + ".valueChanged(event)  from = "+   evt.getSource() +" enumId = " + evt.getId());
		}
		update();
	}//valueChanged

}//SkyCalendarPanel
