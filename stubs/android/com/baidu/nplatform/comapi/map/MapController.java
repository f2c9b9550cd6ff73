// Stand-in for the Baidu navigation SDK's map controller. The app only declares a field of it.
package com.baidu.nplatform.comapi.map;

public class MapController {
}
