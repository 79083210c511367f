/*
 * Keys for ordering entries; FileComparator breaks ties by name.
 */
package net.zenmenia.androftp.browser.task;

public enum SortField {
  NAME, TYPE, TIME, SIZE;
}
