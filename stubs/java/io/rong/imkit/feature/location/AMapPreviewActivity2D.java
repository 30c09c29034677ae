/* Stand-in for the RongCloud IM SDK (io.rong.*), which no registry serves: the map preview (2D), shown as
 * the 3D one is. */
package io.rong.imkit.feature.location;

public class AMapPreviewActivity2D extends AMapPreviewActivity {
}
