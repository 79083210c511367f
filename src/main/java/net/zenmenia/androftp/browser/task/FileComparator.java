/*
 * Orders file entries for the browser: directories come before files, then the chosen sort field
 * is compared in ascending order, and any tie, or a NAME sort, falls back to a case-insensitive
 * name comparison.
 */
package net.zenmenia.androftp.browser.task;

import java.util.Comparator;

public class FileComparator implements Comparator {

  protected SortField sortField;

  @Override
  public int compare(Object a, Object b) {
    FileEntry first = (FileEntry) a;
    FileEntry second = (FileEntry) b;

    if (first.isDirectory() && !second.isDirectory())
      return -1;
    else if (!first.isDirectory() && second.isDirectory())
      return 1;

    if (sortField == SortField.TYPE) {
      int firstRank = first.getFileType().getRank();
      int secondRank = second.getFileType().getRank();

      // A lower type rank sorts first; equal ranks fall through to the name comparison, so two
      // entries of rank 3 are ordered by name.
      if (firstRank != secondRank)
        if (firstRank < secondRank)
          return -1;
        else
          return 1;
    }

    if (sortField == SortField.TIME) {
      if (first.getLastModified() < second.getLastModified())
        return -1;
      else if (first.getLastModified() > second.getLastModified())
        return 1;
    }

    if (sortField == SortField.SIZE) {

      if (first.getSize() < second.getSize())
        return -1;
      else if (first.getSize() > second.getSize())
        return 1;
    }


    return first.getName().compareToIgnoreCase(second.getName());
  }

  public FileComparator(SortField field) {
    sortField = field;
  }

}
