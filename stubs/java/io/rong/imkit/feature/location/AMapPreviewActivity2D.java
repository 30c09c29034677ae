/* Stand-in for the IM SDK (io.rong, not served): the map preview (2D), shown as
 * the 3D one is. */
package io.rong.imkit.feature.location;

public class AMapPreviewActivity2D extends AMapPreviewActivity {
}
