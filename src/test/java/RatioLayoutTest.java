/*
 * Checks that RatioLayout splits the inside of a container among its children by their Integer
 * shares, derives a preferred size from those shares, and refuses an axis value of 2.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.AWTError;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class RatioLayoutTest {

	@Test
	void placesComponentsByShareInsideInsets() {
		JPanel column = new JPanel(new RatioLayout(RatioLayout.Y_AXIS));
		column.setBorder(BorderFactory.createEmptyBorder(3, 4, 5, 6));
		JPanel top = new JPanel(), middle = new JPanel(), bottom = new JPanel();
		column.add(top, Integer.valueOf(5));
		column.add(middle, Integer.valueOf(90));
		column.add(bottom, Integer.valueOf(5));
		column.setSize(110, 208);
		column.doLayout();
		// A 3,4,5,6 border on a 110 by 208 panel leaves 100 by 200 inside, starting at (4,3).
		// Shares 5, 90 and 5 give heights 10, 180 and 10, placed at y 3, 13 and 193.
		assertEquals(new Rectangle(4, 3, 100, 10), top.getBounds());
		assertEquals(new Rectangle(4, 13, 100, 180), middle.getBounds());
		assertEquals(new Rectangle(4, 193, 100, 10), bottom.getBounds());
	}

	@Test
	void preferredSizeScalesLargestComponentToWholeTotal() {
		JPanel column = new JPanel(new RatioLayout(RatioLayout.Y_AXIS));
		JPanel label = new JPanel(), list = new JPanel();
		label.setPreferredSize(new Dimension(80, 50));
		list.setPreferredSize(new Dimension(120, 20));
		column.add(label, Integer.valueOf(5));
		column.add(list, Integer.valueOf(95));
		// Width is the widest child, 120. A height of 50 at share 5 of 100 scales to 1000, which
		// beats 20 at share 95.
		assertEquals(new Dimension(120, 1000), column.getPreferredSize());
	}

	@Test
	void wrongAxisThrows() {
		assertThrows(AWTError.class, () -> new RatioLayout(2));
	}
}
