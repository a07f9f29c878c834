/* Stand-in for the vendor's list of a feature's views. */
package com.ti.util.ui.multipane;

import java.util.ArrayList;

public class ViewInfoList extends ArrayList<ViewInfo>
{
	private static final long serialVersionUID = 1L;
}
