/*
 * Orders File objects with directories ahead of plain files and, within each kind, by name using a
 * Collator for the China locale. A descending comparator reverses the whole result, including the
 * directory rule.
 */
package cn.norvavio.qing.ui.upload;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

class FileComparator
  implements Comparator
{
  private boolean ascending;
  private Collator collator;

  @Override
  public int compare(Object first, Object second)
  {
    return compareFiles((File)first, (File)second);
  }

  public FileComparator(boolean ascending)
  {
    this.ascending = ascending;
    this.collator = Collator.getInstance(Locale.CHINA);
  }

  // 目录排在文件前，同类按名称排序
  public int compareFiles(File first, File second)
  {
    int i;
    if (first.isDirectory() ^ second.isDirectory())
    {
      if (first.isDirectory())
        i = -1;
      else
        i = 1;
    }
    else
      i = this.collator.compare(first.getName(), second.getName());

    // For example, a directory against a file gives -1 ascending but 1 descending, so in
    // descending order directories end up last.
    if (!this.ascending)
      i = -i;
    return i;
  }
}
