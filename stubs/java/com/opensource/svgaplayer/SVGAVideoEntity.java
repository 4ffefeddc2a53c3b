// Stands in for SVGAPlayer (com.opensource.svgaplayer, not served): the calls the live room makes
// for its gift animations. Files are fetched but not decoded or drawn; playing one runs its
// loops for a fixed time and reports the end.
package com.opensource.svgaplayer;

/** A fetched animation file. */
public class SVGAVideoEntity {
}
