/*
 * Keeps a MapActivity reference for an info-window click listener whose click handler does
 * nothing.
 */
package com.galdevex.map;

import com.baidu.mapapi.map.InfoWindow;

class MapActivityInfoWindowListener implements InfoWindow.OnInfoWindowClickListener {
   final MapActivity mapActivity;

   MapActivityInfoWindowListener(MapActivity mapActivity) {
         this.mapActivity = mapActivity;
   }

   @Override
   public void onInfoWindowClick() {
      
   }
}
