/*
 * Lays out a container's components in one row or one column. Each component gets a share of the
 * container's inner width or height, in percent, taken from its Integer constraint; a component
 * with no stored ratio gets 10. addLayoutComponent keeps the constraints in a table, and
 * layoutContainer turns the running sum of shares into positions and sizes. The size queries scale
 * the largest component size by the total of all shares. Across the other axis every component
 * takes the full inner extent.
 */
import java.awt.AWTError;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.Hashtable;

public class RatioLayout implements LayoutManager2 {

	/**
	 * Maps each component to its constraint, which is cast to Integer wherever it is read.
	 */
	private Hashtable ratios = new Hashtable();
	private int axis;

	public static final int X_AXIS = 0;
	public static final int Y_AXIS = 1;

	/**
	 * Any value other than X_AXIS or Y_AXIS throws AWTError, so axis always holds one of the two.
	 */
	public RatioLayout(int axis) {
		if ((axis == X_AXIS) || (axis == Y_AXIS))
			this.axis = axis;
		else
			throw new AWTError("invalid axis");
	}

	public void addLayoutComponent(Component comp, Object constraints) {
		ratios.put(comp, constraints);
	}

	/**
	 * Name-based additions store nothing, so such a component gets the default share of 10.
	 */
	public void addLayoutComponent(String name, Component comp) {
		return;
	}

	/**
	 * Example on Y_AXIS: an inner height of 200 with shares 5, 90 and 5 gives tops 0, 10 and 190,
	 * and heights 10, 180 and 10.
	 */
	public void layoutContainer(Container target) {
		int n = target.getComponentCount();
		int[] x_spots = new int[n], x_sizes = new int[n], 
		y_spots = new int[n], y_sizes = new int[n];

		Component[] comps = target.getComponents();
		Dimension dim = target.getSize();
		Insets insets = target.getInsets();

		// Insets are removed first so the shares split only the inner area; setBounds adds them
		// back as offsets.
		dim.width -= insets.left + insets.right;
		dim.height -= insets.top + insets.bottom;

		int offset = 0;
		for (int i = 0; i < n; i++) {
			if (axis == X_AXIS) {
				y_spots[i] = 0;
				y_sizes[i] = dim.height;
				// The position comes from the running sum of earlier shares, not from summed
				// sizes, so truncation does not pile up. With a height of 199 the tops are 0, 9
				// and 189 and the heights 9, 179 and 9, which leaves one-pixel gaps rather than
				// drift.
				x_spots[i] = offset * dim.width / 100;
				Integer ratio = (Integer) ratios.get(comps[i]);
				int tempRatio = (ratio != null) ? ratio.intValue() : 10;
				x_sizes[i] = tempRatio * dim.width / 100;
				// Shares need not total 100: a smaller total leaves space at the end, and a larger
				// one pushes later components past the edge.
				offset += tempRatio;
			} else {
				x_spots[i] = 0;
				x_sizes[i] = dim.width;
				y_spots[i] = offset * dim.height / 100;
				Integer ratio = (Integer) ratios.get(comps[i]);
				int tempRatio = (ratio != null) ? ratio.intValue() : 10;
				y_sizes[i] = tempRatio * dim.height / 100;
				offset += tempRatio;
			}
		}
		// A second pass applies the rectangles by the same index, so component i gets the i-th
		// computed bounds.
		for (int i = 0; i < n; i++)
			target.getComponent(i).setBounds(insets.left + x_spots[i],
					insets.top + y_spots[i], x_sizes[i], y_sizes[i]);
	}

	/**
	 * Both alignments report centred.
	 */
	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	/**
	 * Nothing is cached between calls, so there is nothing to reset.
	 */
	public void invalidateLayout(Container target) {
		return;
	}

	public void removeLayoutComponent(Component comp) {
		ratios.remove(comp);
	}

	// 各コンポーネントの最大・最小・推奨サイズ(sizeType)と比率から、全体のサイズを求める。
	private Dimension getLayoutSize(Container target, int sizeType) {
		int width = 0;
		int height = 0;
		int n = target.getComponentCount();
		if (n > 0) {
			Component[] comps = target.getComponents();
			Dimension sizes;
			// width_ratio and height_ratio record the share of the component that supplied the
			// largest width and height; the strict comparison keeps the first one on ties.
			int ratio = 0, width_ratio = -1, height_ratio = -1;
			for (int i = 0; i < n; i++) {
				Integer tempRatio = (Integer) ratios.get(comps[i]);
				int r = (tempRatio != null) ? tempRatio.intValue() : 10;
				ratio += r;
				switch (sizeType) {
				case 0:
					sizes = comps[i].getMaximumSize();
					break;
				case 1:
					sizes = comps[i].getMinimumSize();
					break;
				default:
					sizes = comps[i].getPreferredSize();
				}
				if (width < sizes.width) {
					width = sizes.width;
					width_ratio = r;
				}
				if (height < sizes.height) {
					height = sizes.height;
					height_ratio = r;
				}
			}
			// Along the layout axis the largest size is stretched by the total share over its own
			// share, so that component fits. Heights 20, 100 and 30 with shares 5, 90 and 5 give
			// 100 * 100 / 90 = 111.
			if (axis == X_AXIS)
				width = (int) ((float) width * ratio / width_ratio);
			else
				height = (int) ((float) height * ratio / height_ratio);
		}
		// The container's own border is added around the components.
		Insets insets = target.getInsets();
		return new Dimension(width + insets.left + insets.right, height + insets.top
				+ insets.bottom);
	}

	/**
	 * The size type is 0 for maximum, 1 for minimum and anything else for preferred.
	 */
	public Dimension maximumLayoutSize(Container target) {
		return getLayoutSize(target, 0);
	}

	public Dimension preferredLayoutSize(Container target) {
		return getLayoutSize(target, 2);
	}

	public Dimension minimumLayoutSize(Container target) {
		return getLayoutSize(target, 1);
	}

}
