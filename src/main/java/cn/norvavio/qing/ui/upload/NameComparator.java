/*
 * Orders folder-name strings so that any name equal to camera, ignoring case, comes first, and
 * sorts the rest with a Collator for the Chinese locale. Descending order reverses both rules.
 */
package cn.norvavio.qing.ui.upload;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

class NameComparator
  implements Comparator
{
  private boolean ascending;
  private Collator collator;

  @Override
  public int compare(Object first, Object second)
  {
    return compareNames((String)first, (String)second);
  }

  public NameComparator(boolean ascending)
  {
    this.ascending = ascending;
    this.collator = Collator.getInstance(Locale.CHINESE);
  }

  // "camera"文件夹排在最前，其余按名称排序
  public int compareNames(String first, String second)
  {
    int i;
    // For example, Camera against Album gives -1 ascending, so Camera sorts first; two non-camera
    // names, or two camera names, go to the collator.
    if (isCameraFolder(first) ^ isCameraFolder(second))
    {
      if (isCameraFolder(first))
        i = -1;
      else
        i = 1;
      if (!this.ascending)
        i = -i;
    }
    else
    {
      i = this.collator.compare(first, second);
      if (!this.ascending)
        i = -i;
    }
    return i;
  }

  private boolean isCameraFolder(String name)
  {
    return name.toLowerCase().equals("camera");
  }
}
