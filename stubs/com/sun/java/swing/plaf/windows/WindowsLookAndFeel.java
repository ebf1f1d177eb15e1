// Stand-in for the Windows look and feel, which only Windows builds of the JDK hold. It is the
// Metal look and feel under the Windows name, so that SqlView builds and runs elsewhere.
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class WindowsLookAndFeel extends MetalLookAndFeel {
}
