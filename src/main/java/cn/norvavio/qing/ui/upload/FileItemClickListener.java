/*
 * Opens a tapped row of the browser's list when it is a directory, reading the file at the tapped
 * position from the browser's shared files list; taps on plain files do nothing.
 */
package cn.norvavio.qing.ui.upload;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class FileItemClickListener
  implements AdapterView.OnItemClickListener
{
  final FileBrowser browser;

  FileItemClickListener(FileBrowser browser)
  {
    this.browser = browser;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
  {
    File file = (File)this.browser.files.get(pos);
    if (file.isDirectory())
      this.browser.enterDirectory(file);
  }
}
