/*
 * Declares a public image cache class with no fields or methods.
 */
package com.obrorix.loadpic.image;

public class ImageCache {
}
