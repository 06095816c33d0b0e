/*
 * Stand-in for the ad SDK's AdRequest (an ad service, not rebuilt): carries nothing.
 */
package com.google.ads;

public class AdRequest {
}
