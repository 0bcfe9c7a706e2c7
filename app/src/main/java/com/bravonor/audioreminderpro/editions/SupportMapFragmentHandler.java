package com.bravonor.audioreminderpro.editions;

public class SupportMapFragmentHandler extends com.google.android.gms.maps.SupportMapFragment{


	/**
	 * Public no-argument constructor, so this class can be instantiated reflectively without extra
	 * arguments.
	 */
	public SupportMapFragmentHandler(){}
}
