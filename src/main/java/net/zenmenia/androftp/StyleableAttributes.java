/*
 * Holds a fixed array of attribute resource ids, filled once when the class is first loaded.
 */
package net.zenmenia.androftp;

/**
 * Styleable attribute ids.
 */
public final class StyleableAttributes {
    public static final int[] attributeIds;

    static  {
        // Being static final fixes only the array reference; callers can still change its entries.
        attributeIds = new int[]{
                2130903187,
                2130903188,
                2130903189,
                2130903190,
                2130903191,
                2130903252,
                2130903253,
                2130903254,
                2130903260,
                2130903320};
    }
}
