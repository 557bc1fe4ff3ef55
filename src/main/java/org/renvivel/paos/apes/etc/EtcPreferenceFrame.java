package org.renvivel.paos.apes.etc;

import javax.swing.JFrame;

/**
 * Frame holding the panel with the ETC parameters, initially hidden.
 */
public class EtcPreferenceFrame extends JFrame {
    private static final long serialVersionUID = -4307788831383745052L;


    public EtcPreferenceFrame() {
        add(new EtcPreferencePanel());
        pack();
        // Built and packed, but left hidden until setVisible(true) is called.
        setVisible(false);
    }

}
