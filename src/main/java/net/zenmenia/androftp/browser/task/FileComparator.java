package net.zenmenia.androftp.browser.task;

import java.util.Comparator;

/**
 * Directories come before files, then entries are ordered ascending by the chosen field, with ties
 * broken by case-insensitive name.
 */
public class FileComparator implements Comparator {

  protected SortField sortField;

  @Override
  public int compare(Object a, Object b) {
    FileEntry fea = (FileEntry) a;
    FileEntry feb = (FileEntry) b;

    if (fea.isDirectory() && !feb.isDirectory())
      return -1;
    else if (!fea.isDirectory() && feb.isDirectory())
      return 1;

    // Lower rank sorts first.
    if (sortField == SortField.TYPE) {
      int ta = fea.getFileType().getRank();
      int tb = feb.getFileType().getRank();

      if (ta != tb)
        if (ta < tb)
          return -1;
        else
          return 1;
    }

    // Older files sort first.
    if (sortField == SortField.TIME) {
      if (fea.getLastModified() < feb.getLastModified())
        return -1;
      else if (fea.getLastModified() > feb.getLastModified())
        return 1;
    }

    // Smaller files sort first.
    if (sortField == SortField.SIZE) {

      if (fea.getSize() < feb.getSize())
        return -1;
      else if (fea.getSize() > feb.getSize())
        return 1;
    }


    // NAME sorts here directly; for the other fields this only breaks ties.
    return fea.getName().compareToIgnoreCase(feb.getName());
  }

  public FileComparator(SortField field) {
    sortField = field;
  }

}
