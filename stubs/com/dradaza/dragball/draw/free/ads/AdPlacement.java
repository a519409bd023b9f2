// Stand-in for the ad service's banner placements.
package com.dradaza.dragball.draw.free.ads;

public enum AdPlacement
{
    CONTENT
}
