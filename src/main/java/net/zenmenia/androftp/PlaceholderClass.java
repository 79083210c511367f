/*
 * An empty class with no fields or methods.
 */
package net.zenmenia.androftp;

class PlaceholderClass {

}
