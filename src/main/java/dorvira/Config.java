package dorvira;

import java.awt.Dimension;

/**
 * Window configuration applied after the first frame is built: its size and the tooltip delay.
 */
public class Config {

	Dimension frameSize = new Dimension(1000, 700);

	int tooltipDismissDelay = 20000;
}
