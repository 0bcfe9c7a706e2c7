/*
 * Subclass of the Maps SupportMapFragment that adds only a public no-argument constructor.
 */
package com.bravonor.audioreminderpro.editions;

import com.google.android.gms.maps.SupportMapFragment;

public class SupportMapFragmentHandler extends SupportMapFragment{


	public SupportMapFragmentHandler(){}
}
