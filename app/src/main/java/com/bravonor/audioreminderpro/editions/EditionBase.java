/*
 * Empty abstract base type; it declares no fields or methods.
 */
package com.bravonor.audioreminderpro.editions;

public abstract class EditionBase {

}
