/*
 * Single "Sky Calendar" window holding one SkyCalendarPanel. It is hidden when created, shown
 * through setEphemeridsPanelVisible and hidden again by its Dismiss menu item. It listens to the
 * observation-date, observatory-position and target-star models, and on any change it only raises
 * itself, and only if it is already visible.
 */
package org.renvivel.paos.apes.uif;

import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.models.ModelObservatoryPosition;
import ch.unige.obs.skops.mvc.InterfaceMvcListener;
import ch.unige.obs.skops.mvc.MvcChangeEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.renvivel.paos.apes.models.ModelTargetStar;

public class SkyCalendarFrame extends JFrame implements InterfaceMvcListener
{
	private static final long serialVersionUID = 7981536129245984032L;

	private static SkyCalendarFrame instance = null;

	public static SkyCalendarFrame getInstance()
	{
		if ( null == instance )
		{
			instance = new SkyCalendarFrame();
		}
		return instance;
	}
	
	private SkyCalendarFrame()
	{
		super("Sky Calendar");
		
		// The window never takes keyboard focus, so showing or raising it leaves focus where it
		// was.
		setFocusableWindowState(false);

		JMenuBar bar = new JMenuBar();
		setJMenuBar(bar);
		
		JMenuItem item = new JMenuItem("Dismiss");
		bar.add(item);
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				SkyCalendarFrame.this.setVisible(false);
			}
		});

		final SkyCalendarPanel skyCalendar = new SkyCalendarPanel();
		getContentPane().add(skyCalendar);

		// Sized to the panel before being hidden, so it opens at that size when shown.
		pack();
		setVisible(false);
		
		ModelObservationDate.getInstance().addValueListener( this );
		ModelObservatoryPosition.getInstance().addValueListener(this);

		ModelTargetStar.getInstance().addValueListener(this);
	}//SkyCalendarFrame

	public void setEphemeridsPanelVisible(boolean vis)
	{
		setVisible(vis);
		if (vis)
		{
			// Restores a minimized or maximized window to normal each time it is shown.
			setExtendedState(JFrame.NORMAL);
		}
	}//setEphemeridsPanelVisible

	public void valueChanged(MvcChangeEvent evt)
	{
		if ( evt.getDebug())
		{
			System.out.println ("---------------> "+getClass() + ".valueChanged(event)  from = "+   evt.getSource() +" enumId = " + evt.getId());
		}
		
		// The window does not redraw anything itself; the panel registers with the target-star
		// model on its own.
		if ( isVisible() ) toFront();
	}//valueChanged
}//SkyCalendarFrame
