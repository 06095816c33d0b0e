/*
 * Declares a public image loader class with no fields or methods.
 */
package com.obrorix.loadpic.image;

public class ImageLoader {
}
